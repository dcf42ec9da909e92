/*
 * Array adapter base that splits getView into newView, called only when no view is available to
 * reuse, and bindView, called for every row. Subclasses supply both. asObservable exposes the
 * current items as an Rx Observable.
 */
package com.rensafen.mercari.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.List;

import rx.Observable;

public abstract class InflatingArrayAdapter<T> extends ArrayAdapter<T> {

    private LayoutInflater inflater;

    public InflatingArrayAdapter(Context context, List<T> objects) {
        // Resource -1: the inherited view creation is never reached, because getView is final and
        // uses newView.
        super(context, -1, objects);

        setInflater(context);
    }

    private void setInflater(Context context) {
        inflater = LayoutInflater.from(context);
    }

    @Override
    public final View getView(int position, View convertView, final ViewGroup parent) {
        if (convertView == null) {
            convertView = newView(inflater, position, parent);
            if (convertView == null) {
                throw new IllegalStateException("newView result must not be null.");
            }
        }

        bindView(getItem(position), position, convertView);

        return convertView;
    }

    public Observable<T> asObservable() {
        final InflatingArrayAdapter<T> adapter = this;

        if (getCount() == 0) {
            return Observable.empty();
        }

        // window(count) puts all the indices into one inner Observable, toBlocking().single()
        // takes that window, and a raw cast returns it. Example: 3 items give range 0..2, mapped
        // to items 0, 1 and 2.
        return (Observable) Observable.range(0, getCount())
                .map(i -> adapter.getItemAt(i))
                .window(getCount())
                .toBlocking()
                .single();
    }

    private Object getItemAt(Integer i) {
        return getItem(i);
    }

    abstract public View newView(LayoutInflater inflater, int position, final ViewGroup parent);

    abstract public void bindView(T item, int position, View convertView);

}
