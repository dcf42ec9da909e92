// Stand-in for Groupie 2.x (com.xwray.groupie.ExpandableGroup), which no registry here serves.
// A header group followed by child groups that are shown only while the group is expanded.
package com.xwray.groupie;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the header group's rows, then each child's rows in the order added, but only while
 * expanded, since getGroupCount leaves children out when collapsed. Toggling reports the
 * children's combined rows as inserted or removed just after the header: a one-row header with
 * children of 2 and 3 rows reports 5 rows at position 1. Changes from a child are passed on
 * shifted by its offset, and offsetOf gives -1 for a collapsed child, so those changes are
 * dropped. Observers are notified over a copy, so one may unregister during dispatch.
 */
public class ExpandableGroup implements Group, GroupDataObserver {
    private final Group parent;
    private final List<Group> children = new ArrayList<>();
    private final List<GroupDataObserver> observers = new ArrayList<>();
    private boolean isExpanded;

    public ExpandableGroup(Group expandableItem) {
        this(expandableItem, false);
    }

    public ExpandableGroup(Group expandableItem, boolean isExpanded) {
        this.parent = expandableItem;
        this.isExpanded = isExpanded;
        expandableItem.registerGroupDataObserver(this);
        ((ExpandableItem) expandableItem).setExpandableGroup(this);
    }

    public void add(Group group) {
        int start = getItemCount();
        children.add(group);
        group.registerGroupDataObserver(this);
        if (isExpanded) {
            for (GroupDataObserver observer : new ArrayList<>(observers)) {
                observer.onItemRangeInserted(this, start, group.getItemCount());
            }
        }
    }

    public boolean isExpanded() {
        return isExpanded;
    }

    public Group getGroup(int position) {
        return position == 0 ? parent : children.get(position - 1);
    }

    public int getGroupCount() {
        return 1 + (isExpanded ? children.size() : 0);
    }

    /** Shows or hides the children, reporting their rows as inserted or removed. */
    public void onToggleExpanded() {
        int childCount = childItemCount();
        isExpanded = !isExpanded;
        int start = parent.getItemCount();
        for (GroupDataObserver observer : new ArrayList<>(observers)) {
            if (isExpanded) {
                observer.onItemRangeInserted(this, start, childCount);
            } else {
                observer.onItemRangeRemoved(this, start, childCount);
            }
        }
    }

    private int childItemCount() {
        int count = 0;
        for (Group child : children) {
            count += child.getItemCount();
        }
        return count;
    }

    @Override
    public int getItemCount() {
        return parent.getItemCount() + (isExpanded ? childItemCount() : 0);
    }

    @Override
    public Item getItem(int position) {
        int index = position;
        for (int i = 0; i < getGroupCount(); i++) {
            Group group = getGroup(i);
            if (index < group.getItemCount()) {
                return group.getItem(index);
            }
            index -= group.getItemCount();
        }
        throw new IndexOutOfBoundsException("Wanted item at " + position + " but there are only " + getItemCount() + " items");
    }

    @Override
    public int getPosition(Item item) {
        int offset = 0;
        for (int i = 0; i < getGroupCount(); i++) {
            Group group = getGroup(i);
            int position = group.getPosition(item);
            if (position >= 0) {
                return offset + position;
            }
            offset += group.getItemCount();
        }
        return -1;
    }

    private int offsetOf(Group group) {
        int offset = 0;
        for (int i = 0; i < getGroupCount(); i++) {
            Group current = getGroup(i);
            if (current == group) {
                return offset;
            }
            offset += current.getItemCount();
        }
        return -1;
    }

    @Override
    public void registerGroupDataObserver(GroupDataObserver groupDataObserver) {
        observers.add(groupDataObserver);
    }

    @Override
    public void unregisterGroupDataObserver(GroupDataObserver groupDataObserver) {
        observers.remove(groupDataObserver);
    }

    @Override
    public void onChanged(Group group) {
        for (GroupDataObserver observer : new ArrayList<>(observers)) {
            observer.onChanged(this);
        }
    }

    @Override
    public void onItemChanged(Group group, int position) {
        int offset = offsetOf(group);
        if (offset >= 0) {
            for (GroupDataObserver observer : new ArrayList<>(observers)) {
                observer.onItemChanged(this, offset + position);
            }
        }
    }

    @Override
    public void onItemRangeInserted(Group group, int positionStart, int itemCount) {
        int offset = offsetOf(group);
        if (offset >= 0) {
            for (GroupDataObserver observer : new ArrayList<>(observers)) {
                observer.onItemRangeInserted(this, offset + positionStart, itemCount);
            }
        }
    }

    @Override
    public void onItemRangeRemoved(Group group, int positionStart, int itemCount) {
        int offset = offsetOf(group);
        if (offset >= 0) {
            for (GroupDataObserver observer : new ArrayList<>(observers)) {
                observer.onItemRangeRemoved(this, offset + positionStart, itemCount);
            }
        }
    }
}
