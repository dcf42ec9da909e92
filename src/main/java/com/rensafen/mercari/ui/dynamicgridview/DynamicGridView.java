package com.rensafen.mercari.ui.dynamicgridview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.GridView;
import android.widget.ListAdapter;

/**
 * GridView whose items can be reordered by dragging. A drag starts with {@link #startDragging(int)}
 * (the callers do it from a long click); while the finger moves, the dragged item is moved through
 * the {@link ReorderableAdapter} to the cell under it; lifting the finger reports the drop, and the
 * drop listener ends the drag with {@link #stopDragging()}.
 */
public class DynamicGridView extends GridView {

    /** Told when a dragged item is let go. */
    public interface OnDropListener {
        void onActionDrop();
    }

    /** Decides whether the item at a position may be picked up or moved over. */
    public interface OnSelectedItemDraggableListener {
        boolean isDraggable(int position);
    }

    private OnDropListener onDropListener;
    private OnSelectedItemDraggableListener draggableListener;
    private boolean dragging;
    private int dragPosition = INVALID_POSITION;

    public DynamicGridView(Context context) {
        super(context);
    }

    public DynamicGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DynamicGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnDropListener(OnDropListener listener) {
        this.onDropListener = listener;
    }

    public void setOnSelectedItemDraggableListener(OnSelectedItemDraggableListener listener) {
        this.draggableListener = listener;
    }

    public boolean isDragging() {
        return dragging;
    }

    /** Picks up the item at the position, unless it may not be dragged. */
    public void startDragging(int position) {
        if (position == INVALID_POSITION || !canDrag(position)) {
            return;
        }
        dragging = true;
        dragPosition = position;
        getParent().requestDisallowInterceptTouchEvent(true);
    }

    public void stopDragging() {
        dragging = false;
        dragPosition = INVALID_POSITION;
    }

    /** Removes the item at the position from the adapter's data set. */
    public void removeItemAt(int position) {
        ListAdapter adapter = getAdapter();
        if (adapter instanceof DynamicListAdapter && position >= 0 && position < adapter.getCount()) {
            DynamicListAdapter listAdapter = (DynamicListAdapter) adapter;
            listAdapter.removeItem(listAdapter.getItem(position));
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return dragging || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!dragging) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                int target = pointToPosition((int) ev.getX(), (int) ev.getY());
                if (target != INVALID_POSITION && target != dragPosition && canDrag(target)
                    && getAdapter() instanceof ReorderableAdapter) {
                    ((ReorderableAdapter) getAdapter()).moveItem(dragPosition, target);
                    dragPosition = target;
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (onDropListener != null) {
                    onDropListener.onActionDrop();
                } else {
                    stopDragging();
                }
                return true;
            default:
                return true;
        }
    }

    private boolean canDrag(int position) {
        ListAdapter adapter = getAdapter();
        if (adapter instanceof ReorderableAdapter && !((ReorderableAdapter) adapter).canDrag(position)) {
            return false;
        }
        return draggableListener == null || draggableListener.isDraggable(position);
    }
}
