/*
 * Wraps an Android Rect with edge getters, truncated centers, inset-adjusted bounds and
 * delta-based edge moves. The trim strategies and TrimView use it to read and change the crop.
 */
package com.rensafen.mercari.image.trim;

import android.graphics.Rect;

/**
 * Mutable crop rect; inset is the minimum edge gap that the getInset*() getters build on.
 */
public class TrimRect {

    private Rect rect;
    /**
     * Fixed at construction; TrimView passes its minimum crop size here.
     */
    private final int inset;

    public TrimRect(int left, int top, int right, int bottom, int inset) {
        this.rect = new Rect(left, top, right, bottom);
        this.inset = inset;
    }

    public int getRight() {
        return this.rect.right;
    }

    public int getLeft() {
        return this.rect.left;
    }

    public int getTop() {
        return this.rect.top;
    }

    public int getBottom() {
        return this.rect.bottom;
    }

    public int getCenterX() {
        // Truncates toward zero, so left 0 and right 5 give a center of 2.
        return (int) this.rect.exactCenterX();
    }

    public int getCenterY() {
        return (int) this.rect.exactCenterY();
    }

    public int getInsetRight() {
        // For example, right 900 and inset 240 give 660, the exclusive upper limit
        // OriginalTrimStrategy sets for the left edge.
        return getRight() - inset;
    }

    public int getInsetLeft() {
        return getLeft() + inset;
    }

    public int getInsetTop() {
        return getTop() + inset;
    }

    public int getInsetBottom() {
        return getBottom() - inset;
    }

    /**
     * Setters add a delta instead of setting a value.
     */
    public void moveLeftEdge(int dx) {
        this.rect.left += dx;
    }

    public void moveRightEdge(int dx) {
        this.rect.right += dx;
    }

    public void moveTopEdge(int dy) {
        this.rect.top += dy;
    }

    public void moveBottomEdge(int dy) {
        this.rect.bottom += dy;
    }
}
