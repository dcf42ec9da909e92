/*
 * Carousel of image banners read from the banner cache for one source and carousel id. The list is
 * shuffled on load. pickBanner hands banners in that order to positions as they are first bound,
 * remembers each pairing and reshuffles after every full pass. bindView sizes the image to the
 * full screen width, loads its URL and logs an impression. On click it logs the click and opens
 * the banner's intent.
 */
package com.rensafen.mercari.models.banner;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.widget.LinearLayout;

import com.rensafen.mercari.ThisApplication;
import com.rensafen.mercari.api.cache.BannerCache;
import com.rensafen.mercari.ui.BannerImageView;
import com.rensafen.mercari.util.DisplayUtils;

import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ImageBannerCarousel extends BannerCarousel {
    private Context context;
    private List<BannerImage> banners;
    private SparseArray<BannerImage> bannersByPosition = new SparseArray<>();
    /**
     * Index of the next banner to give to a position that has not been bound before.
     */
    private int nextIndex;
    private int bannerCount;
    private float screenWidth;

    public static ImageBannerCarousel getInstance(String tabId, String source, String carouselId) {
        ImageBannerCarousel instance;
        BannerCarousel tmpInstance = BannerCarousel.instances.get(tabId + carouselId);
        if (tmpInstance instanceof ImageBannerCarousel)
            instance = (ImageBannerCarousel) tmpInstance;
        else instance = null;

        if (instance == null) {
            instance = new ImageBannerCarousel(tabId, source, carouselId);
            instances.put(tabId + carouselId, instance);
        }
        return instance;
    }

    private ImageBannerCarousel(String tabId, String source, String carouselId) {
        super(tabId, source);
        this.context = ThisApplication.getInstance().getApplicationContext();
        screenWidth = DisplayUtils.getScreenWidth(context);
        this.banners = loadBanners(source, carouselId);
        // Fixed at construction; shuffles reorder the list but never change its size.
        bannerCount = this.banners.size();
    }

    @Override
    public View createView() {
        return new BannerImageView(context);
    }

    @Override
    public void bindView(final View view, final int position) {
        // Views of any other type are left untouched and log nothing.
        if (view instanceof BannerImageView) {
            BannerImageView bannerImageView = (BannerImageView) view;
            final BannerImage banner = pickBanner(position);
            final String bannerId = banner.getBannerId();
            // Logged on every bind, so a row scrolled back into view logs again.
            logImpression(bannerId, position);
            final String intent = banner.getIntent();
            // For example, a 1080px-wide screen and a ratio of 0.5 give a 540px-high image.
            float height = screenWidth * banner.getHeightRatio();
            bannerImageView.setLayoutParams(new LinearLayout.LayoutParams((int) screenWidth, (int) height));
            bannerImageView.setUrl(banner.getUrl());
            bannerImageView.setVisibility(View.VISIBLE);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The click is logged before parsing; an intent that is not valid JSON is
                    // dropped silently after the click has already been logged.
                    try {
                        logClick(bannerId, position, null);
                        JSONObject bannerIntent = new JSONObject(intent);
                        ThisApplication.getInstance().openUrlOrActivity(bannerIntent);
                    } catch (JSONException e) {
                        // do nothing
                    }
                }
            });
        }
    }

    private BannerImage pickBanner(int position) {
        BannerImage banner = bannersByPosition.get(position);
        // With 3 banners, positions 0, 1 and 2 get the first three; nextIndex then wraps to 0, the
        // list is reshuffled, and position 3 gets the new first banner. At least one banner must
        // be loaded, or get throws IndexOutOfBoundsException.
        if (banner == null) {
            banner = banners.get(nextIndex);
            bannersByPosition.put(position, banner);

            nextIndex++;
            if (nextIndex >= bannerCount) {
                nextIndex = 0;
                Collections.shuffle(banners);
            }
        }

        return banner;
    }

    private List<BannerImage> loadBanners(String source, String carouselId) {
        final String cacheKey = carouselId;
        JSONArray array = (new BannerCache(source)).loadResources(cacheKey);
        List<BannerImage> banners = BannerImage.parseList(array);
        Collections.shuffle(banners);
        return banners;
    }

    @Override
    public String getBannerKind() {
        return "banner_image";
    }

    @Override
    public String getLogType() {
        return "image";
    }
}
