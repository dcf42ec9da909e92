package com.rensafen.mercari.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

/**
 * CachedImageView for user icons: whatever image it is given is drawn as a circle, unless
 * {@link #setOval(boolean)} turned that off.
 */
public class RoundedImageView extends CachedImageView {

    private boolean oval = true;

    public RoundedImageView(Context context) {
        super(context);
    }

    public RoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOval(oval);
    }

    public RoundedImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setOval(oval);
    }

    /** Loads the image at url; forced is handed on as {@link #setUrlForced(String, boolean)} takes it. */
    public void setImageUrl(String url, boolean forced) {
        setUrlForced(url, forced);
    }

    public void loadImage(String url, boolean forced) {
        setUrlForced(url, forced);
    }

    /** False shows the image uncut; applies to the image shown now and to those loaded later. */
    public void setOval(boolean oval) {
        this.oval = oval;
        if (getDrawable() instanceof RoundedBitmapDrawable) {
            ((RoundedBitmapDrawable) getDrawable()).setCircle(oval);
            invalidate();
        }
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        Drawable rounded = RoundedBitmapDrawable.wrap(drawable);
        if (rounded instanceof RoundedBitmapDrawable) {
            ((RoundedBitmapDrawable) rounded).setCircle(oval).setScaleType(getScaleType());
        }
        super.setImageDrawable(rounded);
    }
}
