/*
 * Banner version of CachedImageView. When it is asked to draw with no drawable, or with a missing
 * or recycled bitmap, it draws nothing and sets its url again to restart loading. A hasFixedUrl
 * flag is raised in setUrl and lowered in setImageDrawable, and loadFromCache skips the reload
 * while the flag is set. reload here clears the url and hides the view instead of loading again.
 */
package com.rensafen.mercari.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.rensafen.mercari.util.Strings;

/**
 * imageView to display banner image. When the drawable is empty
 * or its bitmap is recycled, the url is set again to reload the image.
 */
public class BannerImageView extends CachedImageView {

  private boolean hasFixedUrl;

  public BannerImageView(Context context) {
    super(context);
  }

  public BannerImageView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  @Override
  public void onDraw(Canvas canvas) {
    Drawable d = getDrawable();
    if (d == null) {
      loadFromCache();
      return;
    }

    if (d instanceof BitmapDrawable) {
      Bitmap bitmap = ((BitmapDrawable) d).getBitmap();
      if (bitmap == null || bitmap.isRecycled()) {
        // Clears the dead drawable first so the next draw does not reach it again.
        setImageDrawable(null);
        loadFromCache();
        return;
      }
    }
    super.onDraw(canvas);
  }

  private void loadFromCache() {
    if (Strings.isBlank(getUrl()) || hasFixedUrl) {
      return;
    }

    setUrl(getUrl());
  }

  @Override
  public void setUrl(String url) {
    hasFixedUrl = true;
    super.setUrl(url);
  }

  @Override
  public void setImageDrawable(Drawable drawable) {
    hasFixedUrl = false;
    super.setImageDrawable(drawable);
  }

  @Override
  public void reload() {
    setUrl(null);
    setVisibility(View.GONE);
  }
}
