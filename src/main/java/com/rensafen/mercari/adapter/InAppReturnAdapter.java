/*
 * Shows transaction evidences as list rows, each with the related item's thumbnail and name;
 * newView builds the row and its holder, and bindView fills them in.
 */
package com.rensafen.mercari.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rensafen.mercari.models.TransactionEvidence;
import com.rensafen.mercari.ui.CachedImageView;

import java.util.List;

import uk.mercariapp.mercari.R;

public class InAppReturnAdapter extends InflatingArrayAdapter<TransactionEvidence> {

    public InAppReturnAdapter(Context context, List<TransactionEvidence> evidences) {
        super(context, evidences);
    }

    @Override
    public View newView(LayoutInflater inflater, int layoutId, ViewGroup container) {
        // The layoutId argument is not used; every row inflates row_in_app_return and carries its
        // holder in the tag, which bindView casts back.
        final View view = inflater.inflate(R.layout.row_in_app_return, null);
        view.setTag(new InAppReturnHolder(view));
        return view;
    }

    @Override
    public void bindView(TransactionEvidence evidence, int position, View view) {
        final InAppReturnHolder holder = (InAppReturnHolder) view.getTag();

        holder.title.setText(evidence.getItem().name);
        holder.image.setUrl(evidence.getItem().thumbnailUrl);
    }

    static class InAppReturnHolder {
        public CachedImageView image;
        public TextView title;

        InAppReturnHolder(View view) {
            image = (CachedImageView) view.findViewById(R.id.image_photo);
            title = (TextView) view.findViewById(R.id.text_title);
        }
    }
}
