/*
 * Drives a multiple-choice ListView whose row 0 acts as an "all" row and whose other rows are
 * JSONObject items matched by their id string. The allChecked flag mirrors row 0 and is kept in
 * step by checkIds, setAllChecked and toggleAll, while getCheckedIds reads the list's own checked
 * state.
 */
package com.rensafen.mercari.ui;

import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.rensafen.mercari.adapter.MultipleSelectFilterAdapter;

import java.util.List;

import org.json.JSONObject;

public class ListCheckController {

    public static ListCheckController create(ListView listView, List<JSONObject> data, AdapterView.OnItemClickListener clickListener) {
        return new ListCheckController(listView, data, clickListener);
    }

    private ListView listView;
    private boolean allChecked;

    private ListCheckController(ListView listView, List<JSONObject> data, AdapterView.OnItemClickListener clickListener) {
        this.listView = listView;

        this.listView.setAdapter(new MultipleSelectFilterAdapter(listView.getContext(), data));
        this.listView.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);
        this.listView.setOnItemClickListener(clickListener);
    }

    /**
     * A null list clears only row 0 and the flag, leaving the item rows as they were.
     */
    public void checkIds(List<String> ids) {
        if (ids == null) {
            listView.setItemChecked(0, false);
            allChecked = false;
            return;
        }
        ListAdapter adapter = listView.getAdapter();
        int count = getItemCount();

        boolean check;
        // Starts at 1 to skip the all row; an item without an id gives an empty string from
        // optString, which is checked only if ids contains it.
        for (int i = 1; i < count; i++) {
            JSONObject item = (JSONObject) adapter.getItem(i);
            check = ids.contains(item.optString("id"));
            listView.setItemChecked(i, check);
        }

        // For example, with 5 rows (all plus 4 items) and all 4 checked, 4 == 5 - 1 gives true.
        // Row 0 is then set to match allChecked.
        listView.setItemChecked(0, false);
        allChecked = listView.getCheckedItemIds().length == getItemCount() - 1;
        listView.setItemChecked(0, allChecked);
    }

    public void checkAll() {
        setAllChecked(true);
    }

    public void uncheckAll() {
        setAllChecked(false);
    }

    void setAllChecked(boolean checked) {
        allChecked = checked;
        int count = getItemCount();

        for (int i = 0; i < count; i++) {
            listView.setItemChecked(i, allChecked);
        }
    }

    /**
     * 「すべて」のチェックを自動チェック・解除します。
     */
    public void toggleAll() {
        // When all was on, only row 0 is unchecked and the item rows keep their checks. Otherwise
        // row 0 is checked only if every item row is checked, e.g. 5 rows with 4 checked ids gives
        // 4 == 5 - 1.
        if (allChecked) {
            allChecked = false;
            listView.setItemChecked(0, allChecked);
        } else {
            if (listView.getCheckedItemIds().length == getItemCount() - 1) {
                allChecked = true;
                listView.setItemChecked(0, allChecked);
            }
        }
    }

    public long[] getCheckedIds() {
        return listView.getCheckedItemIds();
    }

    public boolean isAllChecked() {
        return allChecked;
    }

    /**
     * Unwraps a HeaderViewListAdapter so header and footer rows are not counted.
     */
    int getItemCount() {
        ListAdapter adapter = listView.getAdapter();
        if (adapter instanceof HeaderViewListAdapter) {
            return ((HeaderViewListAdapter) adapter).getWrappedAdapter().getCount();
        } else {
            return adapter.getCount();
        }
    }

}
