/*
 * Carousel row holding a horizontal RecyclerView of sellers, fed by setSellers and kept as one
 * instance per tab and carousel id. bindView shows or hides the row's parent depending on whether
 * any sellers are loaded. It also sizes the row to the screen, attaches the adapter and a fresh
 * horizontal layout manager, and listens for scroll changes. Scroll start posts DRAGGING and sends
 * a scroll-start log. Scroll end posts IDLE and saves the first visible position, which
 * restoreScrollPosition can apply later.
 */
package com.rensafen.mercari.models.banner;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.cookpad.puree.Puree;
import com.rensafen.mercari.log.LogEvent;
import com.rensafen.mercari.util.DisplayUtils;
import com.rensafen.mercari.util.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

import uk.mercariapp.mercari.R;

public class SellersCarousel extends BannerCarousel {
    private Context context;
    /**
     * The same list object is handed to the adapter at construction, and it is only cleared and
     * refilled, never replaced.
     */
    private List<Seller> sellers = new ArrayList<>();
    private GoodSellerCarouselAdapter adapter;
    private String carouselId;
    private RecyclerView itemsView;
    /**
     * Index of the first visible seller at the last scroll stop; starts at 0.
     */
    int scrollPosition = 0;
    private View container;

    public enum ScrollStateEvent {IDLE, DRAGGING}

    protected SellersCarousel(Context context, String tabId, String source, String carouselId) {
        super(tabId, source);
        this.context = context;
        this.carouselId = carouselId;
        adapter = new GoodSellerCarouselAdapter(context, sellers, carouselId);
    }

    public static SellersCarousel getInstance(Context context, String tabId, String source, String carouselId) {
        SellersCarousel instance;
        BannerCarousel tmpInstance = BannerCarousel.instances.get(tabId + carouselId);
        if (tmpInstance instanceof SellersCarousel) {
            instance = (SellersCarousel) tmpInstance;
        } else {
            instance = null;
        }

        if (instance == null) {
            instance = new SellersCarousel(context, tabId, source, carouselId);
            instances.put(tabId + carouselId, instance);
        }
        return instance;
    }

    @Override
    public View createView() {
        return View.inflate(context, R.layout.view_good_sellers_carousel_row, null);
    }

    @Override
    public void bindView(View view, int position) {
        // The row's parent is what gets hidden, so an empty carousel takes no space.
        container = (View) view.getParent();
        if (sellers.isEmpty()) {
            container.setVisibility(View.GONE);
        } else {
            container.setVisibility(View.VISIBLE);
        }

        view.setVisibility(View.VISIBLE);
        int screenWidth = DisplayUtils.getScreenWidth(context);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(screenWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        view.setLayoutParams(layoutParams);

        itemsView = (RecyclerView) view.findViewById(R.id.items_view);
        itemsView.setAdapter(adapter);
        // A new layout manager starts at the first item on each bind; restoreScrollPosition can
        // move back to the saved index.
        LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        itemsView.setLayoutManager(layoutManager);
        // Earlier listeners are removed so a rebound row reports each scroll change once.
        itemsView.clearOnScrollListeners();
        itemsView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                switch (newState) {
                    case RecyclerView.SCROLL_STATE_IDLE:
                        // A plain post, not sticky, so only current subscribers see the scroll
                        // state.
                        EventBus.getDefault().post(ScrollStateEvent.IDLE);
                        saveScrollPosition();
                        break;
                    case RecyclerView.SCROLL_STATE_DRAGGING:
                        EventBus.getDefault().post(ScrollStateEvent.DRAGGING);
                        JSONObject params = new JSONObject();
                        JsonUtils.putOpt(params, "timeline_carousel_id", carouselId);
                        Puree.send(LogEvent.newBuilder("timeline", "timeline_carousel_scroll_start")
                                .params(params.toString())
                                .send());
                        break;
                }

            }
        });
    }

    /**
     * bindView installs a LinearLayoutManager each time it sets itemsView, which the cast relies
     * on; before the first bind itemsView is null and nothing is saved.
     */
    public void saveScrollPosition() {
        if (itemsView != null) {
            RecyclerView.LayoutManager layoutManager = itemsView.getLayoutManager();
            scrollPosition = ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
        }
    }

    public void restoreScrollPosition() {
        if (itemsView != null) {
            itemsView.getLayoutManager().scrollToPosition(scrollPosition);
        }
    }

    @Override
    public String getBannerKind() {
        return "seller";
    }

    @Override
    public String getLogType() {
        return "seller";
    }

    public void refresh() {
        // This only hides; the next bindView shows the container again once sellers exist. Before
        // any bind it is null, and only the adapter is notified.
        if (container != null && sellers.isEmpty()) {
            container.setVisibility(View.GONE);
        }

        adapter.notifyDataSetChanged();
    }

    public void setSellers(List<Seller> events) {
        sellers.clear();
        sellers.addAll(events);

        refresh();
    }
}
