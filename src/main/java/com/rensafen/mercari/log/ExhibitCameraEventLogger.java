/*
 * Reports camera screen actions during listing as sell events. Each event carries the listing's
 * tracking parameters and the picture slot being filled.
 */
package com.rensafen.mercari.log;

import com.rensafen.mercari.activity.CameraActivity;
import com.rensafen.mercari.models.ExhibitProperty;
import com.rensafen.mercari.util.TrackingUtil;

public class ExhibitCameraEventLogger extends CameraActivity.CameraActivityEventLogger {
    private static final long serialVersionUID = -7494614926872860115L;
    private final String eventPropertyBase;
    private final int[] positionInPictureSlots;

    public ExhibitCameraEventLogger(ExhibitProperty property, int positionInPictureSlots) {
        // The parameters are captured as JSON text when the logger is made, so later edits to the
        // property are not reflected.
        this.eventPropertyBase = TrackingUtil.buildExhibitParams(property).toString();
        // Wrapped in a one-element array because ExhibitLogger takes arrays; slot 0 is logged as
        // 1.
        this.positionInPictureSlots = new int[] { positionInPictureSlots };
    }

    @Override
    public void onCancelInGallery() {
        // Cancelling in the gallery and pressing back send the same event.
        send("sell_picture_add_cancel");
    }

    @Override
    public void onTakePictureTapped() {
        send("sell_picture_add_take");
    }

    @Override
    public void onBackKeyPressed() {
        send("sell_picture_add_cancel");
    }

    @Override
    public void onPhotoSelectedWithoutTrimming() {
        send("sell_picture_add_library");
    }

    private void send(String eventName) {
        ExhibitLogger.logPicturePositions(eventName, eventPropertyBase, positionInPictureSlots);
    }
}
