/*
 * Image view that shows the image at a url. It takes the image from the in-memory BitmapCache when
 * present and otherwise fetches it through the application's ImageFetcher. setUrl clears the old
 * image and calls loadFromCache, either at once or after the first layout when waitForSize is set
 * and the view has no size yet. A cache miss becomes a SetImageRunnable, which is posted only once
 * the view is attached. The runnable checks that its url is still current, then shows a cached
 * bitmap or starts a fetch whose callback counts as active only while it is the view's
 * activeCallback. While no drawable is set, a centred waiting drawable is drawn, and a recycled
 * bitmap found on draw or window focus is cleared and reloaded.
 */
package com.rensafen.mercari.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.content.res.AppCompatResources;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.ViewTreeObserver;

import com.rensafen.mercari.ThisApplication;
import com.rensafen.mercari.ViewIds;
import com.rensafen.mercari.lang.BitmapCache;
import com.rensafen.mercari.lang.ImageFetcher;
import com.rensafen.mercari.lang.ImageCache;
import com.rensafen.mercari.lang.Logger;
import com.rensafen.mercari.util.Strings;

import java.io.File;
import java.lang.ref.WeakReference;

import uk.mercariapp.mercari.R;

/**
 * imageView that checks url imageUrl for the image
 *
 * And set the image choosing cache or getInstance through the queueing thing
 */
public class CachedImageView extends AppCompatImageView {

  /**
   * Indexed by the scale type attribute read in the constructors, so the order must match that
   * attribute's values; an index above 7 would throw.
   */
  private static final ScaleType[] SCALE_TYPES = {
      ScaleType.MATRIX,
      ScaleType.FIT_XY,
      ScaleType.FIT_START,
      ScaleType.FIT_CENTER,
      ScaleType.FIT_END,
      ScaleType.CENTER,
      ScaleType.CENTER_CROP,
      ScaleType.CENTER_INSIDE,
  };

  private OnShowListener showListener;
  private String url;
  /**
   * Callback of the latest fetch; each callback compares itself with this field to know whether it
   * is still active.
   */
  private ImageFetcher.ImageCallback activeCallback;
  /**
   * At most one queued load; it is removed and replaced whenever a new load or image resource is
   * set.
   */
  private Runnable pendingRunnable;
  /**
   * Set on first attach and not cleared here; until then, loadImage only stores the runnable and
   * onAttachedToWindow posts it.
   */
  private boolean attached;

  private Drawable waitingDrawable = null;
  private int waitingResId;
  /**
   * When set, loads wait until the view has a width and height, and cached bitmaps smaller than
   * the view are dropped.
   */
  private boolean waitForSize;

  public CachedImageView(Context context) {
    super(context);
  }

  public CachedImageView(Context context, AttributeSet attrs) {
    super(context, attrs);

    // Attribute indices used below: 0 is the scale type, 1 waits for size, 2 is the url and 3 is
    // the waiting image; a negative scale index means unset.
    TypedArray ta = context.obtainStyledAttributes(attrs, ViewIds.AppStyleables.CachedImageView);
    int scaleIndex = ta.getInt(0, -1);
    int waitingResId = ta.getResourceId(3, 0);
    String url = ta.getNonResourceString(2);
    if (scaleIndex < 0) {
      setScaleType(ScaleType.FIT_CENTER);
    } else {
      setScaleType(SCALE_TYPES[scaleIndex]);
    }
    if (waitingResId != 0) {
      setWaitingImageResource(waitingResId);
    }
    // The url is set before waitForSize is read below, so a url from XML loads without waiting for
    // layout.
    if (url != null) {
      setUrl(url);
    }
    waitForSize = ta.getBoolean(1, false);

    // set the default background unless a color background is already set
    if (!(getBackground() instanceof ColorDrawable)) {
      setBackgroundColor(ContextCompat.getColor(context, R.color.image_base_background));
    }

    ta.recycle();
  }

  /**
   * Unlike the two-argument constructor, this one leaves the scale type alone when it is unset,
   * ignores the url attribute and sets no default background.
   */
  public CachedImageView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);

    TypedArray a = context.obtainStyledAttributes(attrs, ViewIds.AppStyleables.CachedImageView);
    int scaleIndex = a.getInt(0, -1);
    int defaultImageResId = a.getResourceId(3, 0);
    if (scaleIndex >= 0) {
      setScaleType(SCALE_TYPES[scaleIndex]);
    }
    if (defaultImageResId != 0) {
      this.setWaitingImageResource(defaultImageResId);
    }
    waitForSize = a.getBoolean(1, false);

    a.recycle();
  }

  public void setOnShowListener(OnShowListener listener) {
    this.showListener = listener;
  }

  /**
   * Identical drawables are skipped. Bounds are set to the intrinsic size so onDraw can centre the
   * image by translation alone.
   */
  public void setWaitingImageDrawable(Drawable waitingImage) {
    if (this.waitingDrawable == waitingImage) {
      return;
    }
    this.waitingDrawable = waitingImage;
    if (this.waitingDrawable != null) {
      this.waitingDrawable.setBounds(
          0,
          0,
          waitingImage.getIntrinsicWidth(),
          waitingImage.getIntrinsicHeight());
    }
  }

  public void setWaitingImageResource(int resId) {

    // Zero always passes and clears the waiting image; a repeated non-zero id is ignored.
    if (resId != 0 && resId == waitingResId) {
      return;
    }

    Drawable waitingImage = null;
    if (resId != 0) {
      try {
        waitingImage = AppCompatResources.getDrawable(getContext(), resId);
      } catch (OutOfMemoryError error) {
        ThisApplication.from(getContext()).clearMemory();
        waitingImage = AppCompatResources.getDrawable(getContext(), resId);
      }
    }
    setWaitingImageDrawable(waitingImage);
    waitingResId = resId;
  }

  public Bitmap getBitmap() {
    Drawable d = getDrawable();
    if (d != null && d instanceof BitmapDrawable) {
      return ((BitmapDrawable) d).getBitmap();
    }
    return null;
  }

  public File getCacheFile() {
    if (url == null) {
      return null;
    }
    // Maps the url to its file in ImageCache; returns null when no url is set.
    return ImageCache.getCacheFile(url);
  }

  public String getUrl() {
    return url;
  }

  public void setUrlForced(String url, boolean forced) {
    setUrl(url);
  }

  public void setUrl(String url) {
    if (Logger.isLoggable("Debug")) {
      Logger.debug("Debug", "==== set url " + toString() + " url=" + url);
    }
    this.url = url;
    // remove any previous bitmap. to avoid showing a different image
    setImageDrawable(null);
    // Drops a load still queued for the previous url.
    if (pendingRunnable != null) {
      this.removeCallbacks(pendingRunnable);
      if (Logger.isLoggable("Debug")) {
        Logger.debug("Debug", "remove setImage : " + pendingRunnable);
      }
      pendingRunnable = null;
    }
    if (url != null) {
      // With waitForSize and no size yet, loading waits for the next global layout. The listener
      // removes itself so it runs once and reads whatever url is current at that time.
      if (waitForSize && (getHeight() == 0 || getWidth() == 0)) {
        getViewTreeObserver().addOnGlobalLayoutListener(
            new ViewTreeObserver.OnGlobalLayoutListener() {
              @Override
              public void onGlobalLayout() {
                getViewTreeObserver().removeOnGlobalLayoutListener(this);
                loadFromCache();
              }
            }
        );
      } else {
        loadFromCache();
      }
    }
  }

  @Override
  public void setImageResource(int resId) {
    // A resource image cancels any queued load so that load cannot replace it later.
    super.setImageResource(resId);
    if (pendingRunnable != null) {
      this.removeCallbacks(pendingRunnable);
      if (Logger.isLoggable("Debug")) {
        Logger.debug("Debug", "remove setImage : " + pendingRunnable);
      }
      pendingRunnable = null;
    }
  }

  public void setActiveCallback(ImageFetcher.ImageCallback callback) {
    this.activeCallback = callback;
  }

  public ImageFetcher.ImageCallback getActiveCallback() {
    return activeCallback;
  }

  private void loadImage(String url) {
    if (pendingRunnable != null) {
      this.removeCallbacks(pendingRunnable);
      if (Logger.isLoggable("Debug")) {
        Logger.debug("Debug", "remove setImage : " + pendingRunnable);
      }
      pendingRunnable = null;
    }
    // The new runnable always replaces any earlier one; while the view is detached it is only
    // kept.
    pendingRunnable = new SetImageRunnable(this, url);
    if (attached) {
      post(pendingRunnable);
    }
  }

  @Override
  public void onAttachedToWindow() {
    super.onAttachedToWindow();

    if (attached) {
      // 何で２回来ることあるん
      return;
    }
    attached = true;

    // A load requested before attachment starts now.
    if (pendingRunnable != null) {
      post(pendingRunnable);
    }
  }

  public void onBitmapLoaded(String url, Bitmap bitmap) {
    // Bitmaps for any url other than the current one, and null bitmaps, are ignored.
    if (this.url != null && this.url.equals(url) && bitmap != null) {
      showBitmap(bitmap, true);
    }
  }

  /**
   * With hasCache false the bitmap is stored in BitmapCache under the current url; every call in
   * this class passes true.
   */
  protected void showBitmap(Bitmap bitmap, boolean hasCache) {
    setImageBitmap(bitmap);
    if (showListener != null) {
      showListener.onShow(bitmap);
    }
    if (!hasCache) {
      BitmapCache.getInstance().putBitmap(url, bitmap);
    }
  }

  private void loadFromCache() {
    String imageUrl = url;
    // A null, empty or whitespace-only url loads nothing.
    if (imageUrl == null || imageUrl.trim().length() <= 0) {
      return;
    }

    BitmapCache cache = BitmapCache.getInstance();
    Bitmap cachedBitmap = cache.getBitmap(imageUrl);
    // With waitForSize, a cached bitmap smaller than the view on either side is evicted and
    // fetched again; for example, a 100x100 bitmap in a 200x150 view is dropped.
    if (cachedBitmap != null && waitForSize
        && (cachedBitmap.getWidth() < getWidth() || cachedBitmap.getHeight() < getHeight())) {
      cache.removeBitmap(imageUrl);
      cachedBitmap = null;
    }
    if (cachedBitmap != null) {
      if (Logger.isLoggable("Debug")) {
        Logger.debug("Debug",
            "get " + imageUrl + " from memcache");
      }
      showBitmap(cachedBitmap, true);
    } else {
      Logger.debug("Debug", "not getInstance().get(imageUrl)");
      loadImage(imageUrl);
    }
  }

  public void reload() {
    // Shows a cached bitmap or queues a fetch; unlike setUrl, it keeps the current drawable until
    // then.
    loadFromCache();
  }

  @Override
  protected void onDraw(Canvas canvas) {
    // Centres the waiting image; for example, a 40x40 image in a 200x100 view is moved by 80.5 and
    // 30.5, where the added 0.5 rounds the offset.
    if (getDrawable() == null) {
      if (waitingDrawable != null) {
        Drawable d = waitingDrawable;
        int iWidth = d.getIntrinsicWidth();
        int iHeight = d.getIntrinsicHeight();
        int dx = getWidth();
        int dy = getHeight();
        canvas.save();
        canvas.translate(
            (dx - iWidth) * 0.5f + 0.5f,
            (dy - iHeight) * 0.5f + 0.5f);
        waitingDrawable.draw(canvas);
        canvas.restore();
      }
    } else {
      // A recycled bitmap is not drawn; checkBitmapState has already cleared it and asked for a
      // reload.
      if (!checkBitmapState()) {
        return;
      }
      super.onDraw(canvas);
    }
  }

  @Override
  public boolean hasOverlappingRendering() {
    // Returning false lets the framework apply alpha without first drawing into an offscreen
    // buffer.
    return false;
  }

  @Override
  public void onWindowFocusChanged(boolean hasWindowFocus) {
    super.onWindowFocusChanged(hasWindowFocus);
    // Only the check's side effect matters: a recycled bitmap is cleared and reloaded when the
    // window regains focus.
    if (hasWindowFocus) {
      if (!checkBitmapState()) {
        return;
      }
    }
  }

  /**
   * check if bitmap received iv recycled
   * If recycled, reload if necessary
   *
   * @return bitmap is valid or not
   */
  private boolean checkBitmapState() {

    Logger.debug("Debug", "=== checkBitmapStateAndInstantiateIfRecycled");

    Drawable drawable = getDrawable();
    // A drawable that is not a BitmapDrawable always counts as valid.
    if (drawable != null && drawable instanceof BitmapDrawable) {
      BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
      Bitmap bitmap = bitmapDrawable.getBitmap();
      if (bitmap == null || bitmap.isRecycled()) {
        // remove remaining used bitmap and load from cache if any
        setImageDrawable(null);

        // Without a url the image is only cleared and nothing is loaded.
        if (!Strings.isBlank(url)) {
          Logger.debug("Common", "bitmap recycled");
          loadFromCache();
        }
        return false;
      }
    }
    return true;
  }

  /**
   * Static and holding the view weakly, so a queued or running load does not keep a discarded view
   * alive.
   */
  private static class SetImageRunnable implements Runnable {
    WeakReference<CachedImageView> viewRef;
    String url;

    public SetImageRunnable(CachedImageView view, String url) {
      this.viewRef = new WeakReference<>(view);
      this.url = url;
    }

    @Override
    public void run() {
      Logger.debug("Debug", "cached image view  -===  SetImageRunnable run");
      CachedImageView view = viewRef.get();
      if (view == null) {
        return;
      }
      // Runs only if the view still wants this url; otherwise the run does nothing.
      if (Strings.equalsNullSafe(url, view.url)) {
        Bitmap cachedBitmap = BitmapCache.getInstance().getBitmap(url);
        // This run is done, so the view no longer holds it as pending.
        view.pendingRunnable = null;
        if (cachedBitmap != null) {
          if (Logger.isLoggable("Debug")) {
            Logger.debug("Debug",
                "cached image view  -===  cachedBitmap :" + cachedBitmap.getWidth() + ", "
                    + cachedBitmap.getHeight());
          }
          view.showBitmap(cachedBitmap, true);
        } else {
          ImageFetcher fetcher = ThisApplication.getImageFetcher();
          ImageFetcher.ImageCallback activeCallback = new ImageFetcher.ImageCallback() {

            @Override
            public boolean isActive() {
              CachedImageView view = viewRef.get();
              if (view == null) {
                return false;
              }
              // A newer fetch replaces the view's active callback, and this one then reports
              // itself inactive.
              return this == view.getActiveCallback();
            }

            @Override
            public void onLoaded(String url) {
              CachedImageView view = viewRef.get();
              if (view != null) {
                // Reads the cache under the runnable's url. onBitmapLoaded then shows the bitmap
                // only if the url passed to this callback matches the view's url. On a miss, the
                // view's current url is loaded again.
                Bitmap cachedBitmap = BitmapCache.getInstance().getBitmap(SetImageRunnable.this.url);
                if (cachedBitmap != null) {
                  view.onBitmapLoaded(url, cachedBitmap);
                } else {
                  view.reload();
                }
              }
            }
          };
          view.setActiveCallback(activeCallback);
          // Height falls back to width when the view has no height yet, so a 300x0 view requests
          // 300x300.
          fetcher.fetch(url, view.getWidth(), view.getHeight() > 0 ? view.getHeight() : view.getWidth(),
              activeCallback);
        }
      }

    }
  }

  /**
   * Receives each bitmap as it is shown, whether it came from the cache or from a fetch.
   */
  public interface OnShowListener {
    void onShow(Bitmap bitmap);
  }

}
