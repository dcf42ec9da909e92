/*
 * Spinner adapter over ListingDraft objects that act as photo directories. The closed spinner
 * shows only the description, through a holder that newView creates and bindView fills.
 * getDropDownView inflates a new row on each call and adds the photo count to every entry except
 * the last.
 */
package com.rensafen.mercari.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rensafen.mercari.models.ListingDraft;

import java.util.ArrayList;

import uk.mercariapp.mercari.R;

public class PhotoDirectorySpinnerAdapter extends InflatingArrayAdapter<ListingDraft> {

    public PhotoDirectorySpinnerAdapter(Context context) {
        // Starts with an empty list.
        super(context, new ArrayList<ListingDraft>());
    }


    @Override
    public View newView(LayoutInflater inflater, int position, ViewGroup parent) {
        View view = inflater.inflate(R.layout.row_photo_dir_spinner, null, false);
        DirectoryViewHolder viewHolder = new DirectoryViewHolder(view);
        view.setTag(viewHolder);
        return view;
    }

    @Override
    public void bindView(ListingDraft listingDraft, int position, View view) {

        ((DirectoryViewHolder) view.getTag()).directoryNameView.setText(listingDraft.getDescription());

    }

    @Override
    public View getDropDownView(int position, View view, ViewGroup parent) {
        Context context = parent.getContext();
        // The passed-in convertView is ignored, and a new drop-down row is inflated on every call.
        view = LayoutInflater.from(context).inflate(R.layout.spinner_drop_down_photo_directory, null);
        ListingDraft item = getItem(position);

        String desc = null;
        // The last entry uses the name-only string with no count. Example: with five directories,
        // position 4 shows only its description, while positions 0 to 3 also show their photo
        // counts.
        if (position == getCount() - 1) {
            desc = context.getString(
                    R.string.PhotoDirectorySpinnerAdapter_directory_name, item.getDescription());
        } else {
            desc = context.getString(
                    R.string.PhotoDirectorySpinnerAdapter_directory_name_and_num,
                    item.getDescription(),
                    item.getPhotos().size());
        }
        ((TextView) view.findViewById(R.id.dir_name)).setText(desc);

        return view;
    }

    class DirectoryViewHolder {
        TextView directoryNameView;

        public DirectoryViewHolder(View view) {
            directoryNameView = (TextView) view.findViewById(R.id.dir_name);
        }
    }
}
