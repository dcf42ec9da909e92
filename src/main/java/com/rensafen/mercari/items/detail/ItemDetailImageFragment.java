/*
 * Shows one image, chosen from a URL array, as a page of the item detail image pager, and opens a
 * full gallery at that image when it is tapped. newInstance packs the URLs, the position and an
 * optional layout into the arguments. onCreateView reads these back, or reads the saved state
 * after recreation, then inflates the layout and loads the image. onSaveInstanceState writes the
 * same keys, so the next onCreateView can restore them.
 */
package com.rensafen.mercari.items.detail;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.content.res.AppCompatResources;
import android.support.v7.widget.AppCompatImageView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.request.RequestOptions;
import com.rensafen.mercari.activity.GalleryActivity;
import com.rensafen.mercari.ui.CachedImageView;
import com.rensafen.mercari.ui.GlideManagers;

import uk.mercariapp.mercari.R;

public class ItemDetailImageFragment extends Fragment {

  private String[] imageUrls;
  private int imagePosition;

  /**
   * A layoutResId of zero or less stores no "image_resource" key, so onCreateView falls back to
   * the default layout. The adapter passes 0 when setImageResource was never called.
   */
  static ItemDetailImageFragment newInstance(String[] imageUrls, int position, int layoutResId) {
    ItemDetailImageFragment fragment = new ItemDetailImageFragment();
    Bundle args = new Bundle();
    args.putStringArray("image_urls", imageUrls);
    args.putInt("image_position", position);
    if (layoutResId > 0) {
      args.putInt("image_resource", layoutResId);
    }
    fragment.setArguments(args);
    return fragment;
  }

  @Override public View onCreateView(LayoutInflater inflater, ViewGroup container,
      android.os.Bundle savedInstanceState) {

    // When the key is missing this yields the default layout, as happens when newInstance got a
    // non-positive id.
    final int imageResId =
        getArguments().getInt("image_resource", R.layout.fragment_item_detail_image);
    View rootView = inflater.inflate(imageResId, null, false);

    // After recreation the saved state is used instead of the arguments, because
    // onSaveInstanceState stores both values under the same keys.
    if (savedInstanceState == null) {
      imageUrls = getArguments().getStringArray("image_urls");
      imagePosition = getArguments().getInt("image_position");
    } else {
      imageUrls = savedInstanceState.getStringArray("image_urls");
      imagePosition = savedInstanceState.getInt("image_position");
    }

    // Each layout used here must contain a view with id image that is an AppCompatImageView,
    // because it is cast and given the click listener.
    AppCompatImageView imageView = (AppCompatImageView) rootView.findViewById(R.id.image);
    imageView.setOnClickListener(ItemDetailImageFragment.this::onImageClick);

    // imagePosition must be a valid index into imageUrls. A CachedImageView loads the URL itself,
    // while any other image view goes through Glide with the large placeholder shown until the
    // image arrives.
    if (imageView instanceof CachedImageView) {
      ((CachedImageView) imageView).setUrl(imageUrls[imagePosition]);
    } else {
      GlideManagers.with(this)
                   .load(imageUrls[imagePosition])
                   .apply(new RequestOptions().placeholder(
                           AppCompatResources.getDrawable(imageView.getContext(),
                                   R.drawable.ic_placeholder_large))
                   )
                   .into(imageView);
    }

    return rootView;
  }

  @Override public void onSaveInstanceState(android.os.Bundle outState) {
    super.onSaveInstanceState(outState);
    outState.putStringArray("image_urls", imageUrls);
    outState.putInt("image_position", imagePosition);
  }

  private void onImageClick(View imageView) {
    openGallery();
  }

  private void openGallery() {
    // The gallery opens on the same URL list at this page's position.
    Intent intent = GalleryActivity.createIntent(getActivity(), imageUrls, imagePosition);
    startActivity(intent);
  }
}
