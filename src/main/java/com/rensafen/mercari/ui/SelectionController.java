/*
 * Keeps a checkable list, a clear-selection menu item and a decision button in step for a
 * selection screen. bindList must run before any method that reads listAdapter, because none of
 * them check it for null. The menu and button bindings are optional, and their visibility setters
 * do nothing until bound. Control visibility survives recreation through saveState and
 * restoreState, and restored values take effect the next time bindMenu or updateSelection runs.
 * List clicks and decision presses reach the caller through SelectionListener.
 */
package com.rensafen.mercari.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.rensafen.mercari.models.SearchKeys;

import java.util.List;

import org.json.JSONObject;

public class SelectionController implements AdapterView.OnItemClickListener {
	private ListCheckController listAdapter;
	private ClearMenuItem clearMenu;
	private ViewVisibilityController decisionButton;
	/**
	 * -1 means nothing was restored. restoreState replaces it with a saved visibility, and a
	 * missing Bundle key reads as 0, which is View.VISIBLE.
	 */
	private int decisionVisibility = -1;
	private int clearMenuVisibility = -1;
	
	private SelectionListener listener;

	/**
	 * With clearFilter set, every row is checked and ids is ignored. The decision button then
	 * takes the restored visibility or GONE, while the clear item is always shown.
	 */
	public void updateSelection(List<String> ids, boolean clearFilter) {
		if (clearFilter) {
			listAdapter.checkAll();
		} else {
			listAdapter.checkIds(ids);
		}
		int visibility = decisionVisibility != -1 ? decisionVisibility : View.GONE;
		setDecisionVisibility(visibility);
		setClearMenuVisibility(View.VISIBLE);
	}

	public void clearSelection() {
		// Nothing changes when no row is checked, so the decision button is only revealed after a
		// real uncheck.
		if (getSelectedPositions().length > 0) {
			listAdapter.uncheckAll();
			setDecisionVisibility(View.VISIBLE);
		}
	}

	public void bindList(ListView listView, List<JSONObject> prefectures) {
		listAdapter = ListCheckController.create(listView, prefectures, this);
	}

	public void bindMenu(Activity activity, Menu menu) {
		int visibility = clearMenuVisibility != -1 ? clearMenuVisibility : View.GONE;
		bindMenuWithVisibility(activity, menu, visibility);
	}

	public void bindMenuWithVisibility(Activity activity, Menu menu, int visibility) {
		clearMenu = ClearMenuItem.create(activity, menu, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clearSelection();
			}
		}, visibility);
	}

	public void bindDecisionButton(View decisionButton) {
		this.decisionButton = ViewVisibilityController.create(decisionButton, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onDecisionPressed();
				}
			}
		});
	}

	public void resetList() {
		listAdapter.toggleAll();
	}

	/**
	 * Each checked id becomes a position by subtracting one after the cast, so ids {1, 4} give
	 * positions {0, 3}.
	 */
	public int[] getSelectedPositions() {
		long[] checkedIds = listAdapter.getCheckedIds();
		int[] result = new int[checkedIds.length];
		for (int i = 0, len = checkedIds.length; i < len; i++) {
			result[i] = (int) checkedIds[i] - 1;
		}
		return result;
	}

	
	public boolean hasSelection() {
		return listAdapter.isAllChecked();
	}
	
	public void setButtonsVisibility(int visibility) {
		setDecisionVisibility(visibility);
		setClearMenuVisibility(visibility);
	}
	
	public void setDecisionVisibility(int visibility) {
		if (decisionButton != null) {
			decisionButton.setVisibility(visibility);
		}
	}
	
	public void setClearMenuVisibility(int visibility) {
		if (clearMenu != null) {
			clearMenu.setVisibility(visibility);
		}
	}
	
	public int getDecisionVisibility() {
		// Unbound controls report GONE, so saveState stores GONE for them.
		return decisionButton != null ? decisionButton.getVisibility() : View.GONE;
	}
	
	public int getClearMenuVisibility() {
		return clearMenu != null ? clearMenu.getVisibility() : View.GONE;
	}
	
	public void restoreState(Bundle savedState) {
		decisionVisibility = savedState.getInt("decision_button_visibility");
		clearMenuVisibility = savedState.getInt("clear_menu_visibility");		
	}

	public void saveState(Bundle savedState) {
		savedState.putInt("decision_button_visibility", getDecisionVisibility());
		savedState.putInt("clear_menu_visibility", getClearMenuVisibility());		
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The adapter's items must be JSONObject or this cast throws. An item with no name reads
		// as an empty string and takes the else branch.
		JSONObject selectedItem = (JSONObject) parent.getAdapter().getItem(position);
		if (SearchKeys.OVERALL_NAME.equals(selectedItem.optString("name"))) {
			if (listener != null) {
				listener.onOverallSelected();
			}
		} else {
			resetList();
			setDecisionVisibility(View.VISIBLE);
		}
		
	}
	
	public void setListener(SelectionListener listener) {
		this.listener = listener;
	}
	
	public static interface SelectionListener {
		void onOverallSelected();

		void onDecisionPressed();
	}
}
