/*
 * Lists return reasons as single-line text rows showing each reason's description. The view holder
 * is kept in the view tag between newView and bindView.
 */
package com.rensafen.mercari.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rensafen.mercari.models.ReturnReason;

import java.util.List;

import uk.mercariapp.mercari.R;

/**
 * 返品理由の一覧用のアダプタ
 */
public class ReturnReasonAdapter extends InflatingArrayAdapter<ReturnReason> {

    public ReturnReasonAdapter(Context context, List<ReturnReason> objects) {
        super(context, objects);
    }

    @Override
    public View newView(LayoutInflater inflater, int position, ViewGroup parent) {
        // row_single_line must contain a view with the ID single_text, which the holder looks up.
        View view = inflater.inflate(R.layout.row_single_line, null);

        ReturnReasonViewHolder holder = new ReturnReasonViewHolder(view);
        view.setTag(holder);

        return view;
    }

    @Override
    public void bindView(ReturnReason item, int position, View view) {
        ReturnReasonViewHolder holder = (ReturnReasonViewHolder) view.getTag();

        holder.text.setText(item.getDescription());
    }

    /**
     * An inner class rather than a static one, so each holder also references the adapter.
     */
    class ReturnReasonViewHolder {
        TextView text;
        ReturnReasonViewHolder(View view) {
            this.text = (TextView) view.findViewById(R.id.single_text);
        }
    }

}
