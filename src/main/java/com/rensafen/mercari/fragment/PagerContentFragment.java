/*
 * Shows one page of an intro pager whose view is built entirely by IntroPagerConfig.getContent for
 * this page's index. The config comes from saved state when present, otherwise from the arguments,
 * and onSaveInstanceState stores it again; the index always comes from the arguments.
 */
package com.rensafen.mercari.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class PagerContentFragment extends BaseFragment {

    private IntroPagerFragment.IntroPagerConfig pagerConfig;
    private int pageIndex;

    /**
     * config goes into the Bundle through putSerializable, so IntroPagerConfig has to be
     * Serializable.
     */
    public static PagerContentFragment newInstance(int pageIndex, IntroPagerFragment.IntroPagerConfig config) {
        PagerContentFragment fragment = new PagerContentFragment();
        Bundle args = new Bundle();
        args.putInt("index", pageIndex);
        args.putSerializable("intro_pager_config", config);
        fragment.setArguments(args);
        return fragment;
    }

    public PagerContentFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null || savedInstanceState != null) {
            // The saved config wins over the one in the arguments; without arguments pageIndex
            // stays 0.
            Bundle bundle = savedInstanceState == null ? args : savedInstanceState;
            pagerConfig = (IntroPagerFragment.IntroPagerConfig) bundle.getSerializable("intro_pager_config");
            if (args != null) {
                pageIndex = args.getInt("index");
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("intro_pager_config", pagerConfig);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The page creates no view of its own and returns what the config builds for pageIndex.
        return pagerConfig.getContent(pageIndex, inflater, container);
    }
}
