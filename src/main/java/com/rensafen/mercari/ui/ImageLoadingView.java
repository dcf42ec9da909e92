/*
 * Stacks a full-size ScaleImageView under a centered 100 dp indeterminate progress bar on a black
 * background. setUrl hands loading to the image view, and its show callback, fired with the
 * displayed bitmap, is what hides the spinner.
 */
package com.rensafen.mercari.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.rensafen.mercari.util.DisplayUtils;

import uk.mercariapp.mercari.R;

public class ImageLoadingView extends RelativeLayout {

    private ScaleImageView imageView;
    private ProgressBar progressBar;
    /**
     * Computed once when the class loads and shared by all instances.
     */
    private static final int progressSize = DisplayUtils.dpToPx(100);

    public ImageLoadingView(Context context) {
        this(context, null, 0);
    }

    public ImageLoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    void initViews() {
        imageView = new ScaleImageView(getContext());
        progressBar = new ProgressBar(getContext(), null, android.R.attr.progressBarStyleLarge);
        progressBar.setIndeterminate(true);
        progressBar.setVisibility(VISIBLE);

        imageView.setBackgroundResource(R.color.black_background);
        imageView.setOnShowListener(new CachedImageView.OnShowListener() {
            @Override
            public void onShow(Bitmap bitmap) {
                progressBar.setVisibility(GONE);
            }
        });
        LayoutParams params = new LayoutParams(progressSize, progressSize);
        params.addRule(CENTER_IN_PARENT);
        // The image is added before the progress bar, so the bar is drawn on top of it.
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setBackgroundResource(R.color.black_background);
        addView(progressBar, params);
    }

    public void setUrl(String url) {
        imageView.setUrl(url);
    }

    public void setOnScaleImageMoveListener(ScaleImageView.OnScaleImageMoveListener l) {
        imageView.setOnScaleImageMoveListener(l);
    }

    public void clearImage() {
        // Only removes the drawable; the progress bar keeps whatever visibility it had.
        imageView.setImageDrawable(null);
    }
}
