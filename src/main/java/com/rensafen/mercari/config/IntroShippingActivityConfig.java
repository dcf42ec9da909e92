/*
 * Builds four intro pages about shipping methods from the IntroPageData enum, using the same
 * page-count, view, color and button-label scheme as the other pager configs. Each page's view is
 * a fragment_pager_content layout whose binding receives an icon, a title and, when one is given,
 * a text. Background colors are resolved once in the constructor, and indices are enum ordinals
 * valid only from 0 to getPageCount()-1.
 */
package com.rensafen.mercari.config;

import android.content.Context;
import android.content.res.Resources;
import android.databinding.DataBindingUtil;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.rensafen.mercari.binding.PagerContentBaseBinding;
import com.rensafen.mercari.fragment.IntroPagerFragment;

import uk.mercariapp.mercari.R;

public class IntroShippingActivityConfig implements IntroPagerFragment.IntroPagerConfig {

    public static final String TAG = "IntroShippingActivityConfig";

    /**
     * Final and filled once in the constructor, one resolved color per enum constant in ordinal
     * order.
     */
    private final int[] backgroundColors;

    public IntroShippingActivityConfig(Context context) {
        IntroPageData[] datas = IntroPageData.values();
        backgroundColors = new int[datas.length];
        // i runs in step with the for-each over values(), so entry i holds the color of the page
        // at ordinal i.
        int i = 0;
        for (IntroPageData data : datas) {
            this.backgroundColors[i] = ContextCompat.getColor(context, data.backgroundColorId);
            i++;
        }
    }

    @Override
    public int getPageCount() {
        return IntroPageData.values().length;
    }

    @Override
    public View getContent(int index, LayoutInflater inflater, ViewGroup container) {
        Context context = container.getContext();
        Resources resources = context.getResources();
        IntroPageData data = IntroPageData.values()[index];
        // The data-binding layout reads its values through the setters below, so nothing here
        // touches child views directly.
        PagerContentBaseBinding binding = DataBindingUtil.inflate(inflater, R.layout.fragment_pager_content, container, false);
        binding.setIcon(ContextCompat.getDrawable(context, data.imageDrawableId));
        // The title goes in as a plain string; no HTML parsing is done for this layout.
        binding.setTitle(resources.getString(data.titleStrId));
        // A subTitleStrId of -1 or lower means no subtitle, and the text is then left unset; every
        // current entry supplies a real id.
        if (data.subTitleStrId > -1) {
            binding.setText(resources.getString(data.subTitleStrId));
        }
        return binding.getRoot();
    }

    @Override
    public int getBackgroundColor(int index) {
        return backgroundColors[index];
    }

    @Override
    public int getNextButtonTextResId() {
        return R.string.next;
    }

    @Override
    public int getStartButtonTextResId() {
        return R.string.IntroShippingctivity_start_button;
    }

    /**
     * One constant per page in display order, holding the drawable, title, subtitle and background
     * color resource ids.
     */
    private enum IntroPageData {
        PAGE_01(R.drawable.shipping_method_tutorial_01, R.string.IntroShippingctivity_title_1, R.string.IntroShippingctivity__sub_title_1, R.color.white_background),
        PAGE_02(R.drawable.shipping_method_tutorial_02, R.string.IntroShippingctivity_title_2, R.string.IntroShippingctivity__sub_title_2, R.color.white_background),
        PAGE_03(R.drawable.shipping_method_tutorial_03, R.string.IntroShippingctivity_title_3, R.string.IntroShippingctivity__sub_title_3, R.color.white_background),
        PAGE_04(R.drawable.shipping_method_tutorial_04, R.string.IntroShippingctivity_title_4, R.string.IntroShippingctivity__sub_title_4, R.color.white_background);

        int imageDrawableId;
        int titleStrId;
        int subTitleStrId;
        int backgroundColorId;

        IntroPageData(int imageDrawableId, int titleStrId, int subTitleStrId, int backgroundColorId) {
            this.imageDrawableId = imageDrawableId;
            this.titleStrId = titleStrId;
            this.subTitleStrId = subTitleStrId;
            this.backgroundColorId = backgroundColorId;
        }
    }

}
