/*
 * Base for cursor-backed list adapters that inflate one fixed layout for each row view. Subclasses
 * call super.newView to get the inflated view and supply bindView. The constructor passes
 * autoRequery straight to CursorAdapter.
 */
package com.rensafen.mercari.adapter;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class BaseCursorAdapter extends CursorAdapter {

    LayoutInflater inflater;
    int layoutId;

    public BaseCursorAdapter(Context context, Cursor c, int layoutId, boolean autoRequery) {
        super(context, c, autoRequery);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.layoutId = layoutId;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // Inflated with no parent, so the view is not attached here; the list attaches it later.
        final View view = inflater.inflate(layoutId, null);
        return view;
    }

}
