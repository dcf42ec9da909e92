package com.rensafen.mercari.ui.dynamicgridview;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * A ListAdapter that manages a ArrayList of items.
 */

public abstract class DynamicListAdapter extends StableIdAdapter {

    private ArrayList<Object> items = new ArrayList<>();
    private Context context;
    private int columnCount;

    /**
     * The column count is stored for the grid to read. The initial items get IDs in list order,
     * starting at 0.
     */
    public DynamicListAdapter(Context context, List<?> items, int numColumns) {
        this.context = context;
        this.columnCount = numColumns;

        appendItems(items);
    }

    /** Assign ID's to the given items and adds them to the data set */
    private void appendItems(List<?> items) {
        assignIds(items);
        this.items.addAll(items);
    }

    /** Clear the data set and append the given items */
    public void setItems(List<?> items) {
        // After this, IDs continue from the old counter, so re-adding the same items gives them
        // new IDs.
        clearItems();
        appendItems(items);
        notifyDataSetChanged();
    }

    /** Clear the data set */
    public void clearItems() {
        clearIds();
        items.clear();
        notifyDataSetChanged();
    }

    public void addItem(Object item) {
        assignId(item);
        items.add(item);
        notifyDataSetChanged();
    }

    public void insertItem(int insertPos, Object item) {
        assignId(item);
        items.add(insertPos, item);
        notifyDataSetChanged();
    }

    /** Assign ID's to the given items and adds them to the data set */
    public void addItems(List<?> items) {
        assignIds(items);
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    /** Removes the object from the data set */
    public void removeItem(Object item) {
        // Only the first equal element is removed, but its map entry goes even if an equal element
        // remains.
        items.remove(item);
        removeId(item);
        notifyDataSetChanged();
    }

    /** Removes the objects from the data set */
    public void removeItems(Set items) {
        // Each element of the set is removed once, first occurrence only.
        for(Object item : items) {
            this.items.remove(item);
            removeId(item);
        }
        notifyDataSetChanged();
    }

    /** Return the number of items in the data set */
    @Override
    public int getCount() {
        return items.size();
    }

    /** Returns the item found at a given position of the data set */
    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    /** Returns the number of columns in each row */
    @Override
    public int getColumnCount() {
        return columnCount;
    }

    /**
     * Check if this adapter contains at least one object contained inside the set.
     * @param set is the set of objects that we are looking for.
     * @return true if this adapter contains at least 1 object in the set. Otherwise, false.
     */
    public boolean containsAny(Set<Object> set) {

        for(Object o : set) {

            if(items.contains(o)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Replace oldItem with newItem
     * @param oldItem is the item we are replacing
     * @param newItem is the item we are replacing it with
     * @param position is the position where we want to insert the new item
     */
    public void replaceItem(int position, String oldItem, String newItem) {
        // The position must hold oldItem, or oldItem's ID would move to an item at a different
        // position.
        items.set(position, newItem);
        replaceId(oldItem, newItem);
        notifyDataSetChanged();
    }

    /** Moves an item to another position */
    @Override
    public void moveItem(int fromPosition, int toPosition) {
        // A target at or past the end is ignored. Example: with 5 items, a move to 5 does nothing.
        if (toPosition < getCount()) {
            DragUtils.moveElement(items, fromPosition, toPosition);
            notifyDataSetChanged();
        }
    }

    /**
     * @return the items of the DynamicListAdapter
     **/
    public List<Object> getItems() {
        // This is the live backing list, not a copy. Callers that change it bypass ID assignment
        // and change notification.
        return items;
    }

    protected Context getContext() {
        return context;
    }

    @Override
    public boolean canDrag(int i) {
        // Every position may be dragged unless a subclass overrides this.
        return true;
    }
}
