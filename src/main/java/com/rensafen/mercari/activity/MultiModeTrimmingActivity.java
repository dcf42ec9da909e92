package com.rensafen.mercari.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import com.rensafen.mercari.ThisApplication;
import com.rensafen.mercari.di.module.PickerModule;
import com.rensafen.mercari.image.trim.TrimMode;
import com.rensafen.mercari.image.trim.TrimRect;
import com.rensafen.mercari.image.trim.TrimView;
import com.rensafen.mercari.photo.CacheStorage;
import com.rensafen.mercari.photo.FileCache;
import com.rensafen.mercari.util.BitmapUtils;
import com.rensafen.mercari.util.ViewUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import javax.inject.Inject;

import uk.mercariapp.mercari.R;

/**
 * Trims the photos in "photo_paths" one after another to any rectangle drawn with TrimView, and
 * returns the trimmed files as "trimmed_photo_paths", as the serial trimming screen does.
 */
public class MultiModeTrimmingActivity extends BaseActivity implements View.OnClickListener {
    private static final String TRIMMED_PHOTOS = "TRIMMED_PHOTOS";

    @Inject CacheStorage imageCache;

    private TrimView trimView;
    private FrameLayout photoFrame;
    private View trimmingLayout;
    private Button doneButton;
    private Bitmap bitmap;
    private float scale;
    private ArrayList<String> photoPaths;
    private ArrayList<String> trimmedPhotoPaths = new ArrayList<>();
    private int currentIndex = 0;

    public static Intent createIntent(Context context, ArrayList<String> pictures) {
        Intent intent = new Intent(context, MultiModeTrimmingActivity.class);
        intent.putExtra("photo_paths", pictures);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThisApplication.from(this).getAppComponent().plus(new PickerModule(this)).inject(this);
        setContentView(R.layout.activity_triming);

        photoPaths = getIntent().getStringArrayListExtra("photo_paths");
        if (photoPaths == null) {
            photoPaths = new ArrayList<>();
        }
        if (savedInstanceState != null) {
            currentIndex = savedInstanceState.getInt("current");
            trimmedPhotoPaths.addAll(savedInstanceState.getStringArrayList(TRIMMED_PHOTOS));
        }

        doneButton = (Button) findViewById(R.id.button_done);
        doneButton.setEnabled(false);
        doneButton.setOnClickListener(this);
        findViewById(R.id.button_cancel).setOnClickListener(this);
        photoFrame = (FrameLayout) findViewById(R.id.frame);
        trimView = new TrimView(this);
        photoFrame.addView(trimView, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        trimmingLayout = findViewById(R.id.triming_layout);
        trimmingLayout.post(this::showCurrentPhoto);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("current", currentIndex);
        outState.putStringArrayList(TRIMMED_PHOTOS, trimmedPhotoPaths);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.button_done:
                confirmTrim();
                break;
            case R.id.button_cancel:
                onBackPressed();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Steps back one photo and drops its trimmed result; at the first photo the screen closes.
        if (currentIndex == 0) {
            super.onBackPressed();
            return;
        }
        currentIndex--;
        trimmedPhotoPaths.remove(currentIndex);
        showCurrentPhoto();
    }

    private void showCurrentPhoto() {
        doneButton.setEnabled(false);
        if (currentIndex >= photoPaths.size()) {
            finishWithResult();
            return;
        }
        int viewWidth = trimmingLayout.getWidth();
        int viewHeight = trimmingLayout.getHeight();
        if (bitmap != null) {
            bitmap.recycle();
        }
        bitmap = BitmapUtils.decodeFile(this, photoPaths.get(currentIndex), viewWidth, viewHeight, true);
        if (bitmap == null) {
            // An undecodable photo is left out.
            photoPaths.remove(currentIndex);
            showCurrentPhoto();
            return;
        }
        scale = Math.min((float) viewWidth / bitmap.getWidth(), (float) viewHeight / bitmap.getHeight());
        final int width = Math.round(bitmap.getWidth() * scale);
        final int height = Math.round(bitmap.getHeight() * scale);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) photoFrame.getLayoutParams();
        params.width = width;
        params.height = height;
        photoFrame.setLayoutParams(params);
        ViewUtils.setBackgroundCompat(photoFrame, new BitmapDrawable(getResources(), bitmap));

        trimView.setViewSize(width, height);
        trimView.setMode(TrimMode.ORIGINAL);
        photoFrame.post(() -> doneButton.setEnabled(true));
    }

    private void confirmTrim() {
        TrimRect rect = trimView.getTrimCorners();
        int left = clamp(Math.round(rect.getLeft() / scale), bitmap.getWidth() - 1);
        int top = clamp(Math.round(rect.getTop() / scale), bitmap.getHeight() - 1);
        int right = clamp(Math.round(rect.getRight() / scale), bitmap.getWidth());
        int bottom = clamp(Math.round(rect.getBottom() / scale), bitmap.getHeight());
        Bitmap trimmed = Bitmap.createBitmap(bitmap, left, top, Math.max(1, right - left), Math.max(1, bottom - top));
        try {
            File file = FileCache.saveBitmap(trimmed, imageCache, "trimmed_" + System.currentTimeMillis() + ".jpg");
            if (file == null) {
                throw new IOException("Failed to save trimmed photo");
            }
            trimmedPhotoPaths.add(file.getAbsolutePath());
        } catch (IOException e) {
            ThisApplication.from(this).showToast(R.string.error_save_bitmap);
            return;
        } finally {
            if (trimmed != bitmap) {
                trimmed.recycle();
            }
        }
        currentIndex++;
        showCurrentPhoto();
    }

    private static int clamp(int value, int max) {
        return Math.max(0, Math.min(value, max));
    }

    private void finishWithResult() {
        Intent intent = new Intent();
        intent.putExtra("trimmed_photo_paths", trimmedPhotoPaths);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (bitmap != null) {
            bitmap.recycle();
        }
    }
}
