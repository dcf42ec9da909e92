/*
 * Supplies one onboarding page per PageEnum entry to a ViewPager, each with an image, title and
 * subtitle. Pages that define a blur drawable get their blur image set but hidden, and their
 * layout is remembered by position. animateBlur later fades in that page's blur view and blur
 * image. The page layout itself serves as the ViewPager's key object.
 */
package com.rensafen.mercari.adapter;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.rensafen.mercari.activity.IntroOnBoardingActivity;

import uk.mercariapp.mercari.R;

public class OnBoardingPagerAdapter extends PagerAdapter {

    private IntroOnBoardingActivity.PageEnum[] pages;

    /**
     * Layouts of pages that have a blur drawable, keyed by page position; only these can be
     * animated by animateBlur.
     */
    private SparseArray<ViewGroup> pageViews = new SparseArray<>();

    public OnBoardingPagerAdapter(IntroOnBoardingActivity.PageEnum[] pages) {
        this.pages = pages;
    }

    @Override
    public Object instantiateItem(ViewGroup collection, int position) {
        Context context = collection.getContext();

        final IntroOnBoardingActivity.PageEnum page = pages[position];

        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated with attachToRoot false and added to the container below, since PagerAdapter
        // leaves adding the page to instantiateItem.
        ViewGroup layout = (ViewGroup) inflater.inflate(R.layout.row_on_boarding, collection, false);

        ImageView contentImage = (ImageView) layout.findViewById(R.id.content_image);
        contentImage.setImageDrawable(ContextCompat.getDrawable(context, page.drawableRes));

        TextView contentTitle = (TextView) layout.findViewById(R.id.content_title);
        contentTitle.setText(page.titleRes);

        TextView contentSubTitle = (TextView) layout.findViewById(R.id.content_sub_title);
        contentSubTitle.setText(page.subTitleRes);

        // A blurRes of 0 means the page has no blur, so it is neither prepared nor stored.
        if (page.blurRes != 0) {
            ImageView blurImage = (ImageView) layout.findViewById(R.id.blur_image);
            blurImage.setVisibility(View.GONE);
            blurImage.setImageDrawable(ContextCompat.getDrawable(context, page.blurRes));

            pageViews.append(position, layout);
        }

        collection.addView(layout);

        // Returning the layout as the key lets isViewFromObject compare by identity and lets
        // destroyItem remove it directly.
        return layout;
    }

    @Override
    public int getCount() {
        return pages.length;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    public void animateBlur(int position) {
        ViewGroup pageLayout = pageViews.get(position);
        // A position that has no blur, or was never instantiated, finds no layout, so nothing
        // animates.
        if (pageLayout != null) {
            final View blur = pageLayout.findViewById(R.id.blur);

            blur.setVisibility(View.VISIBLE);
            blur.setAlpha(0);
            // The blur view fades in over 600 ms after a 1000 ms delay, and the end listener pins
            // alpha at 1.
            blur.animate().alpha(1).setDuration(600).setStartDelay(1000).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    blur.setAlpha(1.0f);
                }
            }).start();

            final View blurImage = pageLayout.findViewById(R.id.blur_image);
            blurImage.setVisibility(View.VISIBLE);
            blurImage.setAlpha(0);
            // The blur image follows 200 ms later, fading in over 600 ms after a 1200 ms delay.
            blurImage.animate().alpha(1).setDuration(600).setStartDelay(1200).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    blurImage.setAlpha(1.0f);
                }
            }).start();
        }
    }
}
