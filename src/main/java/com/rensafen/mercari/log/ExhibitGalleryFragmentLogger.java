/*
 * Logs a listing picture cancel when the gallery is dismissed, with the listing parameters
 * captured as JSON text at construction.
 */
package com.rensafen.mercari.log;

import com.rensafen.mercari.dialog.GalleryFragment;
import com.rensafen.mercari.models.ExhibitProperty;
import com.rensafen.mercari.util.TrackingUtil;

public class ExhibitGalleryFragmentLogger extends GalleryFragment.GalleryFragmentEventLogger {
    private static final long serialVersionUID = 734015992058113105L;
    private final String eventPropertyBase;

    public ExhibitGalleryFragmentLogger(ExhibitProperty property) {
        this.eventPropertyBase = TrackingUtil.buildExhibitParams(property).toString();
    }

    @Override
    public void onGalleryCancel() {
        // The slot is always the first, sent 1-based as "1".
        ExhibitLogger.logPicturePositions("sell_picture_add_cancel", eventPropertyBase, new int[] { 0 });
    }
}
