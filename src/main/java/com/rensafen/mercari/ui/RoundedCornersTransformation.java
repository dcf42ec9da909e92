package com.rensafen.mercari.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.support.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.nio.charset.Charset;
import java.security.MessageDigest;

/**
 * Glide transformation that rounds the corners of the image, inset by margin pixels on every side.
 */
public class RoundedCornersTransformation extends BitmapTransformation {

    /**
     * Part of the hash and the disk cache key, so these results are kept apart from other
     * transformations.
     */
    private static final String ID = "com.rensafen.mercari.ui.RoundedCornersTransformation";

    private final int radius;
    private final int margin;

    /**
     * radius is the corner radius in pixels; margin is the transparent border on each side.
     */
    public RoundedCornersTransformation(int radius, int margin) {
        this.radius = radius;
        this.margin = margin;
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth,
        int outHeight) {
        // The output keeps the source size; outWidth and outHeight are not used.
        int width = toTransform.getWidth();
        int height = toTransform.getHeight();
        // Glide's get gives cleared pixels, unlike getDirty, and the alpha flag keeps the cut
        // corners and the margin transparent.
        Bitmap result = pool.get(width, height, Bitmap.Config.ARGB_8888);
        result.setHasAlpha(true);

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setShader(new BitmapShader(toTransform, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        Canvas canvas = new Canvas(result);
        // The shader paints the image at its own pixel positions, and the round rect masks it; for
        // example, a 100 by 100 image with margin 4 keeps the area 4 to 96 in both directions.
        canvas.drawRoundRect(new RectF(margin, margin, width - margin, height - margin), radius, radius,
            paint);
        return result;
    }

    /**
     * Glide matches cached results by equals and hashCode, so both fields take part in each.
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof RoundedCornersTransformation
            && ((RoundedCornersTransformation) o).radius == radius
            && ((RoundedCornersTransformation) o).margin == margin;
    }

    @Override
    public int hashCode() {
        // For example, radius 8 and margin 2 add 8020; different pairs can share a hash, and
        // equals still tells them apart.
        return ID.hashCode() + radius * 1000 + margin * 10;
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        // The comma keeps pairs such as radius 1, margin 12 and radius 11, margin 2 from producing
        // the same key text.
        messageDigest.update((ID + radius + "," + margin).getBytes(Charset.forName("UTF-8")));
    }
}
