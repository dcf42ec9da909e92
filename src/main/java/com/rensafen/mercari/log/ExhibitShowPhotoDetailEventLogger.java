/*
 * Reports actions on the listing photo detail screen as sell events for one picture slot. The
 * listing parameters are captured as JSON text at construction, and home and back both count as an
 * edit cancel.
 */
package com.rensafen.mercari.log;

import com.rensafen.mercari.activity.ShowPhotoDetailActivity;
import com.rensafen.mercari.models.ExhibitProperty;
import com.rensafen.mercari.util.TrackingUtil;

public class ExhibitShowPhotoDetailEventLogger extends ShowPhotoDetailActivity.ShowPhotoDetailActivityEventLogger {

    private static final long serialVersionUID = 1001224502459093787L;
    private final String eventPropertyBase;
    private final int[] positionInPictureSlots;

    public ExhibitShowPhotoDetailEventLogger(ExhibitProperty property, int positionInPictureSlot) {
        this.eventPropertyBase = TrackingUtil.buildExhibitParams(property).toString();
        // The one-element array matches ExhibitLogger's array parameter.
        this.positionInPictureSlots = new int[] { positionInPictureSlot };
    }

    @Override
    public void onHomeButtonClicked() {
        ExhibitLogger.logPicturePositions("sell_picture_edit_cancel", eventPropertyBase, positionInPictureSlots);
    }

    @Override
    public void onEditButtonClicked() {
        // The change event carries the slot under the order key instead of picture_position, so
        // slot 0 is sent as "1".
        ExhibitLogger.logOrder("sell_picture_change", eventPropertyBase, positionInPictureSlots[0]);
    }

    @Override
    public void onDeleteButtonClicked() {
        ExhibitLogger.logPicturePositions("sell_picture_delete", eventPropertyBase, positionInPictureSlots);
    }

    @Override
    public void onBackKeyPressed() {
        ExhibitLogger.logPicturePositions("sell_picture_edit_cancel", eventPropertyBase, positionInPictureSlots);
    }
}
