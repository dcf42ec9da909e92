/*
 * Lists the screens that are injected through the child graph returned by
 * ApplicationComponent.plus(PickerModule), so each of them can use that PickerModule's bindings.
 * ExhibitActivity also appears in ExhibitComponent, and the component a caller uses decides which
 * bindings it gets.
 */
package com.rensafen.mercari.di.component;

import com.rensafen.mercari.activity.CameraActivity;
import com.rensafen.mercari.activity.ExhibitActivity;
import com.rensafen.mercari.activity.MultiModePhotoPickerActivity;
import com.rensafen.mercari.activity.MultiModeTrimmingActivity;
import com.rensafen.mercari.activity.NickNameRegisterActivity;
import com.rensafen.mercari.activity.PhotoListActivity;
import com.rensafen.mercari.activity.SerialTrimmingActivity;
import com.rensafen.mercari.dialog.GalleryFragment;
import com.rensafen.mercari.fragment.CameraPhotoPickerFragment;
import com.rensafen.mercari.fragment.GalleryPhotoPickerFragment;

public interface CameraComponent {
    void inject(CameraActivity activity);
    void inject(ExhibitActivity activity);
    void inject(PhotoListActivity activity);
    void inject(NickNameRegisterActivity activity);
    void inject(MultiModePhotoPickerActivity activity);
    void inject(MultiModeTrimmingActivity activity);
    void inject(SerialTrimmingActivity activity);
    void inject(CameraPhotoPickerFragment fragment);
    void inject(GalleryFragment fragment);
    void inject(GalleryPhotoPickerFragment fragment);
}
