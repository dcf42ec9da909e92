/*
 * An intro pager variant that inflates its own layout and recolours the page indicator's off and
 * on states from exhibit colour resources. It reuses the parent's setupViews for the button, close
 * button and pager, so its layout must contain the ids that method looks up, and it depends on the
 * parent's onCreate for the config and callback.
 */
package com.rensafen.mercari.fragment;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.rensafen.mercari.ui.ViewPagerIndicatorView;

import uk.mercariapp.mercari.R;

public class IntroExhibitPagerFragment extends IntroPagerFragment {

    public static IntroExhibitPagerFragment newInstance(IntroPagerConfig configure) {
        Bundle args = new Bundle();
        // The config is stored under the parent's key so that the inherited onCreate finds it.
        args.putSerializable(ARGS_KEY_CONFIGURE, configure);
        IntroExhibitPagerFragment fragment = new IntroExhibitPagerFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_intro_exhibit_pager, container, false);
        setupViews(layout);

        // Indicatorのデザインを変更する
        ViewPagerIndicatorView pagerIndicator = (ViewPagerIndicatorView) layout.findViewById(R.id.pager_indicator);
        pagerIndicator.setOffColor(ContextCompat.getColor(getContext(), R.color.exhibit_indicator_off_color));
        pagerIndicator.setOnColor(ContextCompat.getColor(getContext(), R.color.exhibit_indicator_on_color));
        return layout;
    }
}
