/*
 * Shows a ToolTipView while the view it is anchored to lies entirely inside the
 * CoordinatorLayout's visible area, and fades it out otherwise. layoutDependsOn ties the tooltip
 * to the view whose id equals its anchor id. onDependentViewChanged (for EditText anchors only)
 * and onDependentViewRemoved both go through updateTooltip, which compares the anchor's rectangle
 * with the parent's drawing rectangle and picks showTooltip or hideTooltip. The two cached Rects
 * and a single AnimatorSet are shared across calls, so a new fade always cancels one still
 * running. Visibility is changed with userSet false, so the visibility the app chose on the view
 * stays readable.
 */
package com.rensafen.mercari.ui.tooltip;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Rect;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.view.animation.FastOutSlowInInterpolator;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;

import com.rensafen.mercari.util.ViewRectHelper;

/**
 * <p>矢印付きのツールチップ用の{@link CoordinatorLayout.Behavior}<br>
 * アンカーとなるViewが親の描画領域に収まっていれば表示し、はみ出していれば非表示にする。
 */
public class ToolTipBehavior extends CoordinatorLayout.Behavior<ToolTipView> {

    /**
     * No-argument constructor, which CoordinatorLayout uses to create the behavior named by the
     * DefaultBehavior annotation on ToolTipView.
     */
    public ToolTipBehavior() {
        super();
    }

    /**
     * Constructor used when the behavior is declared in layout XML through layout_behavior.
     */
    public ToolTipBehavior(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onAttachedToLayoutParams(final CoordinatorLayout.LayoutParams params) {
        // An explicit anchor gravity from XML is kept; only an unset one is replaced, so by
        // default the tooltip sits below its anchor.
        if (params.anchorGravity == Gravity.NO_GRAVITY) {
            // 未設定なら下にする
            params.anchorGravity = Gravity.BOTTOM;
        }
    }

    /**
     * Matching on the anchor id makes CoordinatorLayout deliver the dependency callbacks for
     * exactly the anchor view.
     */
    @Override
    public boolean layoutDependsOn(final CoordinatorLayout parent, final ToolTipView child, final View dependency) {
        // layoutParamsのアンカーがdependencyのもの
        return ((CoordinatorLayout.LayoutParams) child.getLayoutParams()).getAnchorId() == dependency.getId();
    }

    @Override
    public boolean onDependentViewChanged(final CoordinatorLayout parent, final ToolTipView child, final View dependency) {
        // Only EditText anchors are re-checked when they move or resize; other anchors are
        // re-checked only on removal.
        if (isEditText(dependency)) {
            updateTooltip(parent, dependency, child);
        }
        // Returning false tells CoordinatorLayout that the behavior did not change the tooltip's
        // size or position.
        return false;
    }

    private static boolean isEditText(final View dependency) {
        return dependency instanceof EditText;
    }

    private ValueAnimator alphaAnimator;

    private boolean updateTooltip(final CoordinatorLayout parent, final View dependency, final ToolTipView tooltip) {
        // Tooltips anchored elsewhere, or set to GONE through setVisibility, are left alone.
        if (isLinkedTo(dependency, tooltip) == false) {
            return false;
        }
        if (alphaAnimator != null && alphaAnimator.isRunning()) {
            alphaAnimator.cancel();
        }
        // Both rectangles are allocated once and reused, because this runs on every layout change
        // of the anchor.
        if(anchorRect == null) {
            anchorRect = new Rect();
        }
        if(drawingRect == null) {
            drawingRect = new Rect();
        }

        final Rect rect = this.anchorRect;
        final Rect drawingRect = this.drawingRect;

        ViewRectHelper.computeRectWithSize(parent, dependency, rect);
        parent.getDrawingRect(drawingRect);

        // An anchor that is even partly scrolled out of the parent's visible area hides the
        // tooltip; only full containment shows it.
        if (drawingRect.contains(rect)) {
            showTooltip(tooltip);
        } else {
            hideTooltip(tooltip);
        }
        return true;
    }


    /**
     * Runs when the dependency is removed. Unlike onDependentViewChanged, it updates any anchor, not only an EditText.
     */
    @Override
    public void onDependentViewRemoved(final CoordinatorLayout parent, final ToolTipView child, final View dependency) {
        updateTooltip(parent, dependency, child);
    }

    private AnimatorSet animatorSet;

    private void showTooltip(final ToolTipView child) {
        // Returning when already visible keeps repeated layout passes from restarting the fade.
        if (child.getVisibility() == View.VISIBLE) {
            return;
        }
        // userSet is false, so the value returned by getUserSetVisibility, which isLinkedTo
        // checks, is not overwritten by automatic showing.
        child.setVisibilityInternal(View.VISIBLE, false);
        // Only one fade runs at a time, so a hide still in progress is cancelled before the show
        // starts.
        if (animatorSet != null && animatorSet.isRunning()) {
            animatorSet.cancel();
        }
        // playTogether adds to the set's existing children, so a set that has already been used is
        // replaced by a fresh one with the same 500 ms duration and interpolator.
        if (animatorSet == null || !animatorSet.getChildAnimations().isEmpty()) {
            animatorSet = new AnimatorSet();
            animatorSet.setDuration(500L);
            animatorSet.setInterpolator(new FastOutSlowInInterpolator());
        }

        // The fade starts from the current alpha, so a show that interrupts a hide at alpha 0.4
        // runs from 0.4 to 1 instead of jumping.
        ObjectAnimator animator = ObjectAnimator.ofFloat(child, "alpha", child.getAlpha(), 1f);
        animatorSet.playTogether(animator);
        animatorSet.start();
    }

    private void hideTooltip(final ToolTipView child) {
        if (child.getVisibility() == View.INVISIBLE) {
            return;
        }
        // As in showTooltip, the visibility is switched before the fade and without touching the
        // user-set value.
        child.setVisibilityInternal(View.INVISIBLE, false);

        if (animatorSet != null && animatorSet.isRunning()) {
            animatorSet.cancel();
        }
        if (animatorSet == null || !animatorSet.getChildAnimations().isEmpty()) {
            animatorSet = new AnimatorSet();
            animatorSet.setDuration(500L);
            animatorSet.setInterpolator(new FastOutSlowInInterpolator());
        }

        ObjectAnimator animator = ObjectAnimator.ofFloat(child, "alpha", child.getAlpha(), 0f);
        animatorSet.playTogether(animator);
        animatorSet.start();
    }

    private boolean isLinkedTo(final View dependency, final ToolTipView tooltip) {
        if (((CoordinatorLayout.LayoutParams) tooltip.getLayoutParams()).getAnchorId() != dependency.getId()) {
            return false;
        }
        // 外部からGONEが設定されている場合は対象外
        return tooltip.getUserSetVisibility() != View.GONE;
    }

    /**
     * nestedScrollAxes is a bit mask, so a scroll that reports both axes is accepted as well.
     */
    @Override
    public boolean onStartNestedScroll(final CoordinatorLayout parent, final ToolTipView child, final View directTargetChild,
                     final View target, final int nestedScrollAxes) {
        // 縦方向のスクロールのみ受け付ける
        return (nestedScrollAxes & View.SCROLL_AXIS_VERTICAL) != 0;
    }

    private Rect anchorRect;
    private Rect drawingRect;

}
