/*
 * Variant of the keyword carousel for related keywords that places chips directly in the row
 * instead of a wrap layout. It has its own registry lookup, getRelatedInstance, and reuses the
 * parent's constructor, banner loading and pickBanner cycle. bindView keeps the row's first child,
 * drops everything after it, then appends one chip per keyword; each chip logs a click and opens
 * its intent.
 */
package com.rensafen.mercari.models.banner;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rensafen.mercari.ThisApplication;
import com.rensafen.mercari.util.JsonUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.mercariapp.mercari.R;

public class RelatedKeywordCarousel extends KeywordBannerCarousel {
    public static RelatedKeywordCarousel getRelatedInstance(String tabId, String source, String carouselId) {
        RelatedKeywordCarousel instance;
        // Only a RelatedKeywordCarousel is reused; a plain keyword carousel under the same key is
        // replaced.
        BannerCarousel tmpInstance = BannerCarousel.instances.get(tabId + carouselId);
        if (tmpInstance instanceof RelatedKeywordCarousel)
            instance = (RelatedKeywordCarousel) tmpInstance;
        else instance = null;

        if (instance == null) {
            instance = new RelatedKeywordCarousel(tabId, source, carouselId);
            instances.put(tabId + carouselId, instance);
        }
        return instance;
    }

    private RelatedKeywordCarousel(String tabId, String source, String carouselId) {
        super(tabId, source, carouselId);
    }

    @Override
    public View createView() {
        return View.inflate(context, R.layout.row_banner_related_keyword, null);
    }

    @Override
    public void bindView(final View view, final int position) {
        view.setVisibility(View.VISIBLE);

        KeywordViewHolder holder = (KeywordViewHolder) view.getTag(R.id.content);
        if (holder == null) {
            // Only the title is looked up; keywordLayout stays unset in this variant.
            holder = new KeywordViewHolder();
            holder.titleView = (TextView) view.findViewById(R.id.title);
            view.setTag(R.id.content, holder);
        }

        LinearLayout layout = (LinearLayout) view;
        // Set on every bind, unlike the parent, which sizes its wrap layout once per holder.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams((int) screenWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        layout.setLayoutParams(lp);

        // The first child is kept; for example, 4 children give removeViews(1, 3), which leaves
        // only the first.
        int n = layout.getChildCount();
        if (n > 1) {
            layout.removeViews(1, n - 1);
        }

        KeywordBanner keywordBanner = pickBanner(position);
        final String bannerId = keywordBanner.getBannerId();
        logImpression(bannerId, position);

        String title = keywordBanner.getTitle();
        holder.titleView.setText(title);
        // A banner without a "keywords" array gives null here, and then no keywords are added.
        JSONArray keywords = keywordBanner.getKeywords();
        n = keywords == null ? 0 : keywords.length();
        for (int i = 0; i < n; i++) {
            JSONObject keywordObject = keywords.optJSONObject(i);
            final String keyword = JsonUtils.optString(keywordObject, "keyword");
            final String intent = JsonUtils.optString(keywordObject, "intent");
            TextView keywordView = (TextView) View.inflate(context, R.layout.view_related_keyword, null);
            keywordView.setText(keyword);
            keywordView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Logs the click with its keyword, then opens the intent; invalid JSON is
                        // ignored.
                        logClick(bannerId, position, keyword);
                        JSONObject bannerIntent = new JSONObject(intent);
                        ThisApplication.getInstance().openUrlOrActivity(bannerIntent);
                    } catch (JSONException e) {
                        // do nothing
                    }
                }
            });
            // Wrap-content params let each chip size itself to its text.
            layout.addView(keywordView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    @Override
    public String getBannerKind() {
        return "related_banner_keyword";
    }

    @Override
    public String getLogType() {
        return "related_keyword";
    }
}
