/*
 * Shows a swipeable, full-screen set of photos whose URLs and starting index arrive as intent
 * extras. The nested adapter builds one ImageLoadingView per page, and a dot indicator follows the
 * selected page. The indicator is hidden when there is only one photo. The activity also listens
 * for scale and move events from every page view and uses them to switch pager paging on and off.
 * This lets a zoomed photo be panned, and paging resumes once the photo reaches an edge or its
 * zoom is reset.
 */
package com.rensafen.mercari.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.rensafen.mercari.ui.GalleryViewPager;
import com.rensafen.mercari.ui.ImageLoadingView;
import com.rensafen.mercari.ui.ScaleImageView;
import com.rensafen.mercari.ui.ViewPagerIndicatorView;

import uk.mercariapp.mercari.R;

public class GalleryActivity extends BaseActivity implements ScaleImageView.OnScaleImageMoveListener {

  private GalleryViewPager viewPager;

  private ViewPagerIndicatorView pageIndicator;

  /**
   * onCreate reads the URLs and the start index back under the "photos" and "position" keys, so
   * any intent built elsewhere must use these same keys.
   */
  public static Intent createIntent(Context context, String[] photoUrls, int position) {
    Intent intent = new Intent(context, GalleryActivity.class);
    intent.putExtra("photos", photoUrls);
    intent.putExtra("position", position);
    return intent;
  }

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_gallery);
    viewPager = findView(R.id.gallery_pager);

    // インジケータの設定
    pageIndicator = findView(R.id.pager_indicator);
    Resources res = getResources();
    pageIndicator.setOnColor(res.getColor(R.color.gallery_view_pager_indicator_on_color));
    pageIndicator.setOffColor(res.getColor(R.color.gallery_view_pager_indicator_off_color));

    // 表示する画像を設定
    String[] photoUrls = getIntent().getStringArrayExtra("photos");
    int max = photoUrls.length;
    // With a single photo (max 1) the indicator is removed from the layout instead of showing one
    // dot. With two or more photos it gets one dot per photo.
    if (max > 1) {
      pageIndicator.setMaxPage(max);
    } else {
      pageIndicator.setVisibility(View.GONE);
    }
    pageIndicator.setRadius(getResources().getDimensionPixelSize(R.dimen.gallery_pager_indicator_radius));
    viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
      @Override public void onPageSelected(int position) {
        super.onPageSelected(position);
        updateIndicator(position);
      }
    });

    // ViewPager keeps this many pages on each side of the current one. With N photos every page is
    // at most N-1 away, so no page view is destroyed while swiping.
    viewPager.setOffscreenPageLimit(max);
    GalleryPagerAdapter adapter = new GalleryPagerAdapter(this, photoUrls);
    // The listener must be set before setAdapter, because the adapter hands it to each page view
    // as that view is created.
    adapter.setScrollControlListener(this);
    viewPager.setAdapter(adapter);
    // The start index is applied after the adapter is attached, so it refers to an existing page;
    // it falls back to 0 when the extra is missing.
    viewPager.setCurrentItem(getIntent().getIntExtra("position", 0));
  }

  private void updateIndicator(int currentPage) {
    pageIndicator.setCurrentPage(currentPage);
    // After the new page number is stored, invalidate asks the indicator to redraw its dots.
    pageIndicator.invalidate();
  }

  @Override protected void onDestroy() {
    super.onDestroy();
    // Detaching the adapter makes ViewPager call destroyItem on each live page, which clears every
    // image.
    viewPager.setAdapter(null);
  }

  /**
   * Once a zoomed photo has been dragged to its left edge, paging is turned back on so the next
   * swipe can change the page.
   */
  @Override public void onLeftEdgeReached() {
    viewPager.setCanScrollPage(true);
  }

  @Override public void onRightEdgeReached() {
    viewPager.setCanScrollPage(true);
  }

  /**
   * While a photo is being moved inside its bounds, paging is off, so the drag pans the image
   * instead of turning the page.
   */
  @Override public void onMoveWithinBounds() {
    viewPager.setCanScrollPage(false);
  }

  @Override public void onScaleReset() {
    viewPager.setCanScrollPage(true);
  }

  static class GalleryPagerAdapter extends android.support.v4.view.PagerAdapter {

    private String[] photoUrls;

    private Context context;

    private ScaleImageView.OnScaleImageMoveListener scrollControlListener;

    public GalleryPagerAdapter(Context context, String[] photoUrls) {
      this.context = context;
      this.photoUrls = photoUrls;
    }

    /**
     * Each page view is created on demand and is also returned as the page key, which
     * isViewFromObject compares with equals.
     */
    @Override public Object instantiateItem(ViewGroup container, int position) {
      ImageLoadingView imageView = new ImageLoadingView(context);
      imageView.setUrl(photoUrls[position]);
      imageView.setOnScaleImageMoveListener(scrollControlListener);
      container.addView(imageView, new ViewGroup.LayoutParams(
          ViewGroup.LayoutParams.MATCH_PARENT,
          ViewGroup.LayoutParams.MATCH_PARENT));
      return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
      // The image is cleared before the view is removed, so a destroyed page does not keep its
      // picture.
      ImageLoadingView imageView = ((ImageLoadingView) object);
      imageView.clearImage();
      container.removeView(imageView);
    }

    @Override public int getCount() {
      return photoUrls.length;
    }

    @Override public boolean isViewFromObject(View view, Object object) {
      return view.equals(object);
    }

    public void setScrollControlListener(
        ScaleImageView.OnScaleImageMoveListener scrollControlListener) {
      this.scrollControlListener = scrollControlListener;
    }
  }
}
