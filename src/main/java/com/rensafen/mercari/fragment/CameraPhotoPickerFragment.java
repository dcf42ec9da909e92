/*
 * Runs the camera tab of the multi-mode photo picker. It shows a live preview with a letterbox
 * overlay that masks all but a square, captures JPEGs, crops them to that square and hands the
 * saved file to the picker slots. The camera starts in onViewCreated only when the CAMERA
 * permission is held. Otherwise a guide sends the user to app settings (request 201) and, from API
 * 23, on to a runtime request (code 101). Preview callbacks toggle the shutter, flash and switch
 * buttons, and each capture runs as an Rx chain that moves from the camera to an io thread and
 * back to the main thread.
 */
package com.rensafen.mercari.fragment;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.cookpad.puree.Puree;
import com.rensafen.mercari.ThisApplication;
import com.rensafen.mercari.binding.CameraLayoutBinding;
import com.rensafen.mercari.camera.CameraPhotoPickerPreview;
import com.rensafen.mercari.camera.CameraPhotoPickerTipsDialog;
import com.rensafen.mercari.camera.CameraUtil;
import com.rensafen.mercari.camera.CameraUtil.CameraDevice;
import com.rensafen.mercari.camera.ImageSizeConfig;
import com.rensafen.mercari.di.module.PickerModule;
import com.rensafen.mercari.log.LogEvent;
import com.rensafen.mercari.photo.CacheStorage;
import com.rensafen.mercari.ui.MultiModePhotoPickerSlotView;
import com.rensafen.mercari.util.DeviceInfo;
import com.rensafen.mercari.util.IntentUtils;
import com.rensafen.mercari.util.JsonUtils;
import com.rensafen.mercari.util.PermissionUtil;
import com.rensafen.mercari.util.Strings;
import com.rensafen.mercari.util.ViewUtils;

import java.io.File;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

import org.json.JSONObject;

import rx.Subscription;
import rx.Single;

import uk.mercariapp.mercari.R;

public class CameraPhotoPickerFragment extends PhotoPickerFragment
        implements CameraPhotoPickerPreview.CameraAvailabilityListener {
    /**
     * Black overlay drawn over the preview, so the only uncovered area is a square with side
     * min(frameWidth, frameHeight). savePhoto crops the capture to that same square, using
     * getBarOffset and the frame fields.
     */
    private static class CameraLetterboxView extends View {
        /**
         * bottom and right hold the full view-finder height and width, so the lower bar reaches
         * the edge of the screen area.
         */
        private int bottom;
        private int frameHeight, frameWidth;
        /**
         * Top-left corner of the usable frame; its y is the action bar height, so the frame starts
         * below the title bar.
         */
        private Point origin;

        private int right;
        private Paint paint;

        public CameraLetterboxView(Context context) {
            this(context, null);
        }

        public CameraLetterboxView(Context context, AttributeSet attrs) {
            super(context, attrs);
            initPaint();
        }
        /**
         * Only this constructor sets origin, and onDraw dereferences origin, so the shorter
         * constructors leave a view that fails when drawn.
         */
        public CameraLetterboxView(Context context, int screenWidth, int screenHeight, Point origin, int frameWidth, int frameHeight) {
            this(context);
            this.right = screenWidth;
            this.bottom = screenHeight;
            this.frameWidth = frameWidth;
            this.frameHeight = frameHeight;
            this.origin = origin;
        }

        private void initPaint() {
            setEnabled(true);
            paint = new Paint();
            paint.setColor(ContextCompat.getColor(getContext(), android.R.color.black));
            paint.setAntiAlias(true);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // A square frame needs no side bars; only the bar below the frame is drawn.
            if (frameWidth != frameHeight) {
                drawSideBars(canvas);
            }
            // Covers everything below the frame down to the bottom edge, where the operation area
            // and navigation bar sit. For example, with origin.y 168 and frameHeight 1308 in a
            // 1920-high finder, it fills y 1476 to 1920.
            canvas.drawRect(
                    origin.x,
                    origin.y + frameHeight,
                    right,
                    bottom,
                    paint
            );
        }

        /**
         * A wide frame gets two bars of (width - height) / 2 each, which centres the square
         * horizontally. For example, width 1080 and height 800 give bars over x 0-140 and
         * 940-1080. A tall frame gets one bar of (height - width) across the top, which pushes the
         * square to the bottom of the frame.
         */
        private void drawSideBars(Canvas canvas) {
            Paint mPaint = new Paint();
            mPaint.setColor(ContextCompat.getColor(getContext(), R.color.black_background));
            mPaint.setAntiAlias(true);
            if (frameWidth > frameHeight) {
                canvas.drawRect(
                        origin.x,
                        origin.y,
                        origin.x + (frameWidth - frameHeight) / 2,
                        origin.y + frameHeight,
                        mPaint
                );
                canvas.drawRect(
                        origin.x + (frameWidth + frameHeight) / 2,
                        origin.y,
                        origin.x + frameWidth,
                        origin.y + frameHeight,
                        mPaint
                );
            } else if (frameWidth < frameHeight) {
                canvas.drawRect(
                        origin.x,
                        origin.y,
                        origin.x + frameWidth,
                        origin.y + (frameHeight - frameWidth),
                        mPaint
                );
            }
        }

        /**
         * Top-left of the uncovered square, matching drawSideBars. Width 1080 and height 800 at
         * origin (0,0) give (140, 0). Width 1080 and height 1308 at origin (0,168) give (0, 396).
         */
        private Point getBarOffset() {
            Point p;
            if (frameWidth > frameHeight) {
                p = new Point(
                        origin.x + (frameWidth - frameHeight) / 2,
                        origin.y
                );
            } else if (frameWidth < frameHeight) {
                p = new Point(
                        origin.x,
                        origin.y + (frameHeight - frameWidth)
                );
            } else {
                p = new Point(
                        origin.x,
                        origin.y
                );
            }
            return p;
        }
    }

    public static final String[] PERMISSIONS = new String[] {
            Manifest.permission.CAMERA
    };
    /**
     * Request code for the runtime CAMERA request. onRequestPermissionsResult matches it with the
     * literal 101.
     */
    private static int CAMERA_PERMISSION_REQUEST_CODE = 101;

    private CameraLayoutBinding binding;
    @Inject CacheStorage photoStorage;
    @Inject ImageSizeConfig photoSaveOptions;
    private CameraPhotoPickerPreview preview;
    private CameraLetterboxView overlay;
    /**
     * Subscription of the capture in progress, kept so that onPause can cancel it.
     */
    private Subscription subscription;
    private String exhibitToken;

    /**
     * Pass the token only through this factory: onCreate reads the "exhibit_token" argument, and a
     * fragment built without arguments has a null Bundle there.
     */
    public static CameraPhotoPickerFragment newInstance(String exhibitToken) {
        CameraPhotoPickerFragment fragment = new CameraPhotoPickerFragment();
        Bundle args = new Bundle();
        args.putString("exhibit_token", exhibitToken);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection fills photoStorage and photoSaveOptions, which savePhoto needs later.
        ThisApplication.from(getActivity()).getAppComponent()
                .plus((new PickerModule(getActivity()))).inject(this);
        exhibitToken = getArguments().getString("exhibit_token");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = (CameraLayoutBinding) DataBindingUtil.inflate(
                inflater, R.layout.fragment_multimode_photo_picker_camera_tab, null, false);
        // The shutter stays hidden until onPreviewStarted reports a running preview.
        binding.shutterButton.setOnClickListener((v) -> onShutterClick(v));
        binding.shutterButton.setVisibility(View.GONE);
        binding.infoButton.setOnClickListener((v) -> onGuideClick(v));
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) binding.operationArea.getLayoutParams();
        // A bottom margin equal to the navigation bar height keeps the shutter and info controls
        // above the system navigation bar.
        params.setMargins(0, 0, 0, ViewUtils.getNavigationBarHeight(getResources()));
        binding.operationArea.setLayoutParams(params);
        return binding.getRoot();
    }

    private void onShutterClick(View v) {
        capturePhoto();
    }

    private void onGuideClick(View v) {
        JSONObject extras = new JSONObject();
        JsonUtils.putOpt(extras, "exhibit_token", exhibitToken);
        // Logs the guide tap together with the exhibit token, then opens the tips dialog.
        Puree.send(LogEvent.newBuilder("sell", "sell_picture_photo_guide").extra(extras.toString()).build());
        (new CameraPhotoPickerTipsDialog()).show(getFragmentManager(), "tag_tips_dialog");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // After recreation, the camera saved by onSaveInstanceState is restored. A blank or
        // missing name leaves the preview to choose its default. A name that is not a CameraDevice
        // constant makes valueOf throw IllegalArgumentException.
        if (PermissionUtil.hasAllPermissions(getActivity(), PERMISSIONS)) {
            CameraDevice activeDevice = null;
            if (savedInstanceState != null) {
                String activeDeviceString = savedInstanceState.getString("active_camera");
                if (!Strings.isBlank(activeDeviceString)) {
                    activeDevice = CameraDevice.valueOf(activeDeviceString);
                }
            }
            startCamera(activeDevice);
        } else {
            binding.permissionRequestGuide.setVisibility(View.VISIBLE);
            binding.permissionSettingsButton.setOnClickListener((View v) -> onPermissionSettingsClick(v));
        }
    }

    private void onPermissionSettingsClick(View v) {
        startActivityForResult(IntentUtils.appSettingsIntent(getActivity()), 201);
    }

    /**
     * On return from app settings, the guide is hidden. From API 23, a still-missing permission is
     * requested at runtime. Otherwise the camera starts directly.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 201:
                binding.permissionRequestGuide.setVisibility(View.GONE);
                if (DeviceInfo.isSdkAtLeast23() && (!PermissionUtil.hasAllPermissions(getActivity(), PERMISSIONS))) {
                    requestPermissions(PERMISSIONS, CAMERA_PERMISSION_REQUEST_CODE);
                } else {
                    startCamera(null);
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch(requestCode) {
            case 101:
                // Denial shows the guide again, and the button now goes through
                // onPermissionRetryClick, which also opens settings with request 201 and so
                // re-enters onActivityResult.
                if (PermissionUtil.allGranted(grantResults)) {
                    startCamera(null);
                } else {
                    binding.permissionRequestGuide.setVisibility(View.VISIBLE);
                    binding.permissionSettingsButton.setOnClickListener((View v) ->
                            onPermissionRetryClick(v));
                }
                break;
            default:
                break;
        }
    }

    private void onPermissionRetryClick(View v) {
        startActivityForResult(IntentUtils.appSettingsIntent(getActivity()), 201);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cancels any capture still running so its callbacks don't touch the views after the
        // fragment leaves the foreground.
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
    }

    @Override
    public void onPreviewStarted() {
        binding.shutterButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // preview is null until startCamera has run, for example when permission was never
        // granted, so nothing is saved then.
        if (preview != null){
            outState.putString("active_camera", preview.getActiveDevice().name());
        }
    }

    /**
     * Replaces the view finder with an error message and disables all three camera controls.
     * onSwitchError reuses this when switching fails after its retries.
     */
    @Override
    public void onPreviewError() {
        binding.viewFinder.setVisibility(View.GONE);
        binding.cameraErrorMessage.setVisibility(View.VISIBLE);
        binding.shutterButton.setEnabled(false);
        binding.flashButton.setEnabled(false);
        binding.cameraSwitchButton.setEnabled(false);
    }

    @Override
    public void syncViews() {
        // The picker can call this before onCreateView has inflated the binding, so the call is
        // skipped then.
        if (binding == null) {
            return;
        }
        // The operation area is hidden while canAddMorePhotos() is true. Otherwise the action bar
        // title is reset and the area is shown.
        if (canAddMorePhotos()) {
            binding.cameraOperationsArea.setVisibility(View.GONE);
        } else {
            onSlotViewUpdated(null, getString(R.string.CameraPhotoPickerFragment_action_bar_title));
            binding.cameraOperationsArea.setVisibility(View.VISIBLE);
        }
        // Controls stay locked while hasPendingSlots() is true and unlock when it becomes false.
        setCaptureClickable(!hasPendingSlots());
        setCaptureEnabled(!hasPendingSlots());
        setShutterEnabled(!hasPendingSlots());
    }

    @Override
    public void onPhotoPickerPause() {
        binding.cameraOperationsArea.setVisibility(View.GONE);
    }

    private void startCamera(@Nullable CameraDevice device) {
        // showPreviewOverlay sizes the overlay from the view finder's measured size, which is
        // still 0 before the first layout pass. Setup is therefore deferred to the first global
        // layout. The listener then removes itself, so the preview and overlay are added only
        // once.
        if (binding.getRoot().getHeight() == 0) {
            //must setup after layout is created
            binding.getRoot().getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            createPreview(device);
                            showPreviewOverlay();
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                binding.getRoot().getViewTreeObserver()
                                        .removeOnGlobalLayoutListener(this);
                            } else {
                                binding.getRoot().getViewTreeObserver().removeGlobalOnLayoutListener(this);
                            }
                        }
                    });
        } else {
            // The preview is added before the overlay, so the FrameLayout draws the overlay on top
            // of it.
            createPreview(device);
            showPreviewOverlay();
        }
    }

    private void createPreview(@Nullable CameraDevice device) {
        if (device != null) {
            preview = new CameraPhotoPickerPreview(getActivity(), device);
        } else {
            preview = new CameraPhotoPickerPreview(getActivity());
        }
        // Registers this fragment for onPreviewStarted, onPreviewError, onFocusChanged and
        // onCameraSupportChanged.
        preview.setCameraAvailabilityListener(this);
        final FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        );
        params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
        binding.viewFinder.addView(preview, params);
        // The flash button stays hidden until onFocusChanged(true) sets the flash mode and shows
        // it.
        binding.flashButton.setVisibility(View.GONE);
        binding.flashButton.setOnClickListener((View v) -> onFlashClick(v));
    }

    private void onFlashClick(View v) {
        updateFlashBackground();
    }

    private void showPreviewOverlay() {
        int operationAreaHeight = getResources().getDimensionPixelSize(R.dimen.multimode_photo_picker_operation_area_height);
        int navBarHeight = ViewUtils.getNavigationBarHeight(getResources());
        ActionBar actionBar = ((AppCompatActivity)getActivity()).getSupportActionBar();
        int titleBarHeight = actionBar != null ? actionBar.getHeight() : 0;
        int frameWidth = binding.viewFinder.getWidth();
        // The usable frame is the finder height minus the operation area, the navigation bar and
        // the action bar. For example, 1920 - 300 - 144 - 168 = 1308, with width 1080. The frame
        // is therefore tall, and the square is 1080 by 1080 at y 396.
        int frameHeight = binding.viewFinder.getHeight() - operationAreaHeight - navBarHeight - titleBarHeight;
        Point viewOffset = new Point(0, titleBarHeight);
        overlay = new CameraLetterboxView(
                getActivity(),
                binding.viewFinder.getWidth(),
                binding.viewFinder.getHeight(),
                viewOffset,
                frameWidth,
                frameHeight
        );
        final FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        );
        binding.viewFinder.addView(overlay, params);
    }

    @Override
    public void onCameraSupportChanged(boolean supported) {
        // The switch button appears only when the preview reports that switching is supported.
        if (supported) {
            binding.cameraSwitchButton.setVisibility(View.VISIBLE);
            binding.cameraSwitchButton.setOnClickListener((View v) -> switchCamera(v));
        } else {
            binding.cameraSwitchButton.setVisibility(View.GONE);
        }
    }

    private void switchCamera(View v) {
        // Retries the switch up to one fewer times than there are CameraDevice constants before
        // onSwitchError shows the preview error.
        final int times = CameraDevice.values().length - 1;
        preview.switchCamera()
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .doOnSubscribe((Subscription s) -> disableCapture(s))
                .retry(times)
                .subscribe(
                        () -> onCameraSwitched(),
                        (Throwable e) -> onSwitchError(e)
                );
    }

    private void disableCapture(Subscription s) {
        setCaptureClickable(false);
        setShutterEnabled(false);
    }

    private void onCameraSwitched() {
        preview.resumePreview();
        setCaptureClickable(!hasPendingSlots());
        setCaptureEnabled(!hasPendingSlots());
        setShutterEnabled(!hasPendingSlots());
    }

    private void onSwitchError(Throwable e) {
        onPreviewError();
    }

    /**
     * The preview is null until startCamera has run, so a shutter tap before then does nothing.
     */
    private void capturePhoto() {
        if (preview == null) {
            return;
        }
        // The chain disables the controls on subscribe and fails if the camera gives no JPEG
        // within 10 s. It crops and saves on an io thread, then handles the result on the main
        // thread. doAfterTerminate resumes the preview and restores the controls after both
        // success and error.
        subscription = preview.takePhoto()
                .doOnSubscribe(() -> onCaptureStart())
                .timeout(10L , TimeUnit.SECONDS)
                .observeOn(rx.schedulers.Schedulers.io())
                .flatMap((byte[] jpeg) -> toCaptureSingle(jpeg))
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .doAfterTerminate(() -> onCaptureFinished())
                .subscribe(
                        (File file) -> onPhotoSaved(file),
                        (Throwable e) -> onCaptureError(e)
                );
    }

    private void onCaptureStart() {
        setCaptureClickable(false);
        setShutterEnabled(false);
    }

    /**
     * A null JPEG becomes a null file instead of an error, so onPhotoSaved simply ignores it.
     */
    private Single<File> toCaptureSingle(byte[] jpeg) {
        return jpeg != null ? savePhoto(jpeg) : Single.just((File)null);
    }

    /**
     * Restores the controls to match hasPendingSlots(), as onCameraSwitched does.
     */
    private void onCaptureFinished() {
        preview.resumePreview();
        setCaptureClickable(!hasPendingSlots());
        setCaptureEnabled(!hasPendingSlots());
        setShutterEnabled(!hasPendingSlots());
    }

    private void onPhotoSaved(File file) {
        if (file != null) {
            final String path = file.getAbsolutePath();
            onSlotEntrySelected(new MultiModePhotoPickerSlotView.SlotEntry(path));
            JSONObject extras = new JSONObject();
            JsonUtils.putOpt(extras, "exhibit_token", exhibitToken);
            // picture_position is the slot count read after onSlotEntrySelected has handled the
            // new entry.
            JsonUtils.putOpt(extras, "picture_position", getSlotEntries().size());
            Puree.send(LogEvent.newBuilder("sell", "sell_picture_take").extra(extras.toString()).build());
        }
    }

    private void onCaptureError(Throwable e) {
        ThisApplication.from(getActivity()).showToast(R.string.error_camera);
    }

    /**
     * The millisecond timestamp makes each file name distinct for captures in different
     * milliseconds. The crop square's side is the shorter frame side, placed at the overlay's bar
     * offset, for example 1080 at (0, 396). This needs overlay set, which startCamera does
     * together with preview.
     */
    private Single<File> savePhoto(@NonNull byte[] jpeg) {
        final String filename = "taken_" + System.currentTimeMillis() + ".jpg";
        int size = Math.min(overlay.frameWidth, overlay.frameHeight);
        return CameraUtil.cropAndSaveImage(
                jpeg,
                getActivity(),
                overlay.getBarOffset(),
                overlay.right,
                size,
                preview.getCameraOrientation(),
                filename,
                photoStorage,
                photoSaveOptions
        );
    }

    /**
     * Clickable and enabled are set separately. Capture start and camera switching clear only
     * clickability here, while syncViews and the finish handlers set both.
     */
    private void setCaptureClickable(boolean clickable) {
        binding.flashButton.setClickable(clickable);
        binding.cameraSwitchButton.setClickable(clickable);
    }

    private void setCaptureEnabled(boolean enabled) {
        binding.flashButton.setEnabled(enabled);
        binding.cameraSwitchButton.setEnabled(enabled);
    }

    private void setShutterEnabled(boolean enabled) {
        binding.shutterButton.setEnabled(enabled);
    }

    @Override
    public void onFocusChanged(boolean focused) {
        // The flash follows focus. When focused, initFlashMode picks the mode and the button shows
        // its background, and a null Flash leaves the old background. Without focus the button is
        // hidden.
        binding.flashButton.setEnabled(focused);
        if (focused) {
            binding.flashButton.setVisibility(View.VISIBLE);
            CameraPhotoPickerPreview.Flash flash = preview.initFlashMode();
            if (flash != null) {
                binding.flashButton.setBackgroundResource(flash.background);
            }
        } else {
            binding.flashButton.setVisibility(View.GONE);
        }
    }

    /**
     * Each tap moves the preview to its next flash mode and shows that mode's background, unless
     * cycleFlashMode returns null.
     */
    private void updateFlashBackground() {
        CameraPhotoPickerPreview.Flash flash = preview.cycleFlashMode();
        if (flash != null) {
            binding.flashButton.setBackgroundResource(flash.background);
        }
    }
}
