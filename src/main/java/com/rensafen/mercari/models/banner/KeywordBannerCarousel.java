/*
 * Carousel whose rows show a title and a wrap of tappable keyword chips taken from one cached
 * keyword banner. Banners are loaded and shuffled once. pickBanner then pins one banner to each
 * position on first bind and cycles through the list, reshuffling after each pass. bindView reuses
 * a holder kept on the view, rebuilds the chips each time and logs an impression on every bind. A
 * chip click logs with its keyword before opening that keyword's intent. RelatedKeywordCarousel
 * reuses the protected state and pickBanner.
 */
package com.rensafen.mercari.models.banner;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rensafen.mercari.ThisApplication;
import com.rensafen.mercari.api.cache.BannerCache;
import com.rensafen.mercari.ui.ChildWrapLayout;
import com.rensafen.mercari.util.DisplayUtils;
import com.rensafen.mercari.util.JsonUtils;

import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.mercariapp.mercari.R;

public class KeywordBannerCarousel extends BannerCarousel {
    /**
     * Protected so RelatedKeywordCarousel can bind its own layout with the same banners and width.
     */
    protected Context context;
    private List<KeywordBanner> banners;
    private SparseArray<KeywordBanner> keywordsByPosition = new SparseArray<>();
    protected int nextIndex;
    protected int bannerCount;
    protected float screenWidth;

    public static KeywordBannerCarousel getInstance(String tabId, String source, String carouselId) {
        KeywordBannerCarousel instance;
        BannerCarousel tmpInstance = BannerCarousel.instances.get(tabId + carouselId);
        // A RelatedKeywordCarousel stored under the key also passes this check and is returned as
        // it is.
        if (tmpInstance instanceof KeywordBannerCarousel) {
            instance = (KeywordBannerCarousel) tmpInstance;
        } else {
            instance = null;
        }

        if (instance == null) {
            instance = new KeywordBannerCarousel(tabId, source, carouselId);
            instances.put(tabId + carouselId, instance);
        }
        return instance;
    }

    /**
     * Protected so the related carousel can build through it; banners are loaded here, once per
     * cached instance.
     */
    protected KeywordBannerCarousel(String tabId, String source, String carouselId) {
        super(tabId, source);
        this.context = ThisApplication.getInstance().getApplicationContext();
        screenWidth = DisplayUtils.getScreenWidth(context);
        this.banners = loadBanners(source, carouselId);
        bannerCount = this.banners.size();
    }

    @Override
    public View createView() {
        return View.inflate(context, R.layout.row_banner_keyword, null);
    }

    @Override
    public void bindView(final View view, final int position) {
        view.setVisibility(View.VISIBLE);
        KeywordViewHolder holder = (KeywordViewHolder) view.getTag(R.id.content);
        // Layout width and chip margins are set only when the holder is first made, since they
        // don't depend on the banner.
        if (holder == null) {
            holder = new KeywordViewHolder();
            holder.titleView = (TextView) view.findViewById(R.id.title);
            holder.keywordLayout = (com.rensafen.mercari.ui.ChildWrapLayout) view.findViewById(R.id.keyword_layout);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams((int) screenWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
            holder.keywordLayout.setLayoutParams(lp);
            holder.keywordLayout.setChildMargin(DisplayUtils.createMargins(2, 6, 2, 6));
            view.setTag(R.id.content, holder);
        }

        KeywordBanner keywordBanner = pickBanner(position);
        final String bannerId = keywordBanner.getBannerId();
        logImpression(bannerId, position);

        String title = keywordBanner.getTitle();
        holder.titleView.setText(title);
        // Chips from the banner shown earlier in this recycled row are cleared before the new ones
        // are added.
        holder.keywordLayout.removeAllViews();
        // A banner without a "keywords" array gives null here, and then no keywords are added.
        JSONArray keywords = keywordBanner.getKeywords();
        int n = keywords == null ? 0 : keywords.length();
        for (int i = 0; i < n; i++) {
            JSONObject keywordObject = keywords.optJSONObject(i);
            // Each keyword object supplies the chip text and its intent JSON; optJSONObject gives
            // null for a non-object entry.
            final String keyword = JsonUtils.optString(keywordObject, "keyword");
            final String intent = JsonUtils.optString(keywordObject, "intent");
            TextView keywordView = (TextView) View.inflate(context, R.layout.view_keyword, null);
            keywordView.setText(keyword);
            keywordView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The click is logged with the keyword before parsing; invalid intent JSON is
                    // swallowed and nothing opens.
                    try {
                        logClick(bannerId, position, keyword);
                        JSONObject bannerIntent = new JSONObject(intent);
                        ThisApplication.getInstance().openUrlOrActivity(bannerIntent);
                    } catch (JSONException e) {
                        // do nothing
                    }
                }
            });
            holder.keywordLayout.addView(keywordView);
        }
    }

    protected KeywordBanner pickBanner(int position) {
        KeywordBanner banner = keywordsByPosition.get(position);
        // The first unseen position takes banners[nextIndex]; after the last banner the index
        // wraps to 0 and the list is shuffled again. An empty list makes get throw.
        if (banner == null) {
            banner = banners.get(nextIndex);
            keywordsByPosition.put(position, banner);

            nextIndex++;
            if (nextIndex >= bannerCount) {
                nextIndex = 0;
                Collections.shuffle(banners);
            }
        }

        return banner;
    }

    private List<KeywordBanner> loadBanners(String source, String carouselId) {
        final String cacheKey = carouselId;
        JSONArray array = (new BannerCache(source)).loadResources(cacheKey);
        List<KeywordBanner> banners = KeywordBanner.parseList(array);
        Collections.shuffle(banners);
        return banners;
    }


    @Override
    public String getBannerKind() {
        return "banner_keyword";
    }

    @Override
    public String getLogType() {
        return "keyword";
    }

    static class KeywordViewHolder {
        TextView titleView;
        com.rensafen.mercari.ui.ChildWrapLayout keywordLayout;
    }
}
