package com.rensafen.mercari.models;

import java.io.Serializable;

/**
 * A listing draft kept on the server: its form contents, its id and the exhibit token it was
 * started with. Passed whole to the listing screen as the "online_draft_data" extra.
 */
public class ExhibitDraftData implements Serializable {
    private final ExhibitScreenModel exhibitScreenModel;
    private final String draftId;
    private final String exhibitToken;

    public ExhibitDraftData(ExhibitScreenModel exhibitScreenModel, String draftId, String exhibitToken) {
        this.exhibitScreenModel = exhibitScreenModel;
        this.draftId = draftId;
        this.exhibitToken = exhibitToken;
    }

    public ExhibitScreenModel getExhibitScreenModel() {
        return exhibitScreenModel;
    }

    public String getDraftId() {
        return draftId;
    }

    public String getExhibitToken() {
        return exhibitToken;
    }
}
