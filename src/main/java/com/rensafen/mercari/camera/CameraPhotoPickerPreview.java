/*
 * Shows a live camera preview and takes JPEG pictures with it. When the surface is created,
 * openCamera picks preview and picture sizes through CameraUtil and sets the JPEG format;
 * resumePreview then turns the preview upright and starts it. When the surface is destroyed, the
 * camera is released. switchCamera moves to the next CameraDevice, and flash modes step in Flash
 * order, skipping modes the camera lacks. The `camera` field is shared by every method: openCamera
 * and releaseCamera are synchronized on the view, and the listener hears of errors, preview start
 * and focus.
 */
package com.rensafen.mercari.camera;

import android.app.Activity;
import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.rensafen.mercari.camera.CameraUtil.CameraDevice;

import java.io.IOException;
import java.util.List;

import rx.Completable;
import rx.Single;
import uk.mercariapp.mercari.R;

/**
 * Camera preview of the multi-mode photo picker: opens the chosen camera when its surface exists,
 * switches between cameras, cycles the flash and takes pictures.
 */
public class CameraPhotoPickerPreview extends SurfaceView implements SurfaceHolder.Callback {

    public interface CameraAvailabilityListener {
        void onPreviewStarted();

        void onPreviewError();

        /**
         * Called from surfaceCreated with true only when the device has more than one camera,
         * before opening is tried.
         */
        void onCameraSupportChanged(boolean supported);

        /**
         * Receives true after the preview starts and false as soon as a picture is being taken.
         */
        void onFocusChanged(boolean focused);
    }

    /**
     * Declaration order matters: cycleFlashMode and the fallback in applyFlash both go AUTO, ON,
     * OFF, then back to AUTO.
     */
    public enum Flash {
        AUTO(Camera.Parameters.FLASH_MODE_AUTO, R.drawable.icon_camera_flash_auto),
        ON(Camera.Parameters.FLASH_MODE_ON, R.drawable.icon_camera_flash_on),
        OFF(Camera.Parameters.FLASH_MODE_OFF, R.drawable.icon_camera_flash_off);

        public final String mode;
        public final int background;

        Flash(String mode, int background) {
            this.mode = mode;
            this.background = background;
        }
    }

    private CameraDevice activeDevice;
    private Camera camera;
    /**
     * Stays -1 until openCamera finds a camera; releasing the camera does not reset it.
     */
    private int cameraId = -1;
    /**
     * Null means no mode has been applied yet, and both flash methods then start from AUTO.
     */
    private Flash flash;
    /**
     * resumePreview returns early while this is false, because setPreviewDisplay needs a live
     * surface.
     */
    private boolean surfaceReady;
    private CameraAvailabilityListener listener;

    public CameraPhotoPickerPreview(Context context) {
        this(context, CameraDevice.BACK);
    }

    public CameraPhotoPickerPreview(Context context, CameraDevice device) {
        super(context);
        this.activeDevice = device;
        getHolder().addCallback(this);
        setKeepScreenOn(true);
    }

    public void setCameraAvailabilityListener(CameraAvailabilityListener listener) {
        this.listener = listener;
    }

    public CameraDevice getActiveDevice() {
        return activeDevice;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceReady = true;
        if (listener != null) {
            listener.onCameraSupportChanged(Camera.getNumberOfCameras() > 1);
        }
        try {
            // Any RuntimeException here is turned into onPreviewError. This covers a failing
            // Camera.open, a missing camera and the missing JPEG support reported by
            // setJpegPictureFormat.
            openCamera();
        } catch (RuntimeException e) {
            notifyError();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        resumePreview();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceReady = false;
        releaseCamera();
    }

    private synchronized void openCamera() {
        // Returns early when a camera is already open, so the calls from surfaceCreated and
        // resumePreview open it only once.
        if (camera != null) {
            return;
        }
        cameraId = activeDevice.findCameraId();
        if (cameraId < 0) {
            throw new IllegalStateException("No camera facing " + activeDevice);
        }
        camera = Camera.open(cameraId);
        Camera.Parameters parameters = camera.getParameters();
        Camera.Size previewSize = CameraUtil.chooseOptimalPreviewSize(parameters, getWidth(), getHeight());
        if (previewSize != null) {
            parameters.setPreviewSize(previewSize.width, previewSize.height);
        }
        // Matching the preview's aspect ratio keeps the photo framed like the preview; with no
        // preview size, the largest size is used.
        Camera.Size pictureSize = CameraUtil.choosePictureSize(parameters, previewSize);
        if (pictureSize != null) {
            parameters.setPictureSize(pictureSize.width, pictureSize.height);
        }
        CameraUtil.setJpegPictureFormat(parameters);
        camera.setParameters(parameters);
    }

    private synchronized void releaseCamera() {
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            // Clearing the field lets the next openCamera open a camera again.
            camera = null;
        }
    }

    /**
     * Starts (again) the preview of the open camera on this surface.
     */
    public void resumePreview() {
        if (!surfaceReady) {
            return;
        }
        try {
            // Reopens the camera after a switch or a release; if the camera is still open, this
            // does nothing.
            openCamera();
            camera.setDisplayOrientation(getCameraOrientation());
            camera.setPreviewDisplay(getHolder());
            camera.startPreview();
        } catch (IOException | RuntimeException e) {
            notifyError();
            return;
        }
        if (listener != null) {
            listener.onPreviewStarted();
            listener.onFocusChanged(true);
        }
    }

    /**
     * Closes the camera in use and opens the next one; resumePreview shows it.
     */
    public Completable switchCamera() {
        // Nothing happens until the Completable is subscribed; an exception from openCamera
        // becomes its error.
        return Completable.fromAction(() -> {
            releaseCamera();
            CameraDevice[] devices = CameraDevice.values();
            // Wraps around, so BACK goes to FRONT and FRONT goes back to BACK.
            activeDevice = devices[(activeDevice.ordinal() + 1) % devices.length];
            // Cleared so the new camera starts its flash again from AUTO.
            flash = null;
            openCamera();
        });
    }

    public Single<byte[]> takePhoto() {
        return Single.create(subscriber -> {
            if (camera == null) {
                subscriber.onError(new IllegalStateException("Camera is not open"));
                return;
            }
            if (listener != null) {
                listener.onFocusChanged(false);
            }
            // Only the JPEG callback is given, so the Single succeeds with the JPEG bytes. The
            // Android camera stops its preview after takePicture, so resumePreview is needed to
            // show it again.
            camera.takePicture(null, null, (data, taken) -> subscriber.onSuccess(data));
        });
    }

    /**
     * Degrees the picture must turn to stand upright.
     */
    public int getCameraOrientation() {
        if (cameraId < 0) {
            return 0;
        }
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        // The cast needs the view's context to be an Activity.
        return CameraUtil.getDisplayOrientation(((Activity) getContext()).getWindowManager().getDefaultDisplay(), info);
    }

    /**
     * Applies the flash mode in use (auto at first); null when the camera has no flash.
     */
    public Flash initFlashMode() {
        return applyFlash(flash != null ? flash : Flash.AUTO, 0);
    }

    public Flash cycleFlashMode() {
        Flash current = flash != null ? flash : Flash.AUTO;
        return applyFlash(Flash.values()[(current.ordinal() + 1) % Flash.values().length], 0);
    }

    private Flash applyFlash(Flash wanted, int tries) {
        // The tries bound allows at most three modes before giving up. For example, if ON is
        // wanted and unsupported but OFF is supported, OFF is applied with tries at 1.
        if (camera == null || tries >= Flash.values().length) {
            return null;
        }
        Camera.Parameters parameters = camera.getParameters();
        List<String> modes = parameters.getSupportedFlashModes();
        // A camera without flash modes leaves `flash` unchanged and returns null.
        if (modes == null || modes.isEmpty()) {
            return null;
        }
        if (!modes.contains(wanted.mode)) {
            return applyFlash(Flash.values()[(wanted.ordinal() + 1) % Flash.values().length], tries + 1);
        }
        parameters.setFlashMode(wanted.mode);
        camera.setParameters(parameters);
        // Stored so the next cycle starts from the mode actually applied.
        flash = wanted;
        return wanted;
    }

    private void notifyError() {
        if (listener != null) {
            listener.onPreviewError();
        }
    }
}
