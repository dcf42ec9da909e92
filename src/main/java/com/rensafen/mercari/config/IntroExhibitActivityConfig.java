/*
 * Supplies an intro pager with five tutorial pages, all described by the TutorialPageData enum:
 * how many pages there are, each page's view, its background color and the button labels. The
 * constructor resolves every page color once into backgroundColors, so getBackgroundColor is a
 * plain array lookup, while getContent loads the drawable and the HTML subtitle on every call. The
 * page index passed to getContent and getBackgroundColor is an enum ordinal, so it must lie in
 * 0..getPageCount()-1 or an ArrayIndexOutOfBoundsException is thrown.
 */
package com.rensafen.mercari.config;

import android.content.Context;
import android.content.res.Resources;
import android.databinding.DataBindingUtil;
import android.support.v4.content.ContextCompat;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.rensafen.mercari.binding.PagerContentBinding;
import com.rensafen.mercari.fragment.IntroPagerFragment;
import com.rensafen.mercari.util.Strings;

import uk.mercariapp.mercari.R;

@Deprecated
public class IntroExhibitActivityConfig implements IntroPagerFragment.IntroPagerConfig {

    /**
     * Resolved color ints, not resource ids, one per enum constant in declaration order, so slot 0
     * belongs to PAGE_01.
     */
    private int[] backgroundColors;

    public IntroExhibitActivityConfig(Context context) {
        TutorialPageData[] datas = TutorialPageData.values();
        backgroundColors = new int[datas.length];
        // The for-each walks values() in ordinal order and i advances in step with it, which keeps
        // backgroundColors[i] matched to values()[i].
        int i = 0;
        for (TutorialPageData data : datas) {
            backgroundColors[i] = ContextCompat.getColor(context, data.backgroundColorId);
            i++;
        }
    }

    @Override
    public int getPageCount() {
        return TutorialPageData.values().length;
    }

    @Override
    public View getContent(int index, LayoutInflater inflater, ViewGroup container) {
        Context context = container.getContext();
        Resources resources = context.getResources();
        // values() returns a new array on each call, so this copies the enum constants every time
        // a page is built.
        TutorialPageData data = TutorialPageData.values()[index];
        // With attachToRoot false the inflated view is returned unattached, and the container only
        // supplies its layout parameters.
        PagerContentBinding binding = DataBindingUtil.inflate(inflater, R.layout.fragment_intro_exhibit, container, false);
        binding.image.setImageDrawable(ContextCompat.getDrawable(context, data.imageDrawableId));
        // The subtitle resource is parsed as HTML, so markup in the string shows as styled spans;
        // passing the Spanned to setText keeps that styling.
        Spanned spanned = Strings.fromHtml(resources.getString(data.subTitleStrId));
        binding.subTitle.setText(spanned);
        return binding.getRoot();
    }

    @Override
    public int getBackgroundColor(int index) {
        // The color was resolved in the constructor, so no Context is needed here.
        return backgroundColors[index];
    }

    @Override
    public int getNextButtonTextResId() {
        return R.string.next;
    }

    @Override
    public int getStartButtonTextResId() {
        return R.string.IntroExhibitActivity_start;
    }

    /**
     * One constant per page in display order; PAGE_04 and PAGE_05 reuse the second title string
     * while keeping their own subtitles.
     */
    private enum TutorialPageData {
        PAGE_01(R.drawable.sell_tutorial_01, R.string.IntroExhibitActivity_title_1, R.string.IntroExhibitActivity_sub_title_1, R.color.white_background),
        PAGE_02(R.drawable.sell_tutorial_02, R.string.IntroExhibitActivity_title_2, R.string.IntroExhibitActivity_sub_title_2, R.color.white_background),
        PAGE_03(R.drawable.sell_tutorial_03, R.string.IntroExhibitActivity_title_3, R.string.IntroExhibitActivity_sub_title_3, R.color.white_background),
        PAGE_04(R.drawable.sell_tutorial_04, R.string.IntroExhibitActivity_title_2, R.string.IntroExhibitActivity_sub_title_4, R.color.white_background),
        PAGE_05(R.drawable.sell_tutorial_05, R.string.IntroExhibitActivity_title_2, R.string.IntroExhibitActivity_sub_title_5, R.color.white_background);

        int imageDrawableId;
        int titleStrId;
        int subTitleStrId;
        int backgroundColorId;

        TutorialPageData(int imageDrawableId, int titleStrId, int subTitleStrId, int backgroundColorId) {
            this.imageDrawableId = imageDrawableId;
            this.titleStrId = titleStrId;
            this.subTitleStrId = subTitleStrId;
            this.backgroundColorId = backgroundColorId;
        }
    }
}
