// Stand-in for the Adjust attribution SDK (com.adjust.sdk.AdjustAttribution), which no registry
// here serves. Where an install came from.
package com.adjust.sdk;

public class AdjustAttribution {
    public String network;
    public String campaign;
    public String adgroup;
    public String creative;
}
