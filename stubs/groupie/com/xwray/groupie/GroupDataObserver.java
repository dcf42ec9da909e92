// Stand-in for Groupie 2.x (com.xwray.groupie.GroupDataObserver), which no registry here serves.
// Told when a group's rows change, so the adapter can update the RecyclerView.
package com.xwray.groupie;

public interface GroupDataObserver {
    void onChanged(Group group);

    void onItemChanged(Group group, int position);

    void onItemRangeInserted(Group group, int positionStart, int itemCount);

    void onItemRangeRemoved(Group group, int positionStart, int itemCount);
}
