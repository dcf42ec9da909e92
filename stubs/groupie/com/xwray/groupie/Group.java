// Stand-in for Groupie 2.x (com.xwray.groupie.Group), which no registry here serves.
// A block of one or more adapter rows (Items).
package com.xwray.groupie;

public interface Group {
    int getItemCount();

    Item getItem(int position);

    int getPosition(Item item);

    void registerGroupDataObserver(GroupDataObserver groupDataObserver);

    void unregisterGroupDataObserver(GroupDataObserver groupDataObserver);
}
