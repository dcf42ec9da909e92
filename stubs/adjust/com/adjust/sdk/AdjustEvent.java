// Stand-in for the Adjust attribution SDK (com.adjust.sdk.AdjustEvent), which no registry here
// serves. An event token with its revenue and partner parameters.
package com.adjust.sdk;

import java.util.LinkedHashMap;
import java.util.Map;

public class AdjustEvent {
    private final String eventToken;
    private final Map<String, String> partnerParameters = new LinkedHashMap<>();
    private Double revenue;
    private String currency;

    public AdjustEvent(String eventToken) {
        this.eventToken = eventToken;
    }

    public void setRevenue(double revenue, String currency) {
        this.revenue = revenue;
        this.currency = currency;
    }

    public void addPartnerParameter(String key, String value) {
        partnerParameters.put(key, value);
    }
}
