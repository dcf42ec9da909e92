/*
 * Launches the system image picker as soon as the host activity is created, then passes the chosen
 * image to an ImagePicker that prepares it and opens a trim screen, and finally hands the trimmed
 * result back to that picker. Both steps report back through onActivityResult, and the two request
 * codes tell them apart. A cancel at either step is sent to the event logger and removes the
 * fragment. The ImagePicker is built in onCreate after injection, so it exists before any result
 * can arrive. A failed load still reports the path to a host activity that implements
 * GalleryPictureListener, then removes the fragment.
 */
package com.rensafen.mercari.dialog;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.rensafen.mercari.ThisApplication;
import com.rensafen.mercari.activity.BaseActivity;
import com.rensafen.mercari.camera.ImageSizeConfig;
import com.rensafen.mercari.di.module.PickerModule;
import com.rensafen.mercari.fragment.BaseFragment;
import com.rensafen.mercari.image.trim.TrimIntents;
import com.rensafen.mercari.lang.ImageFetcher;
import com.rensafen.mercari.lang.ImagePicker;
import com.rensafen.mercari.photo.CacheStorage;
import com.rensafen.mercari.util.IntentUtils;

import java.io.Serializable;

import javax.inject.Inject;

public class GalleryFragment extends BaseFragment {

    /**
     * Request code for the picker result; onActivityResult uses it to tell this result apart from
     * TRIM_REQUEST.
     */
    private static final int GALLERY_REQUEST = 9998;
    protected static final int TRIM_REQUEST = 9999;
    private ImagePicker imagePicker;
    /**
     * Read from the arguments or defaulted in onCreate, so it is non-null once onCreate has run.
     */
    private GalleryFragmentEventLogger eventLogger;

    @Inject
    ImageSizeConfig cameraHelper;

    @Inject
    ImageFetcher imageFetcher;

    @Inject
    CacheStorage photoRepository;

    public interface GalleryPictureListener {
        void onPictureSelectedFromGallery(String imagePath);
    }

    public static GalleryFragment newInstance() {
        GalleryFragment fragment = new GalleryFragment();
        return fragment;
    }

    /**
     * The logger is serialized into the arguments, so it is restored along with them when the
     * fragment is recreated.
     */
    public static GalleryFragment newInstance(GalleryFragmentEventLogger eventLogger) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("key_event_logger", eventLogger);
        GalleryFragment f = GalleryFragment.newInstance();
        f.setArguments(bundle);
        return f;
    }

    /**
     * Its cancel hook does nothing here; a subclass passed to newInstance can override it to
     * record cancels.
     */
    public static class GalleryFragmentEventLogger implements Serializable {
        private static final long serialVersionUID = -7591083740101296299L;

        public void onGalleryCancel() {}
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Injection has to finish before the ImagePicker below is built, because the injected
        // fields are passed to its constructor.
        ThisApplication.from(getActivity())
                .getAppComponent()
                .plus(new PickerModule(getActivity()))
                .inject(this);

        Bundle bundle = getArguments();
        if (bundle != null) {
            eventLogger = (GalleryFragmentEventLogger) bundle.getSerializable("key_event_logger");
        }

        if (eventLogger == null) {
            eventLogger = new GalleryFragmentEventLogger();
        }

        // onImageReady opens the trim screen with TRIM_REQUEST, so the trimmed output comes back
        // to handleTrimmedPhotos in onActivityResult.
        imagePicker = new ImagePicker(getBaseActivity().getApplicationContext(), cameraHelper, imageFetcher, photoRepository) {
            @Override
            protected void onImageReady(String imgPath) {
                // Open crop activity
                Intent intent = TrimIntents.createSingleIntent(getActivity(), imgPath);
                startActivityForResult(intent, TRIM_REQUEST);
            }

            @Override
            protected void onImageLoadFailed(String imgPath) {
                GalleryPictureListener listener = getListener();
                if (listener != null) {
                    listener.onPictureSelectedFromGallery(imgPath);
                }
                closeFragment();
            }
        };
    }

    /**
     * Removes only this fragment through the activity's fragment manager; the host activity stays
     * open.
     */
    private void closeFragment() {
        FragmentTransaction ft = getActivityFragmentManager().beginTransaction();
        ft.remove(this);
        ft.commit();
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        // Any saved state gives onActivityCreated a non-null bundle after recreation, which stops
        // it from launching the picker a second time.
        bundle.putBoolean("key_has_launched_gallary", true);
        super.onSaveInstanceState(bundle);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The cancel check comes before the request code check, so canceling either the picker or
        // the trim screen logs the cancel and closes the fragment.
        if (resultCode == Activity.RESULT_CANCELED) {
            eventLogger.onGalleryCancel();
            closeFragment();
        } else if (requestCode == GALLERY_REQUEST) {
            imagePicker.handleIntent(data, getBaseActivity());
        } else if(requestCode == TRIM_REQUEST) {
            imagePicker.handleTrimmedPhotos(data);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        if (bundle == null) {
            // Runs only on first creation; a recreated fragment waits for the result of the picker
            // it already started.
            startActivityForResult(IntentUtils.imagePickerIntent(), GALLERY_REQUEST);
        }
    }

    private GalleryPictureListener getListener() {
        BaseActivity baseActivity = getBaseActivity();
        // Returns null when the host activity doesn't implement the listener, so callers must
        // check before using it.
        if (baseActivity != null && baseActivity instanceof GalleryPictureListener) {
            return (GalleryPictureListener) baseActivity;
        }
        return null;
    }
}
