package com.rensafen.mercari.image.trim;

import android.graphics.Rect;

/**
 * Mutable crop rect; inset is the minimum edge gap that g() through j() build on.
 */
public class TrimRect {

    private Rect rect;
    private final int inset;

    public TrimRect(int left, int top, int right, int bottom, int inset) {
        this.rect = new Rect(left, top, right, bottom);
        this.inset = inset;
    }

    public int a() {
        return this.rect.right;
    }

    public int b() {
        return this.rect.left;
    }

    public int c() {
        return this.rect.top;
    }

    public int d() {
        return this.rect.bottom;
    }

    /**
     * Centres are truncated to int.
     */
    public int e() {
        return (int) this.rect.exactCenterX();
    }

    public int f() {
        return (int) this.rect.exactCenterY();
    }

    public int g() {
        return a() - inset;
    }

    public int h() {
        return b() + inset;
    }

    public int i() {
        return c() + inset;
    }

    public int j() {
        return d() - inset;
    }

    /**
     * Setters add a delta instead of setting a value; a(int) and b(int) move left and right, the
     * opposite edges to what a() and b() read.
     */
    public void a(int dx) {
        this.rect.left += dx;
    }

    public void b(int dx) {
        this.rect.right += dx;
    }

    public void c(int dy) {
        this.rect.top += dy;
    }

    public void d(int dy) {
        this.rect.bottom += dy;
    }
}
