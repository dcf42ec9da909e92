/*
 * Shows two horizontal item carousels, saved items and recently viewed, behind a two-button
 * segmented control that flips a ViewSwitcher between them. The chosen tab is stored in
 * preferences on each click and restored in the constructor, with recently viewed as the default.
 * Callers fill each carousel through its setter, which refills the list its adapter was built on
 * and notifies the adapter. Scrolling either carousel posts idle and dragging events on the
 * EventBus and logs the start of a drag. Each click on a tab logs which tab was picked.
 */
package com.rensafen.mercari.mvvm.timeline.views;

import android.content.Context;
import android.databinding.DataBindingUtil;
import android.graphics.Typeface;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import co.ceryle.segmentedbutton.SegmentedButtonGroup;

import com.cookpad.puree.Puree;
import com.rensafen.mercari.ThisApplication;
import com.rensafen.mercari.binding.SavedItemsTabsBinding;
import com.rensafen.mercari.log.LogEvent;
import com.rensafen.mercari.models.Item;
import com.rensafen.mercari.models.banner.SellersCarousel;
import com.rensafen.mercari.draft.PreferenceStore;
import com.rensafen.mercari.util.DisplayUtils;
import com.rensafen.mercari.util.JsonUtils;
import com.rensafen.mercari.util.Strings;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

import uk.mercariapp.mercari.R;

/**
 * View representing the recently viewed and saved items section of the timeline, with tabs to switch
 * between the two lists.
 */
@Deprecated
public class SavedAndViewedTabView extends LinearLayout implements SegmentedButtonGroup.OnClickedButtonListener {

    /**
     * Preference key holding the last tab position: 0 for saved items and 1 for recently viewed.
     */
    private static final String PREF_SAVED_AND_VIEWED_POSITION = "pref_saved_and_viewed_position";

    public SavedAndViewedTabView(Context context) {
        this(context, null);
    }

    public SavedAndViewedTabView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SavedAndViewedTabView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Injection must come first, because it fills preferences, which is read a few lines
        // below.
        ThisApplication.from(context).getAppComponent().inject(this);

        // The adapters are built on the savedItems and recentlyViewedItems instances, which the
        // field initializers have already created; the setters refill these same lists rather than
        // replacing them.
        savedItemsAdapter = new ItemCarouselAdapter(Type.SAVED_ITEMS, savedItems);
        recentlyViewedAdapter = new ItemCarouselAdapter(Type.RECENTLY_VIEWED, recentlyViewedItems);

        int width = DisplayUtils.getScreenWidth(context);
        setLayoutParams(new LayoutParams(width, LayoutParams.WRAP_CONTENT));
        setOrientation(LinearLayout.VERTICAL);

        binding = DataBindingUtil.inflate(LayoutInflater.from(context), R.layout.view_saved_and_viewed_tab, this, true);

        // The default of 1 opens on recently viewed; the switcher starts on its first child, so
        // showNext moves it to the second, and the button is moved without animation.
        int selectedPosition = preferences.getInt(PREF_SAVED_AND_VIEWED_POSITION, 1);
        if (selectedPosition == 1) {
            binding.segmentedButtonGroup.setPosition(1, false);
            binding.viewSwitcher.showNext();
        }
        binding.segmentedButtonGroup.setOnClickedButtonListener(this);

        binding.buttonSavedItems.setTypeface(Typeface.DEFAULT_BOLD);
        binding.buttonRecentlyViewed.setTypeface(Typeface.DEFAULT_BOLD);

        binding.carouselSavedItems.setAdapter(savedItemsAdapter);
        binding.carouselSavedItems.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        // Only the start of a drag is logged; the idle and dragging states are also posted on the
        // EventBus as non-sticky events.
        binding.carouselSavedItems.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                switch (newState) {
                    case RecyclerView.SCROLL_STATE_IDLE:
                        EventBus.getDefault().post(SellersCarousel.ScrollStateEvent.IDLE);
                        break;
                    case RecyclerView.SCROLL_STATE_DRAGGING:
                        EventBus.getDefault().post(SellersCarousel.ScrollStateEvent.DRAGGING);
                        logCarouselScroll("saved_items");
                }
            }
        });

        binding.carouselRecentlyViewed.setAdapter(recentlyViewedAdapter);
        binding.carouselRecentlyViewed.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        binding.carouselRecentlyViewed.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                switch (newState) {
                    case RecyclerView.SCROLL_STATE_IDLE:
                        EventBus.getDefault().post(SellersCarousel.ScrollStateEvent.IDLE);
                        break;
                    case RecyclerView.SCROLL_STATE_DRAGGING:
                        EventBus.getDefault().post(SellersCarousel.ScrollStateEvent.DRAGGING);
                        logCarouselScroll("recently_viewed");
                }
            }
        });

        // Tab switches cross-fade between the two carousels.
        binding.viewSwitcher.setInAnimation(context, android.R.anim.fade_in);
        binding.viewSwitcher.setOutAnimation(context, android.R.anim.fade_out);
    }

    /**
     * Assigned by the injection in the constructor, not here.
     */
    PreferenceStore preferences;
    List<Item> savedItems = new ArrayList<>();
    List<Item> recentlyViewedItems = new ArrayList<>();
    SavedItemsTabsBinding binding;

    ItemCarouselAdapter savedItemsAdapter;
    ItemCarouselAdapter recentlyViewedAdapter;

    /**
     * Refills the same list the adapter reads, then swaps the carousel for its empty-state view
     * when no items are saved.
     */
    public void setSavedItems(List<Item> items) {
        savedItems.clear();
        savedItems.addAll(items);
        savedItemsAdapter.notifyDataSetChanged();

        if (items.isEmpty()) {
            binding.carouselSavedItems.setVisibility(GONE);
            binding.emptySavedItems.setVisibility(VISIBLE);
        } else {
            binding.carouselSavedItems.setVisibility(VISIBLE);
            binding.emptySavedItems.setVisibility(GONE);
        }
    }

    /**
     * Refills the adapter's list without toggling any empty-state view.
     */
    public void setRecentlyViewedItems(List<Item> items) {
        recentlyViewedItems.clear();
        recentlyViewedItems.addAll(items);
        recentlyViewedAdapter.notifyDataSetChanged();
    }

    /**
     * Identifies which carousel an adapter or a TabTypeEvent refers to.
     */
    public enum Type {
        SAVED_ITEMS, RECENTLY_VIEWED
    }

    @Override
    public void onClickedButton(int position) {
        // Positions other than 0 and 1 leave this null and the switcher unchanged.
        String timelineModuleId = null;
        // Position 0 shows the first child (saved items) and 1 the second (recently viewed).
        switch (position) {
            case 0:
                timelineModuleId = "saved_items";
                binding.viewSwitcher.setDisplayedChild(0);
                break;
            case 1:
                timelineModuleId = "recently_viewed";
                binding.viewSwitcher.setDisplayedChild(1);
                break;
        }

        if (!Strings.isBlank(timelineModuleId)) {
            JSONObject params = new JSONObject();
            JsonUtils.putOpt(params, "timeline_module_id", timelineModuleId);
            Puree.send(LogEvent.newBuilder("timeline", "timeline_viewed_tab_tap")
                    .extra(params.toString()).send());
        }

        // Saved on every click, so the constructor reopens this tab next time; only a stored 1
        // changes the starting tab.
        preferences.putInt(PREF_SAVED_AND_VIEWED_POSITION, position);
    }

    /**
     * Logs the start of a drag with the carousel's id, saved_items or recently_viewed.
     */
    private void logCarouselScroll(String carouselId) {
        JSONObject params = new JSONObject();
        JsonUtils.putOpt(params, "timeline_carousel_id", carouselId);
        Puree.send(LogEvent.newBuilder("timeline", "timeline_carousel_scroll_start")
                .extra(params.toString()).send());
    }
}
