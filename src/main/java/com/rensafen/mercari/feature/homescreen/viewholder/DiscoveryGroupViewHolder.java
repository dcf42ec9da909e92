/*
 * Feed row holding a horizontally paged carousel of collections. The constructor sizes the row and
 * its ViewPager once, from the screen size and orientation, and attaches a CollectionPagerAdapter
 * and a page listener. bind only swaps the adapter's items. Each page selection sends a
 * collection_impression log through Puree with the 1-based position, the collection message and
 * its ids.
 */
package com.rensafen.mercari.feature.homescreen.viewholder;

import android.content.Context;
import android.content.res.Configuration;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cookpad.puree.Puree;
import com.rensafen.mercari.feature.homescreen.collection.CollectionData;
import com.rensafen.mercari.feature.homescreen.collection.CollectionPagerAdapter;
import com.rensafen.mercari.feature.homescreen.model.FeedList;
import com.rensafen.mercari.log.LogEvent;
import com.rensafen.mercari.ui.GlideRequestManager;
import com.rensafen.mercari.util.DisplayUtils;
import com.rensafen.mercari.util.JsonUtils;

import org.json.JSONObject;

import uk.mercariapp.mercari.R;

public class DiscoveryGroupViewHolder extends RecyclerView.ViewHolder {
    private CollectionPagerAdapter pagerAdapter;

    public static DiscoveryGroupViewHolder create(ViewGroup parent, GlideRequestManager requestManager) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_discovery_group, parent, false);
        return new DiscoveryGroupViewHolder(itemView, requestManager);
    }

    private DiscoveryGroupViewHolder(final View itemView, GlideRequestManager requestManager) {
        super(itemView);

        Context context = itemView.getContext();
        int space = context.getResources().getDimensionPixelSize(R.dimen.home_image_space);

        // Span the full grid width, cancelling out the grid's side spacing
        ViewGroup.LayoutParams lpBase = itemView.getLayoutParams();
        // Under another layout manager the row keeps its inflated margins and span; in a staggered
        // grid setFullSpan makes it cover every column.
        if (lpBase instanceof StaggeredGridLayoutManager.LayoutParams) {
            StaggeredGridLayoutManager.LayoutParams lp = (StaggeredGridLayoutManager.LayoutParams) lpBase;
            lp.setMargins(-1 * space, lp.topMargin, -1 * space, lp.bottomMargin);
            lp.setFullSpan(true);
        }

        pagerAdapter = new CollectionPagerAdapter(requestManager);
        ViewPager viewPager = (ViewPager)itemView.findViewById(R.id.viewpager);
        viewPager.setAdapter(pagerAdapter);
        // Not clipping to padding lets neighbouring pages draw inside the padding, so their edges
        // show beside the current page.
        viewPager.setClipToPadding(false);
        int sideSpace = context.getResources().getDimensionPixelSize(R.dimen.search_result_space);
        // For example, a sideSpace of 24 px gives a 36 px padding.
        int padding = (int)(1.5f * sideSpace);
        int width;

        // In portrait, a 1080 px wide screen with sideSpace 24 gives a width of 1080 - 96 = 984,
        // and both sides get 36. Landscape bases the width on the screen height instead and puts
        // the leftover width into the right padding: with a height of 1080 and a width of 1920,
        // the width is 984 and the right padding is 1920 - 984 = 936.
        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            width = DisplayUtils.getScreenHeight(context) - sideSpace * 4;
            viewPager.setPadding(padding, 0, DisplayUtils.getScreenWidth(context) - width, 0);
        } else {
            width = DisplayUtils.getScreenWidth(context) - sideSpace * 4;
            viewPager.setPadding(padding, 0, padding, 0);
        }
        // Pages use a 16:9 aspect ratio
        int height = (int)(width / 16f * 9f);
        viewPager.getLayoutParams().height = height;
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // getItem indexes the adapter's current list, so the listener relies on the
                // position lying within it.
                CollectionData data = pagerAdapter.getItem(position);
                JSONObject prop = new JSONObject();
                // display_order is 1-based: the first page logs 1.
                JsonUtils.putOpt(prop, "display_order", position + 1);
                JsonUtils.putOpt(prop, "collection_name", data.message);
                JsonUtils.putOpt(prop, "collection_id", data.ids);
                Puree.send(LogEvent.newBuilder("collection", "collection_impression")
                        .setProp(prop.toString())
                        .send());
            }
        });
    }

    public void bind(FeedList item) {
        pagerAdapter.setItems(item.items);
    }
}
