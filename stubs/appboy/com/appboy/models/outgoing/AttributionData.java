// Stand-in for the Appboy (Braze) SDK (com.appboy.models.outgoing.AttributionData), which no
// registry here serves. Where the user's install came from.
package com.appboy.models.outgoing;

public class AttributionData {
    private final String network;
    private final String campaign;
    private final String adGroup;
    private final String creative;

    public AttributionData(String network, String campaign, String adGroup, String creative) {
        this.network = network;
        this.campaign = campaign;
        this.adGroup = adGroup;
        this.creative = creative;
    }
}
