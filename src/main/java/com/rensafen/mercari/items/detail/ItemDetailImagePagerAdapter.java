/*
 * Pages through item images by creating an ItemDetailImageFragment for each URL, using the layout
 * set by setImageResource. The page count is the length of the URL array.
 */
package com.rensafen.mercari.items.detail;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

/**
 * fragment collection adapter with image layout inflation.
 */

public class ItemDetailImagePagerAdapter extends FragmentStatePagerAdapter {
  private String[] imageUrls;
  private int imageResource;

  public ItemDetailImagePagerAdapter(FragmentManager fm, String[] imageUrls) {
    super(fm);
    this.imageUrls = imageUrls;
  }

  @Override public Fragment getItem(int pos) {
    return ItemDetailImageFragment.newInstance(imageUrls, pos, imageResource);
  }

  @Override public int getCount() {
    return imageUrls.length;
  }

  /**
   * This affects only fragments created after the call. The default of 0 makes each page use the
   * fragment's default layout.
   */
  public void setImageResource(int imageResource) {this.imageResource = imageResource;}
}
