package com.rensafen.mercari.ui.dynamicgridview;

import android.widget.BaseAdapter;

import java.util.HashMap;
import java.util.List;

/**
 * Base adapter with stable IDs. Every time an object is added to the datset, it's assigned
 * a unique sequential ID starting at 0.
 */
public abstract class StableIdAdapter extends BaseAdapter implements ReorderableAdapter{

    /**
     * IDs only grow. clearIds does not reset this counter, so an ID is never handed out twice.
     */
    private int nextId = 0;
    private HashMap<Object, Integer> idMap = new HashMap<>();

    /** Assigns the next sequential ID to the given object */
    protected void assignId(Object target) {
        // An object added twice, or two equal objects, share one map entry, and the later ID
        // replaces the earlier one.
        idMap.put(target, nextId++);
    }

    protected void assignIds(List<?> solvedItems) {

        for (Object u: solvedItems) {
            assignId(u);
        }
    }

    @Override
    public long getItemId(int position) {

        long itemId;
        // Positions outside the map's size give -1.
        if (position >= 0 && position < idMap.size()) {
            Object item = getItem(position);
            itemId = (long)idMap.get(item);
        } else {
            itemId = -1;
        }

        return itemId;
    }

    protected void clearIds() {
        idMap.clear();
    }

    protected void removeId(Object target) {
        idMap.remove(target);
    }

    /**
     * The target object takes over the source object's ID, so the grid sees the same item.
     */
    protected void replaceId(Object srcObj, Object targetObj) {
        int id = idMap.get(srcObj);
        idMap.remove(srcObj);
        idMap.put(targetObj, id);
    }

    @Override
    public final boolean hasStableIds() {
        // This is final because IDs stay with their objects for as long as those objects stay in
        // the adapter.
        return true;
    }
}
