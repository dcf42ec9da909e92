/*
 * Compound view that shows related items in a grid and forwards row taps. Its view model is
 * injected from the application component during construction; it loads items and handles likes.
 * The view observes the model's three subjects on the main thread and refreshes the whole adapter,
 * a single row, or its own visibility. The host must call subscribe or refresh before loadItems,
 * because the subjects do not replay earlier values, and must call release when done.
 */
package com.rensafen.mercari.feature.relateditem;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.cookpad.puree.Puree;
import com.rensafen.mercari.ThisApplication;
import com.rensafen.mercari.items.detail.ItemDetailIntents;
import com.rensafen.mercari.log.LogEvent;
import com.rensafen.mercari.models.ItemDetailAnalyticsData;
import com.rensafen.mercari.util.JsonUtils;
import com.rensafen.mercari.util.ViewUtils;

import org.json.JSONObject;

import rx.android.schedulers.AndroidSchedulers;
import rx.subscriptions.CompositeSubscription;

import uk.mercariapp.mercari.R;

public class RelatedItemView extends LinearLayout implements RelatedItemListener {

    /**
     * Package-private so RelatedItemViewInjector can set it; it must be set by the inject call
     * before init reads viewModel.items.
     */
    RelatedItemViewModel viewModel;

    private RecyclerView recyclerView;
    private CompositeSubscription subscriptions = new CompositeSubscription();

    public RelatedItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RelatedItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        ThisApplication app = ThisApplication.from(getContext());
        // Injection must come first because the adapter below is built on viewModel.items.
        app.getAppComponent().inject(this);

        inflate(getContext(), R.layout.inc_related_item_view, this);
        recyclerView = (RecyclerView) findViewById(R.id.related_items_view);
        RelatedItemAdapter adapter = new RelatedItemAdapter(viewModel.items, this);
        recyclerView.setAdapter(adapter);

        // Grid layout manager to display two columns.
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        int spacing = getResources().getDimensionPixelSize(R.dimen.home_image_space);
        recyclerView.addItemDecoration(new ItemSpacingDecoration(spacing));
    }

    public void refresh() {
        subscribe();
    }

    public void subscribe() {
        // Each subject is observed on the main thread because adapter notifications and visibility
        // changes touch views.
        subscriptions.add(viewModel.itemsLoaded
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onItemsUpdated));
        subscriptions.add(viewModel.changedPosition
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::notifyItemChanged));
        subscriptions.add(viewModel.hasItems
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::setProgressVisible));
    }

    private void onItemsUpdated(Boolean itemsLoaded) {
        notifyDataChanged();
    }

    private void setProgressVisible(Boolean hasItems) {
        // This toggles the whole related-items view, not a progress indicator. It is true only
        // when a load produced at least one item, and false after an empty result or an error.
        ViewUtils.setVisible(this, hasItems);
    }

    public void release() {
        // Clearing the view model cancels the load and any like requests in flight, and clearing
        // the local set stops UI updates. CompositeSubscription.clear leaves both sets reusable,
        // so subscribe can be called again.
        viewModel.clear();
        subscriptions.clear();
    }

    public void loadItems(String itemId) {
        viewModel.load(itemId);
    }

    private void notifyDataChanged() {
        recyclerView.getAdapter().notifyDataSetChanged();
    }

    private void notifyItemChanged(int position) {
        recyclerView.getAdapter().notifyItemChanged(position);
    }

    @Override
    public void onItemClick(RelatedItem item) {
        JSONObject logData = new JSONObject();
        JsonUtils.putOpt(logData, "item_id", item.itemId);
        Puree.send(LogEvent.newBuilder("item", "item_similar_items_tap")
                .properties(logData.toString())
                .send());

        ItemDetailAnalyticsData analyticsData = ItemDetailAnalyticsData.newBuilder()
                .setSource("similar_on_item")
                .build();
        // The detail intent arrives through an Observable. Launching it casts the context to
        // Activity, so this view must live in an Activity context.
        ItemDetailIntents
                .getItemDetailIntent(getContext(), item.itemId, item.name, analyticsData)
                .subscribe(this::launchIntent);
    }

    private void launchIntent(Intent intent) {
        ((Activity) getContext()).startActivity(intent);
    }

    @Override
    public void onLikeClick(RelatedItem item, int position) {
        // When the signup dialog call returns true, the like is skipped entirely and nothing is
        // logged.
        boolean shouldNotRun = ThisApplication.from(getContext())
                .showSignupDialogWithMessage(false, R.string.notification_to_register_for_follow, "like");
        if (shouldNotRun) {
            return;
        }

        viewModel.onLikeClick(item, position);

        // This runs after viewModel.onLikeClick has already flipped item.liked, so liked being
        // true here means the tap saved the item; a previously unliked item logs
        // item_similar_items_save_tap.
        String eventName = item.liked
                ? "item_similar_items_save_tap"
                : "item_similar_items_unsave_tap";
        JSONObject logData = new JSONObject();
        JsonUtils.putOpt(logData, "item_id", item.itemId);
        JsonUtils.putOpt(logData, "status", item.status);
        Puree.send(LogEvent.newBuilder("item", eventName)
                .properties(logData.toString())
                .send());
    }
}
