/*
 * Lets a host (its activity, or a parent fragment when a tag is passed in the arguments) get
 * photos from a photo list screen, the camera or a gallery callback, and passes the chosen paths
 * to that host's PhotoHandlerListener. onCreate checks that the host implements the listener, and
 * getListener repeats the same choice of host. A permission result either launches the matching
 * screen or shows a PermissionDeniedDialogFragment. That dialog finds this fragment again by its
 * tag when dismissed, and this fragment then calls the host's onPhotoListRequested. Results from
 * launched screens arrive in onActivityResult and are forwarded only with RESULT_OK.
 */
package com.rensafen.mercari.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatDialogFragment;

import com.cookpad.puree.Puree;
import com.rensafen.mercari.activity.CameraActivity;
import com.rensafen.mercari.activity.PhotoListActivity;
import com.rensafen.mercari.dialog.GalleryFragment;
import com.rensafen.mercari.handler.StateHandler;
import com.rensafen.mercari.log.LogEvent;
import com.rensafen.mercari.util.DeviceInfo;
import com.rensafen.mercari.util.IntentUtils;
import com.rensafen.mercari.util.JsonUtils;
import com.rensafen.mercari.util.PermissionUtil;
import com.rensafen.mercari.util.TrackingUtil;

import java.util.ArrayList;

import org.json.JSONObject;

import uk.mercariapp.mercari.R;

/**
 * Mostly handling photo-related things.
 */
public class PhotoHandlerFragment extends Fragment implements GalleryFragment.GalleryPictureListener {

    /**
     * Implemented by the host: onPhotosReturned receives paths from every photo source, and
     * onPhotoListRequested is called after the permission-denied dialog is dismissed.
     */
    public interface PhotoHandlerListener {
        void onPhotosReturned(ArrayList<String> photoPaths);
        void onPhotoListRequested();
    }

    /**
     * Both denied dialogs share this tag in whichever manager getFragmentManager returns.
     */
    private final static String PERMISSION_DIALOG_TAG = "permission_denied_tag";

    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult; the
     * permission cases in onRequestPermissionsResult use the separate literals 100 and 101.
     */
    private final static int REQUEST_GET_PHOTOS = 2000;
    private final static int REQUEST_TAKE_PICTURES = 2001;

    /**
     * Argument keys read in onCreate; KEY_MAX_PHOTOS is also reused as the extra name sent to the
     * camera screen.
     */
    private final static String KEY_FRAGMENT_TAG = "fragment_tag";
    private final static String KEY_SELECT_MULTIPLE_PHOTO = "can_select_multiple_photo";
    private final static String KEY_MAX_PHOTOS = "request_max_photo_num";

    private boolean canSelectMultiplePhoto;
    private int maxPhotoNum;
    /**
     * Null when the arguments carry no tag, which makes the activity the host; otherwise the
     * parent fragment must carry exactly this tag.
     */
    private String fragmentTag;
    /**
     * When non-null, createCameraIntent builds the camera intent with this logger attached.
     */
    private CameraActivity.CameraActivityEventLogger cameraEventLogger;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments the fields keep their defaults: no tag, single selection and a maximum
        // of 0 photos.
        Bundle args = getArguments();
        if (args != null) {
            fragmentTag = args.getString(KEY_FRAGMENT_TAG);
            canSelectMultiplePhoto = args.getBoolean(KEY_SELECT_MULTIPLE_PHOTO);
            maxPhotoNum = args.getInt(KEY_MAX_PHOTOS);
        }

        // 子フラグメントでない時とそうでない時のチェック
        if (fragmentTag == null) {
            if (!(getActivity() instanceof PhotoHandlerListener)) {
                throw new IllegalArgumentException(
                        "PhotoHandlerFragment cannot be used in Activity which does " +
                                "not implement IPhotoHandlerFragmentListener");
            }
        } else {
            // The parent's tag must equal the passed tag exactly, and the parent is then checked
            // for the listener, so the cast in getListener matches what was validated here.
            if (!getParentFragment().getTag().equals(fragmentTag)) {
                throw new IllegalArgumentException("Parent fragment of PhotoHandlerFragment is not tagged - "
                        + fragmentTag + ". Please check you might not use " +
                        "\"ChildFragmentManger\" to launch.");
            }
            else if (!(getParentFragment() instanceof PhotoHandlerListener)) {
                throw new IllegalArgumentException(
                        "PhotoHandlerFragment cannot be used in Fragment which does " +
                                "not implement IPhotoHandlerFragmentListener");
            }
        }
    }

    /**
     * Opens the photo list capped at maxPhotoNum; its result comes back under REQUEST_GET_PHOTOS.
     */
    private void launchPhotoList() {
        FragmentActivity context = getActivity();
        startActivityForResult(PhotoListActivity.newIntent(context, maxPhotoNum),
                REQUEST_GET_PHOTOS);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Case 100 handles the camera grant and 101 the read-storage grant; any other code goes to
        // the superclass.
        switch (requestCode) {
            case 100: {
                // If every entry is granted, the matching screen opens; otherwise false is logged
                // and the denied dialog is shown through the StateHandler processor after
                // sendWhat(0) rather than by a direct call here.
                if (PermissionUtil.allGranted(grantResults)) {
                    logPermissionResult("camera", true);
                    launchCamera();
                } else {
                    logPermissionResult("camera", false);
                    StateHandler stateHandler = new StateHandler();
                    stateHandler.setProcessor(this::showCameraPermissionDeniedDialog);
                    stateHandler.sendWhat(0);
                }
                break;
            }
            case 101: {
                if (PermissionUtil.allGranted(grantResults)) {
                    logPermissionResult("read_storage", true);
                    launchPhotoList();
                } else {
                    logPermissionResult("read_storage", false);
                    StateHandler stateHandler = new StateHandler();
                    stateHandler.setProcessor(this::showStoragePermissionDeniedDialog);
                    stateHandler.sendWhat(0);
                }
                break;
            }
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    /**
     * Takes a Message so it fits StateHandler.setProcessor; the dialog is added to this fragment's
     * manager, where its onDismiss later looks this fragment up by tag.
     */
    private void showCameraPermissionDeniedDialog(Message handler) {
        PermissionDeniedDialogFragment dialog = createCameraPermissionDialog();
        dialog.show(getFragmentManager(), PERMISSION_DIALOG_TAG);
    }

    private void showStoragePermissionDeniedDialog(Message handler) {
        PermissionDeniedDialogFragment dialog = createStoragePermissionDialog();
        dialog.show(getFragmentManager(), PERMISSION_DIALOG_TAG);
    }

    /**
     * Tracks the grant result only when DeviceInfo.isSdkAtLeast23() is true; on other SDKs nothing
     * is sent.
     */
    private void logPermissionResult(String requestType, boolean allow) {
        if (DeviceInfo.isSdkAtLeast23()) {
            Puree.send(TrackingUtil.buildPermissionEvent(allow, requestType));
        }
    }

    /**
     * The request type string later becomes the settings-tap event prop, and getTag() is stored so
     * the dialog can find this fragment again when dismissed.
     */
    private PermissionDeniedDialogFragment createCameraPermissionDialog() {
        return PermissionDeniedDialogFragment.newInstance(
                R.string.permissions_camera_request_denied_dialog_title,
                R.string.permissions_camera_request_denied_dialog_message,
                "camera",
                getTag());
    }

    private PermissionDeniedDialogFragment createStoragePermissionDialog() {
        return PermissionDeniedDialogFragment.newInstance(
                R.string.permissions_storage_read_request_denied_dialog_title,
                R.string.permissions_storage_read_request_denied_dialog_message,
                "read_storage",
                getTag());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Cancelled results are dropped and the host hears nothing. With RESULT_OK,
        // REQUEST_GET_PHOTOS forwards 'trimmed_photo_paths' as is, even if null or empty.
        // REQUEST_TAKE_PICTURES forwards 'taken_pictures' only when it holds at least one path.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_GET_PHOTOS: {
                    ArrayList<String> paths = intent.getStringArrayListExtra(
                            "trimmed_photo_paths");
                    notifyPhotosSelected(paths);
                    break;
                }
                case REQUEST_TAKE_PICTURES: {
                    ArrayList<String> paths = intent.getStringArrayListExtra(
                            "taken_pictures");
                    if(paths != null && !paths.isEmpty()) {
                        notifyPhotosSelected(paths);
                    }
                    break;
                }
            }
        }
    }

    /**
     * The camera gets the multi-select flag and the same maxPhotoNum cap as the photo list.
     */
    private void launchCamera() {
        Intent i = createCameraIntent();
        i.putExtra("can_request_multiple_photos", canSelectMultiplePhoto);
        i.putExtra(KEY_MAX_PHOTOS, maxPhotoNum);
        startActivityForResult(i, REQUEST_TAKE_PICTURES);
    }

    @Override
    public void onPictureSelectedFromGallery(String photoPath) {
        ArrayList<String> list = new ArrayList<>();
        list.add(photoPath);
        notifyPhotosSelected(list);
    }

    /**
     * Mirrors the host choice checked in onCreate, so the casts hold for a host that passed that
     * check; the result is null only when getActivity or getParentFragment returns null.
     */
    private PhotoHandlerListener getListener() {
        if (fragmentTag == null) {
            return (PhotoHandlerListener) getActivity();
        } else {
            return (PhotoHandlerListener) getParentFragment();
        }
    }

    private Intent createCameraIntent() {
        if (cameraEventLogger != null) {
            return CameraActivity.createIntentWithLogger(getActivity(), cameraEventLogger);
        } else {
            return CameraActivity.createIntent(getActivity());
        }
    }

    private void notifyPhotosSelected(ArrayList<String> photoPaths) {
        PhotoHandlerListener host = getListener();
        if (host != null) {
            host.onPhotosReturned(photoPaths);
        }
    }

    /**
     * Called from the dialog's onDismiss whichever button closed it; the host then gets
     * onPhotoListRequested.
     */
    private void onPermissionDialogDismissed() {
        PhotoHandlerListener host = getListener();
        if (host != null) {
            host.onPhotoListRequested();
        }
    }

    /**
     * Explains a denied permission and offers a settings shortcut; all its state lives in the
     * arguments, so an instance recreated through the empty constructor can rebuild the same
     * dialog.
     */
    public static class PermissionDeniedDialogFragment extends AppCompatDialogFragment {
        private static final String KEY_TITLE = "title";
        private static final String KEY_MESSAGE = "message";
        private static final String KEY_REQUEST_TYPE = "request_type";
        /**
         * Tag of the owning PhotoHandlerFragment, which onDismiss uses to find it.
         */
        private static final String KEY_PARENT_TAG = "photo_handler_tag";

        public PermissionDeniedDialogFragment() {}

        private static PermissionDeniedDialogFragment newInstance(
                int title,
                int message,
                String requestType,
                String callerTag
        ) {
            PermissionDeniedDialogFragment instance = new PermissionDeniedDialogFragment();
            Bundle arguments = new Bundle();
            arguments.putInt(KEY_TITLE, title);
            arguments.putInt(KEY_MESSAGE, message);
            arguments.putString(KEY_REQUEST_TYPE, requestType);
            arguments.putString(KEY_PARENT_TAG, callerTag);
            instance.setArguments(arguments);
            return instance;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            super.onCreateDialog(savedInstanceState);
            Bundle args = getArguments();
            // Title and message come from the arguments; the negative button has no listener, so
            // it just closes the dialog, which still runs onDismiss.
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                    .setTitle(args.getInt(KEY_TITLE))
                    .setMessage(args.getInt(KEY_MESSAGE))
                    .setPositiveButton(R.string.permissions_camera_request_denied_dialog_go_to_settings, onSettingsClickListener)
                    .setNegativeButton(R.string.close, null)
                    .setCancelable(true);
            return builder.create();
        }

        /**
         * Finds the owning PhotoHandlerFragment by the tag stored in the arguments, in the manager
         * the dialog was shown in. Nothing happens when the manager is gone, no fragment holds
         * that tag, or the dialog went with this fragment's view (no dialog is left then).
         */
        @Override
        public void onDismiss(DialogInterface dialog) {
            super.onDismiss(dialog);
            if (getDialog() == null) {
                return;
            }
            Bundle args = getArguments();
            String parentTag = args.getString(KEY_PARENT_TAG);
            FragmentManager manager = getFragmentManager();
            if (manager != null) {
                PhotoHandlerFragment fragment = (PhotoHandlerFragment) manager.findFragmentByTag(parentTag);
                if (fragment != null) {
                    fragment.onPermissionDialogDismissed();
                }
            }
        }

        /**
         * The field initializer runs once per instance, so the lambda calls this dialog fragment's
         * own getActivity and arguments.
         */
        private DialogInterface.OnClickListener onSettingsClickListener = (dialog, which) -> {
            onGoToSettingsClicked(dialog, which);
        };

        private void onGoToSettingsClicked(DialogInterface dialog, int which) {
            FragmentActivity activity = getActivity();
            // A detached fragment has no activity, so neither the tap event nor the settings
            // screen happens.
            if (activity == null) {
                return;
            }
            // Tracking
            JSONObject props = new JSONObject();
            // The request type stored by newInstance ('camera' or 'read_storage') is sent as the
            // event's permission_request_type prop.
            Bundle args = getArguments();
            JsonUtils.putOpt(props, "permission_request_type",
                    args.getString(KEY_REQUEST_TYPE));
            Puree.send(LogEvent.newBuilder("permission", "permission_settings_tap")
                    .setProp(props.toString())
                    .build());
            // Launch system settings
            IntentUtils.openAppSettings(activity);
        }
    }
}
