/*
 * Lets the user crop a list of photos one at a time and returns the cropped file paths as the
 * activity result. currentIndex points into photoPaths and always equals the number of crops in
 * trimmedPhotoPaths: done appends a crop and advances, while cancel or back steps back and drops
 * the last crop, and leaves the screen below zero. Photos that fail to decode are dropped from the
 * list, and warnings for undecodable or old photos build up in a set that is posted as a sticky
 * event at the end. The index, both lists and the warnings are kept in saved instance state, and
 * the first photo is shown only after the layout has been measured.
 */
package com.rensafen.mercari.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import com.cookpad.puree.Puree;
import com.crashlytics.android.Crashlytics;
import com.rensafen.mercari.ThisApplication;
import com.rensafen.mercari.di.module.PickerModule;
import com.rensafen.mercari.events.KeywordsEvent;
import com.rensafen.mercari.log.LogEvent;
import com.rensafen.mercari.manager.BitmapCropper;
import com.rensafen.mercari.photo.CacheStorage;
import com.rensafen.mercari.ui.CropOverlayView;
import com.rensafen.mercari.util.BitmapUtils;
import com.rensafen.mercari.util.ThresholdConfig;
import com.rensafen.mercari.util.ViewUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

import org.json.JSONObject;

import uk.mercariapp.mercari.R;

public class SerialTrimmingActivity extends BaseActivity implements View.OnClickListener {
  // photos taken before this moment (30 days ago) count as outdated
  private static final long outdatedThresholdMillis =
      System.currentTimeMillis() - TimeUnit.MILLISECONDS.convert(30L, TimeUnit.DAYS);
  /**
   * Bundle key for the warnings set, saved and restored together with the progress.
   */
  public final static String KEY_WARNINGS = "warnings." + SerialTrimmingActivity.class.getSimpleName();
  private static final String TRIMMED_PHOTOS = "TRIMMED_PHOTOS";
  @Inject
  CacheStorage photoOptions;
  private CropOverlayView trimView;
  private android.widget.Button doneButton;
  private FrameLayout photoFrame;
  /**
   * Factor from bitmap pixels to the on-screen frame size; it sizes the overlay and is passed to
   * the cropper with the trim bounds.
   */
  private Float scale;
  private Bitmap bitmap;
  protected int viewWidth;
  protected int viewHeight;
  private View trimmingLayout;
  /**
   * Shrinks when a photo fails to decode, so later photos shift down to the current index.
   */
  private ArrayList<String> photoPaths;
  /**
   * Invariant: its size equals currentIndex.
   */
  private ArrayList<String> trimmedPhotoPaths = new ArrayList<>();
  private int currentIndex = 0;
  private HashSet<String> outdatedWarnings;

  public static Intent createIntent(Context context, ArrayList<String> pictures) {
    Intent intent = new Intent(context, SerialTrimmingActivity.class);
    intent.putExtra("photo_paths", pictures);
    return intent;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    ThisApplication.from(this)
        .getAppComponent()
        .plus(new PickerModule(this))
        .inject(this);

    setContentView(R.layout.activity_triming);

    Intent intent = getIntent();
    photoPaths = intent.getStringArrayListExtra("photo_paths");

    // Restores progress, warnings and the remaining photoPaths.
    if (savedInstanceState != null) {
      // Replaces the intent list so that photos already dropped stay dropped after recreation.
      photoPaths = savedInstanceState.getStringArrayList("photo_paths");
      currentIndex = savedInstanceState.getInt("current");
      trimmedPhotoPaths.addAll(savedInstanceState.getStringArrayList(TRIMMED_PHOTOS));
      outdatedWarnings = (HashSet<String>) savedInstanceState.getSerializable(KEY_WARNINGS);
    } else {
      outdatedWarnings = new HashSet<>();
    }

    doneButton = findView(R.id.button_done);
    // Stays disabled until a photo is laid out; showCurrentPhoto enables it again through a post.
    doneButton.setEnabled(false);
    trimView = new CropOverlayView(getApplicationContext());
    photoFrame = findView(R.id.frame);
    photoFrame.addView(trimView);
    trimmingLayout = findViewById(R.id.triming_layout);

    // Posted so it runs after layout, when the width and height are no longer zero; decoding uses
    // them as the target size.
    trimmingLayout.post(new Runnable() {
      @Override
      public void run() {
        viewWidth = trimmingLayout.getWidth();
        viewHeight = trimmingLayout.getHeight();

        showCurrentPhoto();
      }
    });

    doneButton.setOnClickListener(this);

    View cancel = findViewById(R.id.button_cancel);
    cancel.setOnClickListener(this);
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    outState.putInt("current", currentIndex);
    outState.putStringArrayList("photo_paths", photoPaths);
    outState.putStringArrayList(TRIMMED_PHOTOS, trimmedPhotoPaths);
    outState.putSerializable(KEY_WARNINGS, outdatedWarnings);
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();

    if (bitmap != null) {
      // Only the most recently decoded bitmap is held in the field.
      bitmap.recycle();
    }
  }

  @Override
  public void onClick(View view) {
    switch (view.getId()) {
      case R.id.button_done:
        confirmTrim();
        break;

      case R.id.button_cancel:
        // Stepping back, e.g. at index 2 with two crops: the index becomes 1, the second crop is
        // removed and photo 1 is shown again; from index 0 the screen closes.
        currentIndex--;
        if (currentIndex < 0) {
          currentIndex = 0;
          finish();
        } else {
          trimmedPhotoPaths.remove(currentIndex);
          showCurrentPhoto();
        }
        break;
    }
  }

  @Override
  public void onBackPressed() {
    // Same stepping as cancel, but at the first photo it leaves through the default back handling.
    currentIndex--;
    if (currentIndex < 0) {
      currentIndex = 0;
      super.onBackPressed();
    } else {
      trimmedPhotoPaths.remove(currentIndex);
      showCurrentPhoto();
    }
  }

  public void showCurrentPhoto() {
    this.doneButton.setEnabled(false);
    String photoPath = photoPaths.get(currentIndex);
    try {
      // Decoding is retried once after freeing memory; a second OutOfMemoryError is not caught.
      bitmap = BitmapUtils.decodeFile(this, photoPath, viewWidth, viewHeight, true);
    } catch (OutOfMemoryError e) {
      ThisApplication.getInstance().clearMemory();
      bitmap = BitmapUtils.decodeFile(this, photoPath, viewWidth, viewHeight, true);
    }

    try {
      android.support.media.ExifInterface exifInterface = new android.support.media.ExifInterface(photoPath);
      // getDateTime gives -1 when the photo has no date tag, so such photos never raise the
      // old-photo warning, which only low-end devices check; an unreadable EXIF block skips the
      // check.
      long lastModified = exifInterface.getDateTime();
      if (ThresholdConfig.isLowEndDevice() && lastModified != -1 && lastModified < outdatedThresholdMillis) {
        outdatedWarnings.add(getString(R.string.SerialTrimmingActivity_outdated_photo_message));
      }
    } catch (IOException ignored) {
      // Ignore exception
    }

    // The failed photo is removed, so the same index now names the next one; this recurses until a
    // photo decodes or the list ends, without adding a crop, so the invariant holds.
    if (bitmap == null) {
      outdatedWarnings.add(getString(R.string.SerialTrimmingActivity_illegal_photo_message));
      Crashlytics.logException(new IllegalStateException("Serial Trim Error path:" + photoPath));
      photoPaths.remove(currentIndex);
      if (currentIndex < photoPaths.size()) {
        showCurrentPhoto();
      } else {
        finishWithResult();
      }
      return;
    }

    // E.g. viewWidth 1080 and a 2160x1620 bitmap: min(0.5, 0.667) = 0.5, so the frame becomes
    // 1080x810.
    scale = Math.min((float) viewWidth / bitmap.getWidth(),
        (float) viewWidth / bitmap.getHeight());

    Matrix requestMatrix = new Matrix();
    requestMatrix.postScale(scale, scale);

    FrameLayout.LayoutParams layoutParams =
        (FrameLayout.LayoutParams) photoFrame.getLayoutParams();
    RectF destRect = new RectF();
    requestMatrix.mapRect(destRect, new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()));
    layoutParams.width = Math.round(destRect.width());
    layoutParams.height = Math.round(destRect.height());

    ViewUtils.setBackgroundCompat(photoFrame, new BitmapDrawable(getResources(), bitmap));
    photoFrame.setLayoutParams(layoutParams);
    photoFrame.invalidate();

    // Enabled only after the new frame layout has been posted, so a tap cannot crop before the
    // photo is shown.
    photoFrame.post(new Runnable() {
      @Override
      public void run() {
        doneButton.setEnabled(true);
      }
    });

    // The overlay gets the scaled image size, so its trim data is in the same units as the frame.
    trimView.setImageSize(
        (int) (bitmap.getWidth() * scale),
        (int) (bitmap.getHeight() * scale));
  }

  private void confirmTrim() {
    // Crops the bitmap that is currently shown, using the current scale and overlay bounds; the
    // new file path is appended and the index moves on.
    String trimmedPhoto = BitmapCropper.cropToFileFromBounds(bitmap,
        scale, trimView.getTrimData(), photoOptions);

    trimmedPhotoPaths.add(trimmedPhoto);

    currentIndex++;
    if (currentIndex < photoPaths.size()) {
      showCurrentPhoto();
    } else {
      finishWithResult();
    }
  }

  private void finishWithResult() {

    // The log event is sent only for the old-photo warning; the event is sticky, so a subscriber
    // that registers after this activity finishes still receives it.
    if (!outdatedWarnings.isEmpty()) {

      if (outdatedWarnings.contains(getString(R.string.SerialTrimmingActivity_outdated_photo_message))) {
        JSONObject params = new JSONObject();
        Puree.send(LogEvent.newBuilder("sell", "sell_picture_stockphoto_err")
            .setData(params.toString())
            .build());
      }

      org.greenrobot.eventbus.EventBus.getDefault().postSticky(new KeywordsEvent(outdatedWarnings));
    }
    Intent intent = new Intent();

    // Crops are in photo order; photos that failed to decode have no entry.
    intent.putExtra("trimmed_photo_paths", trimmedPhotoPaths);

    setResult(RESULT_OK, intent);
    finish();
  }
}
