/*
 * Shows a menu banner's text and image, and opens the banner's target when the image is tapped.
 * When the loader picks a banner, the image is loaded after layout so the view's size is known. A
 * bitmap already in BitmapCache is shown scaled to the view width. Otherwise a fetch starts at the
 * view size and a scaled loading placeholder is shown until onLoaded retries the cache.
 * cachedBitmap keeps that scaled placeholder so it is built once and recycled in release.
 */
package com.rensafen.mercari.ui;

import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Build;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import com.rensafen.mercari.ThisApplication;
import com.rensafen.mercari.lang.BitmapCache;
import com.rensafen.mercari.lang.ErrorReporter;
import com.rensafen.mercari.lang.ImageFetcher;
import com.rensafen.mercari.models.BannerItem;
import com.rensafen.mercari.sizefilter.BannerLoader;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import uk.mercariapp.mercari.R;

@Deprecated
public class MenuBannerHolder implements View.OnClickListener,
        BannerLoader.BannerListener, ImageFetcher.ImageCallback {

    private ImageView bannerImage;
    private TextView bannerText;

    /**
     * Scaled placeholder; it is set only when scaling produced a new bitmap, so release never
     * recycles the decoded resource itself.
     */
    private Bitmap cachedBitmap;

    public MenuBannerHolder(View root) {
        bannerText = (TextView) root.findViewById(R.id.banner_text);
        bannerImage = (ImageView) root.findViewById(R.id.menu_banner_image);
    }

    @Override
    public void onBannerSelected(BannerItem banner) {
        bannerText.setVisibility(View.VISIBLE);
        bannerImage.setVisibility(View.VISIBLE);

        bannerText.setText(banner.text);
        // The banner is stored as the view's tag so onClick can read its intent.
        bannerImage.setTag(banner);
        bannerImage.setOnClickListener(this);

        loadImage(banner.imageUrl);
    }

    @Override
    public void onNoBanners() {
        bannerText.setVisibility(View.GONE);
        bannerImage.setVisibility(View.GONE);
    }

    public void release() {
        // After release the holder can still load again: cachedBitmap is null, so the next
        // placeholder is decoded afresh.
        if (cachedBitmap != null && !cachedBitmap.isRecycled()) {
            cachedBitmap.recycle();
            cachedBitmap = null;
        }
        if (bannerImage != null) {
            bannerImage.setImageDrawable(null);
        }
    }

    public void loadImage(String imageUrl) {
        final String url = imageUrl;
        // The listener waits for a layout pass because before one the view's width and height,
        // which go to the fetcher and to scaleToWidth, are zero.
        final ViewTreeObserver observer = bannerImage.getViewTreeObserver();
        observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (tryLoadCached(url)) {
                    // Every path removes the listener so each loadImage call loads at most once.
                    removeLayoutListener(observer, this);
                    return;
                }

                int width = bannerImage.getWidth();
                int height = bannerImage.getHeight();
                ThisApplication.getImageFetcher().fetch(url, width, height, MenuBannerHolder.this);

                Bitmap loadingBitmap;
                if (cachedBitmap == null) {
                    Resources res = ThisApplication.getInstance().getResources();
                    loadingBitmap = BitmapFactory.decodeResource(res, R.drawable.banner_loading);
                    Bitmap newBitmap = scaleToWidth(loadingBitmap);
                    if (!(loadingBitmap.equals(newBitmap))) {
                        cachedBitmap = newBitmap;
                    }
                    loadingBitmap = newBitmap;
                } else {
                    loadingBitmap = cachedBitmap;
                }

                bannerImage.setImageBitmap(loadingBitmap);
                removeLayoutListener(observer, this);
            }
        });
    }

    @Override
    public void onLoaded(String url) {
        // The callback only signals that the url is ready; the bitmap itself is read back from
        // BitmapCache.
        tryLoadCached(url);
    }

    @Override
    public boolean isActive() {
        // Reports active for as long as the image view reference is set.
        return bannerImage != null;
    }

    @Override
    public void onClick(View v) {
        BannerItem banner = (BannerItem) v.getTag();
        ThisApplication.getInstance().openUrlOrActivity(banner.intent);
    }

    boolean tryLoadCached(String path) {
        Bitmap pic = BitmapCache.getInstance().getBitmap(path);
        if (bannerImage != null && pic != null) {
            Bitmap newBitmap = scaleToWidth(pic);
            // When scaling handed back the cached bitmap itself, a mutable copy is shown so the
            // view does not hold the instance the cache owns.
            if (pic.equals(newBitmap)) {
                Bitmap cache = pic.copy(pic.getConfig(), true);
                bannerImage.setImageBitmap(cache);
            } else {
                bannerImage.setImageBitmap(newBitmap);
            }
            return true;
        }
        return false;
    }


    private Bitmap scaleToWidth(Bitmap originalBitmap) {
        int width = originalBitmap.getWidth();
        int height = originalBitmap.getHeight();

        float targetWidth = bannerImage.getWidth();
        // Both axes use the same ratio, which keeps the aspect. Example: a 360 x 120 image in a
        // view 720 px wide gives ratio 2 and a 720 x 240 bitmap.
        float ratio = targetWidth/width;
        Matrix matrix = new Matrix();
        matrix.setScale(ratio, ratio);
        try {
            return Bitmap.createBitmap(originalBitmap, 0, 0, width, height, matrix, true);
        } catch (Throwable t) {
            ByteArrayOutputStream ostream = new ByteArrayOutputStream();
            PrintStream pstream = new PrintStream(ostream);
            t.printStackTrace(pstream);
            ErrorReporter.reportError(ostream.toString());

        }

        return originalBitmap;
    }

    @SuppressLint("NewApi")
    private void removeLayoutListener(ViewTreeObserver observer, ViewTreeObserver.OnGlobalLayoutListener listener) {
        // API 16 renamed the removal method; older releases only have
        // removeGlobalOnLayoutListener.
        if (Build.VERSION.SDK_INT >= 16) {
            observer.removeOnGlobalLayoutListener(listener);
        } else {
            observer.removeGlobalOnLayoutListener(listener);
        }
    }
}
