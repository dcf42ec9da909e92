/*
 * Drives a search header made of a tab row, a filter panel, a sort panel and a shadow overlay that
 * covers the content below while a panel is open. Tab changes arrive from SearchSelectView through
 * onSelectedIdChanged, which either shows the matching panel or hides the current one. The
 * shadow's visibility doubles as the open or closed state, so the show animation and
 * onContentsShown fire on the first open but not when switching between panels. While either
 * animation runs, clicks on the tabs and both panels are disabled, and they are re-enabled when it
 * ends. Touching the shadow resets the tabs, which closes the panel through the same listener
 * path.
 */
package com.rensafen.mercari.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cookpad.puree.Puree;
import com.rensafen.mercari.log.LogEvent;

import uk.mercariapp.mercari.R;

public class SearchHeaderView extends LinearLayout implements SearchSelectView.OnChangeListener {
    private SearchSelectView selectView;
    private View shadowView;
    private View filterView;
    private SearchSortView sortView;

    /**
     * Panel most recently shown; the animation listeners act on it when they end.
     */
    private View currentView;
    private Animation hideAnimation;
    private Animation showAnimation;

    private OnContentsChangeListener contentsListener;

    public SearchHeaderView(final Context context) {
        super(context);
        initViews();
    }

    public SearchHeaderView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public SearchHeaderView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * Called from every constructor; the layout is inflated with this view as parent, so root is
     * this view and the lookups search its new children.
     */
    public void initViews() {
        Context context = getContext();

        setOrientation(VERTICAL);

        View root = LayoutInflater.from(context).inflate(R.layout.view_search_header, this);

        selectView = (SearchSelectView) root.findViewById(R.id.select_search);
        selectView.setOnChangeListener(this);
        shadowView = root.findViewById(R.id.search_shadow);
        // Consumes every touch on the overlay by returning true, so nothing under it receives
        // touches; only ACTION_DOWN resets, so a drag does not reset again on each move.
        shadowView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    resetSelect();
                }
                return true;
            }
        });
        filterView = root.findViewById(R.id.search_filter_view);
        sortView = (SearchSortView) root.findViewById(R.id.search_sort_view);

        // Defaults to the filter panel so that a hide before any tab is chosen still has a panel
        // to animate.
        currentView = filterView;

        hideAnimation = AnimationUtils.loadAnimation(context, R.anim.search_contents_out);
        hideAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(final Animation animation) {
                // Disabling clicks stops a tap from starting another transition mid-animation;
                // SearchSelectView and SearchSortView override setClickable to ignore taps
                // instead.
                selectView.setClickable(false);
                filterView.setClickable(false);
                sortView.setClickable(false);
            }

            @Override
            public void onAnimationRepeat(final Animation animation) {

            }

            @Override
            public void onAnimationEnd(final Animation animation) {
                // hideContent leaves the current panel visible so the out animation can play; both
                // panels are hidden only here, after it finishes.
                currentView.setAnimation(null);
                filterView.setVisibility(View.GONE);
                sortView.setVisibility(View.GONE);

                selectView.setClickable(true);
                filterView.setClickable(true);
                sortView.setClickable(true);
            }
        });
        showAnimation = AnimationUtils.loadAnimation(context, R.anim.search_contents_in);
        showAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(final Animation animation) {
                selectView.setClickable(false);
                filterView.setClickable(false);
                sortView.setClickable(false);
            }

            @Override
            public void onAnimationRepeat(final Animation animation) {

            }

            @Override
            public void onAnimationEnd(final Animation animation) {
                currentView.setAnimation(null);
                // The panel is already visible from showContent; this restores it in case a hide
                // animation's end set it to GONE in between.
                currentView.setVisibility(View.VISIBLE);

                selectView.setClickable(true);
                filterView.setClickable(true);
                sortView.setClickable(true);
            }
        });
    }

    public void setOnContentsListener(OnContentsChangeListener listener) {
        contentsListener = listener;
    }

    @Override
    public void onSelectedIdChanged(int id) {
        // Any other id, including 0 when no tab is selected, closes the open panel.
        switch (id) {
            case R.id.search_filter:
                showContent(filterView);
                break;
            case R.id.search_sort:
                showContent(sortView);
                break;
            default:
                hideContent();
        }
    }

    /**
     * Switching from filter to sort while open hides filter and shows sort at once with no
     * animation, because the shadow is already visible.
     */
    private void showContent(View newView) {
        currentView = newView;
        if (currentView == sortView) {
            filterView.setVisibility(View.GONE);
        } else {
            sortView.setVisibility(View.GONE);
            // Logged each time the filter panel is shown, including when switching back from sort.
            Puree.send(LogEvent.newBuilder("search", "search_filter_tap").send());
        }
        currentView.setVisibility(View.VISIBLE);

        if (shadowView.getVisibility() != View.VISIBLE) {
            shadowView.setVisibility(View.VISIBLE);
            currentView.startAnimation(showAnimation);

            if (contentsListener != null) contentsListener.onContentsShown();
        }

    }

    /**
     * The hide animation is started before any panel becomes GONE; its onAnimationEnd does the
     * hiding. onContentsHidden is sent on each call, whether or not the shadow was visible.
     */
    private void hideContent() {
        if (currentView != null) {
            currentView.startAnimation(hideAnimation);
            if (currentView == sortView) {
                filterView.setVisibility(View.GONE);
            } else {
                sortView.setVisibility(View.GONE);
            }

            if (contentsListener != null) contentsListener.onContentsHidden();
        }

        shadowView.setVisibility(View.GONE);
    }

    /**
     * A non-TextView argument fails the cast with ClassCastException; null passes the cast and is
     * skipped.
     */
    public void updateLabel(View view) {
        TextView sortLabel = (TextView) view;

        if (sortLabel != null) {
            selectView.setLabelLeft(sortLabel.getText().toString());
        }
    }

    /**
     * Uses the shadow's visibility as the open or closed state, so it reports hidden only after
     * hideContent has run.
     */
    public boolean isSearchHidden() {
        return shadowView.getVisibility() == View.GONE;
    }

    /**
     * SearchSelectView clears every tab and reports id 0, which reaches hideContent through
     * onSelectedIdChanged.
     */
    public void resetSelect() {
        selectView.reset();
    }

    public interface OnContentsChangeListener {
        void onContentsShown();

        void onContentsHidden();
    }
}
