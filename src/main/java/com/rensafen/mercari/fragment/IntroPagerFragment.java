/*
 * Runs a multi-page intro made of a ViewPager of content fragments built from a serializable
 * IntroPagerConfig, a page indicator, a next/start button and an optional close button. onCreate
 * takes the config from saved state or arguments and resolves the callback. setupViews wires the
 * views from onCreateView, and onActivityCreated attaches the adapter, so views exist before pages
 * are created. While swiping, the root background blends between per-page colours. The button
 * advances one page until the last page, or until the callback forbids advancing, and then shows
 * start text and calls onClickStartButton.
 */
package com.rensafen.mercari.fragment;

import android.animation.ArgbEvaluator;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.rensafen.mercari.ui.ViewPagerIndicatorView;

import java.io.Serializable;

import uk.mercariapp.mercari.R;

/**
 * ViewPagerを使ったIntro画面. IntroPagerFragment#newInstanceを使って生成すること
 * 表示するContent: PagerContentFragmentで生成される
 * ViewPagerの背景色, NextButton : UIの生成(onCreateView, setupViews, updateNextButton), IntroPagerConfigで変更可能
 */
public class IntroPagerFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Shared with subclasses so their newInstance stores the config where onCreate reads it.
     */
    protected static final String ARGS_KEY_CONFIGURE = "intro_configure";
    private IntroPagerConfig config;
    private IntroPagerFragmentCallback callback;
    private ViewPagerIndicatorView pagerIndicator;
    private ViewPager viewPager;
    private View rootView;
    private Button nextButton;
    /**
     * Records whether the button shows the start text, so updateNextButton resets it to the next
     * text only after leaving that state.
     */
    private boolean isStartButtonShown = false;

    public static IntroPagerFragment newInstance(IntroPagerConfig configure) {
        Bundle args = new Bundle();
        args.putSerializable(ARGS_KEY_CONFIGURE, configure);

        IntroPagerFragment fragment = new IntroPagerFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Resume State
        if ((getArguments() != null) || (savedInstanceState != null)) {
            // Saved state takes priority over arguments. onSaveInstanceState writes the config
            // under the same key, so a recreated fragment keeps it.
            Bundle bundle = (savedInstanceState == null) ? getArguments() : savedInstanceState;
            config = (IntroPagerConfig) bundle.getSerializable(ARGS_KEY_CONFIGURE);
        }

        // TargetFragment(parentFragment, parentActivity)の順にチェック
        callback = resolveCallback();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable(ARGS_KEY_CONFIGURE, config);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_intro_pager, container, false);
        setupViews(layout);
        return layout;
    }

    /**
     * Requires config and callback from onCreate; with a null config the first lookup below
     * throws.
     */
    public void setupViews(View layout) {
        // Be careful, this method can also called by the subclass.

        // Button, Indicator
        nextButton = (Button) layout.findViewById(R.id.button_next);
        // The button starts with the next text; the updateNextButton call at the end switches it
        // to start if the current page is already final.
        nextButton.setText(config.getNextButtonTextResId());
        nextButton.setOnClickListener(this);

        pagerIndicator = (ViewPagerIndicatorView) layout.findViewById(R.id.pager_indicator);
        int count = config.getPageCount();
        // With one page or none, the indicator is hidden. With a count of 3, it gets three
        // positions and position 0 is current.
        if (count > 1) {
            pagerIndicator.setMaxPage(count);
            setPageIndicator(0);
        } else {
            pagerIndicator.setVisibility(View.GONE);
        }

        View close = layout.findViewById(R.id.close);
        // Layouts without a close view skip this block.
        if (close != null) {
            if (callback.showCloseButton()) {
                close.setVisibility(View.VISIBLE);
                close.setOnClickListener(this);
            } else {
                close.setVisibility(View.GONE);
            }
        }

        rootView = layout.findViewById(R.id.intro_root_view);
        viewPager = (ViewPager) layout.findViewById(R.id.view_pager);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            private Integer fromColor;
            private Integer toColor = android.R.color.transparent;
            private ArgbEvaluator evaluator = new ArgbEvaluator();
            // Starts at -1 so the first scroll callback on a non-final page loads a colour pair.
            private int currentPage = -1;

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Colours are looked up only when the page under the scroll changes, and not on
                // the last page, which has no following colour. Example: at position 1 with offset
                // 0.5, the background is the ARGB midpoint of page 1's and page 2's colours.
                if (currentPage != position) {
                    if ((position + 1) >= config.getPageCount()) return;
                    currentPage = position;
                    fromColor = config.getBackgroundColor(position);
                    toColor = config.getBackgroundColor(position + 1);
                }

                Integer nowColor = ((Integer) evaluator.evaluate(positionOffset, fromColor, toColor));
                rootView.setBackgroundColor(nowColor);
            }

            @Override
            public void onPageSelected(int position) {
                setPageIndicator(position);
                updateNextButton(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // Matches the button to the current item before the adapter is attached.
        updateNextButton(viewPager.getCurrentItem());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The adapter is attached here, after onCreateView has run setupViews. It uses the child
        // fragment manager, so the page fragments belong to this fragment.
        super.onActivityCreated(savedInstanceState);

        // Set up ViewPager
        viewPager.setAdapter(new IntroPagerAdapter(getChildFragmentManager()));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_next:
                // Start is signalled when the callback forbids advancing or on the last page.
                // Otherwise the pager moves one page with animation, and onPageSelected then
                // updates the indicator and the button.
                if (callback.isNotNext() || !hasNextPage(viewPager.getCurrentItem())) {
                    callback.onClickStartButton();
                } else {
                    viewPager.setCurrentItem(viewPager.getCurrentItem() + 1, true);
                }
                break;
            case R.id.close:
                finishIfResumed();
                break;
        }
    }

    private void setPageIndicator(int position) {
        // Note: invalidate is for Indicator redraw
        pagerIndicator.setCurrentPage(position);
        pagerIndicator.invalidate();
    }

    private void updateNextButton(int position) {
        // Example with 3 pages: positions 0 and 1 keep the next text and position 2 switches to
        // start. Swiping back to 1 restores the next text because isStartButtonShown was set.
        if (callback.isNotNext() || !hasNextPage(position)) {
            // last
            isStartButtonShown = true;
            nextButton.setText(config.getStartButtonTextResId());
        } else if (isStartButtonShown) {
            // isLast -> any page
            isStartButtonShown = false;
            nextButton.setText(config.getNextButtonTextResId());
        }

    }

    private boolean hasNextPage(int position) {
        // With a count of 3, this is true for positions 0 and 1 and false for 2.
        return (position < config.getPageCount() - 1);
    }

    private IntroPagerFragmentCallback resolveCallback() {
        IntroPagerFragmentCallback callback;
        // The lookup order matters: target fragment, then parent fragment, then activity. If none
        // implements the interface, onCreate throws.
        if (getTargetFragment() instanceof IntroPagerFragmentCallback) {
            callback = (IntroPagerFragmentCallback) getTargetFragment();
        } else if (getParentFragment() instanceof IntroPagerFragmentCallback) {
            callback = (IntroPagerFragmentCallback) getParentFragment();
        } else if (getActivity() instanceof IntroPagerFragmentCallback) {
            callback = (IntroPagerFragmentCallback) getActivity();
        } else {
            throw new RuntimeException("can't get drawables");
        }
        return callback;
    }

    /**
     * Serializable because it is stored in the arguments and saved-state bundles, and each page
     * fragment also receives it.
     */
    public interface IntroPagerConfig extends Serializable {

        /**
         * コンテンツの数を返す
         *
         * @return CONTENTの数
         */
        int getPageCount();

        /**
         * Provides content from Content position
         *
         * @param position
         * @param inflater
         * @param container
         * @return Content
         */
        View getContent(int position, LayoutInflater inflater, ViewGroup container);

        /**
         * ViewPagerの背景カラーをpositionごとに指定する
         *
         * @param position
         * @return positionのページの背景の色
         */
        int getBackgroundColor(int position);

        /**
         * These are string resource ids for the button: start text on the final page and next text
         * on the other pages.
         */
        int getStartButtonTextResId();

        int getNextButtonTextResId();
    }

    /**
     * Contentの前進ができるかどうかを定義
     */
    public interface IntroPagerFragmentCallback extends Serializable {

        /**
         * スタートに進めるかどうかを返す. trueの場合Nextボタンは表示されず、Startに進むことができる
         */
        boolean isNotNext();

        /**
         * 進むボタンのクリック時のイベント ログ出力, 画面遷移など
         */
        void onClickStartButton();

        /**
         * 閉じる?ボタンを出すかどうかを返す
         */
        boolean showCloseButton();
    }

    /**
     * A FragmentStatePagerAdapter keeps only saved state for pages that leave the screen, so each
     * page is rebuilt from its index and the shared config.
     */
    private class IntroPagerAdapter extends FragmentStatePagerAdapter {
        IntroPagerAdapter(final FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return config.getPageCount();
        }

        @Override
        public Fragment getItem(int position) {
            return PagerContentFragment.newInstance(position, config);
        }
    }
}
