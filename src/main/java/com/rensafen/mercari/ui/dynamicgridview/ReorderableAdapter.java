package com.rensafen.mercari.ui.dynamicgridview;

/**
 * These are the operations an adapter exposes so its items can be reordered by dragging.
 */
public interface ReorderableAdapter {

    void moveItem(int fromPosition, int toPosition);

    boolean canDrag(int position);

    /** Returns the number of columns in each row */
    int getColumnCount();
}
