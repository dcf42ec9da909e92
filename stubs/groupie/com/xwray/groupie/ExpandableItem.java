// Stand-in for Groupie 2.x (com.xwray.groupie.ExpandableItem), which no registry here serves.
// The header row of an ExpandableGroup; it is handed its group so it can toggle it.
package com.xwray.groupie;

public interface ExpandableItem {
    void setExpandableGroup(ExpandableGroup onToggleListener);
}
