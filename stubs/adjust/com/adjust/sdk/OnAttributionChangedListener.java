// Stand-in for the Adjust attribution SDK (com.adjust.sdk.OnAttributionChangedListener), which no
// registry here serves. Told a new attribution; nothing attributes installs here.
package com.adjust.sdk;

public interface OnAttributionChangedListener {
    void onAttributionChanged(AdjustAttribution attribution);
}
