/*
 * Adds pull-to-refresh and scroll-driven overlay control to a list fragment. When refresh is
 * enabled, createProgressLayout wraps the list area in a CarouselSwipeRefreshLayout that calls
 * onRefresh. createListView then hands the list to that layout, and showRefreshing and
 * onLoadFinished turn its spinner on and off. Changes in scroll state are compared with the last
 * first-visible position to start the show or hide animation of a parent ShowCameraFragment.
 */
package com.rensafen.mercari.fragment;

import android.content.Context;
import android.os.Handler;
import android.support.v4.widget.Space;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.abtest.core.AbTestManager;
import com.abtest.core.AbTestVariant;
import com.rensafen.mercari.ui.CarouselSwipeRefreshLayout;

import uk.mercariapp.mercari.R;

public abstract class RefreshableListFragment extends BaseListFragment implements SwipeRefreshLayout.OnRefreshListener {
    private ShowCameraFragment cameraFragment;
    CarouselSwipeRefreshLayout refreshLayout;
    /**
     * It decides which layout the create methods build, so it must be set before they run; after
     * that it only gates the spinner calls.
     */
    private boolean refreshEnabled = true;
    private Handler scrollHandler = new Handler();
    /**
     * The first visible row recorded at the last scroll event; it is the baseline for the
     * direction checks.
     */
    private int lastScrollPosition = 0;

    public void setRefreshEnabled(boolean enabled) {
        refreshEnabled = enabled;
    }

    @Override
    protected void onLoadFinished() {
        super.onLoadFinished();
        if (refreshEnabled && refreshLayout != null) {
            refreshLayout.setRefreshing(false);
        }
    }

    public void showRefreshing() {
        if (refreshEnabled && refreshLayout != null) {
            refreshLayout.setRefreshing(true);
        }
    }

    @Override
    protected ListView createListView() {
        if (refreshEnabled) {
            final ListView lv = super.createListView();
            // The test callback may add a footer space before the list is handed to the refresh
            // layout.
            AbTestManager.runTest("31377_display_always_list",
                    (variant) -> addBottomSpace(lv, variant));
            // This relies on createProgressLayout having already created refreshLayout; otherwise
            // this call throws.
            refreshLayout.setListView(lv);
            return lv;
        } else {
            return super.createListView();
        }
    }

    private void addBottomSpace(ListView lv, AbTestVariant variant) {
        // Only variant groups 2 and 3 get a footer as tall as
        // margin_bottom_for_static_listing_button; every other group leaves the list unchanged.
        switch (variant.getGroup()) {
            case 2:
            case 3:
                Space footerSpace = new Space(getBaseActivity());
                footerSpace.setLayoutParams(new AbsListView.LayoutParams(
                        -1,
                        getResources().getDimensionPixelSize(R.dimen.margin_bottom_for_static_listing_button))
                );
                lv.addFooterView(footerSpace);
                break;
            default:
                break;
        }
    }

    @Override
    protected ViewGroup createProgressLayout(FrameLayout root, Context context) {
        if (refreshEnabled) {
            refreshLayout = new CarouselSwipeRefreshLayout(context);
            // The spinner's resting position is offset from 0 to 100 pixels.
            refreshLayout.setProgressViewOffset(false, 0, 100);
            root.addView(refreshLayout, new ViewGroup.LayoutParams(-1, -1));
            refreshLayout.setColorSchemeResources(R.color.theme_accent);
            refreshLayout.setOnRefreshListener(this);
            return refreshLayout;
        } else {
            return super.createProgressLayout(root, context);
        }
    }

    @Override
    public void onListScrollStateChanged(AbsListView view, int scrollState) {
        if (view == null) {
            return;
        }
        // The parent is looked up once and cached; if it is not a ShowCameraFragment, scroll
        // events are ignored.
        if (cameraFragment == null) {
            if (!(getParentFragment() instanceof ShowCameraFragment)) {
                return;
            }
            cameraFragment = (ShowCameraFragment) getParentFragment();
        }
        switch (scrollState) {
            case 0:
                // In state 0 the position is only recorded, without animating.
                lastScrollPosition = view.getFirstVisiblePosition();
                return;
            case 1:
            case 2:
                int positionPrev = lastScrollPosition;
                int firstVisiblePosition = view.getFirstVisiblePosition();
                // Moving up shows the overlay and moving down hides it, each only if not already
                // animating that way. For example, with last 10, a first visible row of 8 shows it
                // and 12 hides it.
                if (firstVisiblePosition < positionPrev) {
                    if (!cameraFragment.isShowAnimating() && !cameraFragment.isOverlayShown()) {
                        cameraFragment.startShowAnimation();
                    }
                } else if (firstVisiblePosition <= positionPrev) {
                    if (firstVisiblePosition == positionPrev) {
                        // An unchanged position is checked again 200 ms later against the stored
                        // position, which later scroll events may have updated.
                        scrollHandler.postDelayed(() -> handleScrollPosition(firstVisiblePosition), 200);
                    }
                } else if (!cameraFragment.isHideAnimating() && cameraFragment.isOverlayShown()) {
                    cameraFragment.startHideAnimation();
                }
                lastScrollPosition = firstVisiblePosition;
                return;
            default:
                return;
        }
    }

    /**
     * The position captured when the check was posted is compared with the current
     * lastScrollPosition, using the same show and hide rules as the live scroll handler.
     */
    private void handleScrollPosition(int firstVisiblePosition) {
        if (firstVisiblePosition < lastScrollPosition) {
            if (!cameraFragment.isShowAnimating() && !cameraFragment.isOverlayShown()) {
                cameraFragment.startShowAnimation();
            }
        } else if (firstVisiblePosition > lastScrollPosition && !cameraFragment.isHideAnimating() && cameraFragment.isOverlayShown()) {
            cameraFragment.startHideAnimation();
        }
    }
}
