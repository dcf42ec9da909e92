/*
 * Shows an image decoded from a file path, scaled to a required size that defaults to the exhibit
 * photo dimension. loadImage records the path and decodes at once; onDraw decodes again whenever
 * the held bitmap is missing or recycled, so the stored path is what lets the bitmap be rebuilt.
 */
package com.rensafen.mercari.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;

import com.rensafen.mercari.util.BitmapUtils;
import com.rensafen.mercari.util.Strings;

import java.io.File;

import uk.mercariapp.mercari.R;

public class FileCachedImageView extends CachedImageView {

    private String filePath;
    private int requiredSize;

    public FileCachedImageView(Context context) {
        super(context);
        loadFromCache();
    }

    public FileCachedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadFromCache();
    }

    private void loadFromCache() {
        setRequiredSizeResource(R.dimen.exhibit_photo_size);
    }

    private boolean fileExists(String filePath) {
        return new File(filePath).exists();
    }

    public boolean loadImage(String filePath) {
        // A missing file leaves the previous path and bitmap untouched and reports false.
        if (!fileExists(filePath)) {
            return false;
        }
        this.filePath = filePath;
        checkBitmapState();
        return true;
    }

    public void setRequiredSizeResource(int resourceId) {
        requiredSize = getResources().getDimensionPixelSize(resourceId);
    }

    public void setRequiredSize(int requiredSize) {
        // Only affects the next decode; the current bitmap keeps its size.
        this.requiredSize = requiredSize;
    }

    private void checkBitmapState() {
        super.setImageBitmap(BitmapUtils.decodeFileScaled(getContext(), filePath, requiredSize, requiredSize));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Bitmap bm = getBitmap();
        if (bm == null || bm.isRecycled()) {
            if (!Strings.isBlank(filePath)) {
                // Re-decodes instead of drawing this pass; setting the new bitmap makes the view
                // draw again.
                checkBitmapState();
            } else {
                super.onDraw(canvas);
            }
        } else {
            super.onDraw(canvas);
        }
    }
}
