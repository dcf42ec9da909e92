// Stand-in for Puree 4.x (com.cookpad.puree.PureeFilter), which no registry here serves.
// Rewrites a log's JSON before an output receives it; returning null drops the log.
package com.cookpad.puree;

import com.google.gson.JsonObject;

public interface PureeFilter {
    JsonObject apply(JsonObject jsonLog);
}
