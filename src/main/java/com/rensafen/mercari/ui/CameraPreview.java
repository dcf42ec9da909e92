/*
 * Shows the back-facing camera's live preview on a SurfaceView and takes a picture on request.
 * Surface callbacks drive the lifecycle: surfaceCreated opens the camera, surfaceChanged attaches
 * the holder, sizes the preview through computePreviewSize and restarts it, and surfaceDestroyed
 * releases everything. A capture goes from startAutoFocus to onAutoFocus, which calls takePicture.
 * The shutter callback then records an EXIF orientation, and onPictureTaken hands the bytes to the
 * hosting context. The flags previewing, takingPicture and autoFocusing are shared by these steps
 * so that only one capture runs at a time and the preview cannot restart during it.
 */
package com.rensafen.mercari.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.hardware.Camera;
import android.media.ExifInterface;
import android.view.Display;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.crashlytics.android.Crashlytics;
import com.rensafen.mercari.camera.CameraUtil;
import com.rensafen.mercari.lang.Logger;
import com.rensafen.mercari.util.DeviceInfo;

import java.io.IOException;
import java.util.List;

public class CameraPreview extends SurfaceView implements Camera.AutoFocusCallback, Camera.PictureCallback, SurfaceHolder.Callback {

    private SurfaceHolder surfaceHolder = null;
    private Camera camera = null;
    /**
     * Stays -1 until openCamera picks a back-facing camera, and is set back to -1 in
     * surfaceDestroyed.
     */
    private int cameraId = -1;

    /**
     * Set by surfaceChanged and read by onMeasure; it is null when computePreviewSize could not
     * size the preview.
     */
    private Point previewSize;
    private boolean takingPicture;
    private boolean autoFocusing;
    private boolean previewing;
    /**
     * The last mode accepted by setFlashMode; computePreviewSize applies it again each time it
     * rebuilds the parameters.
     */
    private String flashMode;
    private boolean shutterEnabled = true;

    /**
     * An ExifInterface orientation constant written by the shutter callback; it is 0 until the
     * first shutter.
     */
    private int exifOrientation;

    /**
     * The hosting context may implement this to learn that the camera could not be found, opened,
     * configured or started.
     */
    public interface CameraErrorListener {
        void onCameraError();
    }

    /**
     * Registers itself as the holder callback, so surfaceCreated, surfaceChanged and
     * surfaceDestroyed drive the camera. It is made focusable so it can take focus.
     */
    public CameraPreview(Context context) {
        super(context);
        surfaceHolder = getHolder();
        surfaceHolder.addCallback(this);
        setKeepScreenOn(true);
        setFocusable(true);
        requestFocus();
    }

    /**
     * Returns true only when the mode is in the camera's supported list. Any exception, including
     * one from a null camera or a null supported list, is logged and gives false.
     */
    public boolean setFlashMode(String flashMode) {
        try {
            Camera.Parameters parameters = camera.getParameters();
            List<String> flashModes = parameters.getSupportedFlashModes();

            boolean supported = false;
            if (flashModes.indexOf(flashMode) >= 0) {
                this.flashMode = flashMode;
                parameters.setFlashMode(flashMode);
                camera.setParameters(parameters);
                supported = true;
            } else {
                Logger.debug("Camera", flashMode + " is not a supported flash mode");
            }
            return supported;
        } catch (Exception e) {
            Logger.error("Camera", "can't set flash mode to " + flashMode, e);
        }
        return false;
    }

    /**
     * Starts a capture. autoFocusing blocks a second call until onAutoFocus clears it. Without
     * autofocus hardware, or when autoFocus throws, onAutoFocus is called directly so the picture
     * is still taken.
     */
    public void startAutoFocus() {
        if (autoFocusing) {
            return;
        }
        autoFocusing = true;
        if (!DeviceInfo.hasAutofocusFeature()) {
            onAutoFocus(true, camera);
            return;
        }

        try {
            camera.autoFocus(this);
        } catch (Exception e) {
            Logger.error("Camera", "take picture error. try to call onAutoFocus.", e);
            onAutoFocus(true, camera);
        }
    }

    /**
     * Takes the picture whatever the focus result, but only while previewing with no capture
     * already running. previewing is cleared because taking a picture stops the preview, so
     * startPreview must run again afterwards.
     */
    public void onAutoFocus(boolean success, Camera camera) {
        if (previewing && !takingPicture && this.camera != null) {
            previewing = false;
            takingPicture = true;
            camera.takePicture(shutterCallback, null, this);
        }
        autoFocusing = false;
    }

    /**
     * Clearing takingPicture lets startPreview work again. The context must implement
     * Camera.PictureCallback, or the cast throws ClassCastException.
     */
    public void onPictureTaken(byte[] data, Camera camera) {
        takingPicture = false;
        Camera.PictureCallback listener = (Camera.PictureCallback) getContext();
        listener.onPictureTaken(data, camera);
    }

    /**
     * Returns the orientation recorded at the last shutter, not the current one.
     */
    public int getRotationShutter() {
        return exifOrientation;
    }

    /**
     * Maps the display rotation in degrees to an EXIF constant at the moment of capture; for
     * example 270 gives ORIENTATION_ROTATE_270. Any other value leaves the previous orientation in
     * place.
     */
    private Camera.ShutterCallback shutterCallback = new Camera.ShutterCallback() {

        public void onShutter() {
            switch (getDisplayOrientation()) {
                case 0:
                    exifOrientation = ExifInterface.ORIENTATION_NORMAL;
                    break;
                case 90:
                    exifOrientation = ExifInterface.ORIENTATION_ROTATE_90;
                    break;
                case 180:
                    exifOrientation = ExifInterface.ORIENTATION_ROTATE_180;
                    break;
                case 270:
                    exifOrientation = ExifInterface.ORIENTATION_ROTATE_270;
                    break;
            }
            Logger.debug("Camera", Integer.toString(exifOrientation));
        }
    };

    public void surfaceCreated(SurfaceHolder holder) {
        openCamera();
    }

    /**
     * Does nothing when a camera is already open, so both surfaceCreated and computePreviewSize
     * can call it. It reports an error if any getCameraInfo call threw before the first
     * back-facing match, or if there is no back camera at all. If Camera.open fails, camera stays
     * null while cameraId keeps the chosen index.
     */
    private void openCamera() {
        boolean openFailed = false;
        boolean cameraOpened = false;

        if (camera != null) {
            return;
        }

        Camera.CameraInfo info = new Camera.CameraInfo();
        int targetId = -1;
        int count = Camera.getNumberOfCameras();
        for (int i = 0; i < count; i++) {
            try {
                Camera.getCameraInfo(i, info);
            } catch (RuntimeException e) {
                openFailed = true;
            }
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                targetId = i;
                cameraOpened = true;
                break;
            }
        }

        if (openFailed) {
            notifyCameraError();
            return;
        }

        if (!cameraOpened) {
            notifyCameraError();
            return;
        }

        cameraId = targetId;
        try {
            camera = Camera.open(cameraId);
        } catch (Exception e) {
            notifyCameraError();
        }
    }

    /**
     * Stays silent when the context does not implement CameraErrorListener.
     */
    private void notifyCameraError() {
        Context context = getContext();
        if (context != null && context instanceof CameraErrorListener) {
            ((CameraErrorListener) context).onCameraError();
        }
    }

    /**
     * ACTION_DOWN only refocuses, and touchFocusCallback ignores the result, so no picture is
     * taken. Returning true for every event keeps the rest of the gesture coming to this view.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (camera != null && DeviceInfo.hasAutofocusFeature()) {
                try {
                    camera.autoFocus(touchFocusCallback);
                } catch (Exception e) {
                    Logger.debugWithThrowable("Camera", "auto focus failed", e);
                }
            }
        }
        return true;
    }

    private Camera.AutoFocusCallback touchFocusCallback = new Camera.AutoFocusCallback() {
        public void onAutoFocus(boolean success, Camera camera) {
        }
    };

    /**
     * Opens the camera if needed. Returns null when there is no camera, no preview size, or the JPEG
     * format can't be set. Orientation, preview size, picture size and the remembered flash mode
     * all go into one setParameters call.
     */
    public Point computePreviewSize(int width, int height) {
        openCamera();
        if (camera == null) {
            return null;
        }

        // The display orientation is set before the parameters are built, so the preview matches
        // the screen rotation.
        int rotation = getDisplayOrientation();
        camera.setDisplayOrientation(rotation);

        Camera.Parameters parameters = camera.getParameters();
        Camera.Size optimalSize = CameraUtil.chooseOptimalPreviewSize(parameters, width, height);
        if (optimalSize != null) {
            Logger.debug("Camera", "previewSize : w=" + optimalSize.width + ",h=" + optimalSize.height);
            parameters.setPreviewSize(optimalSize.width, optimalSize.height);
        }
        Camera.Size pictureSize = CameraUtil.choosePictureSize(parameters, optimalSize);
        if (pictureSize != null) {
            Logger.debug("Camera", "pictureSize : w=" + pictureSize.width + ",h=" + pictureSize.height);
            parameters.setPictureSize(pictureSize.width, pictureSize.height);
        } else {
            Logger.debug("Camera", "pictureSize : null");
        }
        if (flashMode != null) {
            parameters.setFlashMode(flashMode);
        }
        try {
            CameraUtil.setJpegPictureFormat(parameters);
        } catch (IllegalStateException e) {
            notifyCameraError();
            return null;
        }
        // The parameters are applied before the null check, so the picture size and flash mode
        // still take effect when no preview size was found.
        camera.setParameters(parameters);
        if (optimalSize == null) {
            return null;
        }

        // Camera sizes are reported in sensor orientation, so a 1280x720 size at rotation 90
        // becomes 720x1280 before it is scaled to fit min(width, height). The swap changes the
        // Size object itself, but the camera already received the unswapped values.
        if (rotation == 90 || rotation == 270) {
            int tmp = optimalSize.height;
            optimalSize.height = optimalSize.width;
            optimalSize.width = tmp;
        }

        Point size = CameraUtil.calculateScaledSize(optimalSize, Math.min(width, height));
        Logger.debug("Camera", "final computeViewSize : point=" + size + ", square : " + width + "," + height);

        return size;
    }

    /**
     * The preview is stopped before the display and parameters change. On IOException the method
     * returns with the preview stopped and previewSize unchanged. With no camera,
     * computePreviewSize still tries to open one.
     */
    public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
        stopPreview();

        if (Logger.isLoggable("Camera")) {
            Logger.debug("Camera", "surfaceChanged w=" + w + ",h=" + h);
        }

        if (camera != null) {
            try {
                camera.setPreviewDisplay(surfaceHolder);
            } catch (IOException e) {
                Logger.error("Camera", "can't set holder", e);
                return;
            }
        }

        previewSize = computePreviewSize(w, h);
        startPreview();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Once super has measured, a known previewSize replaces the measured dimensions, so the
        // view takes the camera's aspect ratio; otherwise super's result stands.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (previewSize != null) {
            Logger.debug("Camera", "mSize: " + previewSize);
            setMeasuredDimension(previewSize.x, previewSize.y);
        }
    }

    /**
     * Needs the cameraId set by openCamera and a context that is an Activity. The result is in
     * degrees and is compared with 0, 90, 180 and 270 elsewhere.
     */
    public int getDisplayOrientation() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);

        Display display = ((Activity) getContext()).getWindowManager().getDefaultDisplay();
        int orientation = CameraUtil.getDisplayOrientation(display, info);

        return orientation;
    }

    public void stopPreview() {
        if (camera != null) {
            previewing = false;
            camera.stopPreview();
        }
    }

    /**
     * Refuses to start while a picture is being taken. If startPreview throws, previewing is
     * reset, the listener is told, and the failure goes to the crash log.
     */
    public void startPreview() {
        if (camera != null && !takingPicture) {
            previewing = true;
            try {
                camera.startPreview();
            } catch (Exception e) {
                previewing = false;
                notifyCameraError();
                Crashlytics.getInstance().core.log("start preview failed!");
            }
        }
    }

    /**
     * Releases and nulls the camera so the next surfaceCreated opens it afresh. Resetting the
     * flags keeps an interrupted capture or focus from blocking startPreview or startAutoFocus
     * later.
     */
    public void surfaceDestroyed(SurfaceHolder holder) {
        Logger.debug("Camera", "surfaceDestroyed ");
        cameraId = -1;
        stopPreview();
        if (camera != null) {
            camera.release();
            camera = null;
        }
        takingPicture = false;
        autoFocusing = false;
    }
}
