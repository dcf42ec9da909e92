package com.rensafen.mercari.ui.dynamicgridview;

import android.view.View;

import java.util.List;

public class DragUtils {

    /** Moves the element at the original position to the final position,
     * shifting the elements in between.
     * @param list Any type of list
     * @param from Original position
     * @param to Final position
     */
    public static void moveElement(List list, int from, int to) {
        // The target index counts from the list after removal. Example: [a,b,c] moved from 0 to 2
        // gives [b,c,a].
        list.add(to, list.remove(from));
    }

    public static float halfWidth(View v) {
        // This uses integer division before widening, so a width of 5 gives 2.0.
        return Math.abs((v.getRight() - v.getLeft()) / 2);
    }

    public static float halfHeight(View v) {
        return Math.abs((v.getBottom() - v.getTop()) / 2);
    }
}
