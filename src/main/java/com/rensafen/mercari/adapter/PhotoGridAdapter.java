/*
 * Grid of the photos in the chosen directory, with numbered multi-selection. The directory list
 * and the current index decide which photos appear, and PhotoSelector keeps the selection order
 * and limit. A tap toggles the photo in the selector and then calls the click listener; binding
 * reads the selector to show a 1-based order number and a frame on each selected photo. The
 * listener field is static, so all instances of this adapter share one listener.
 */
package com.rensafen.mercari.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rensafen.mercari.manager.PhotoSelector;
import com.rensafen.mercari.models.ListingDraft;
import com.rensafen.mercari.models.PhotoItem;
import com.rensafen.mercari.ui.ThumbNailImageView;

import java.util.ArrayList;
import java.util.List;

import uk.mercariapp.mercari.R;

public class PhotoGridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private PhotoSelector selectionManager;
    private List<ListingDraft> directories;
    /**
     * Defaults to 0; it must index into directories whenever the list is non-empty, because
     * getCurrentPhotos reads it without a range check.
     */
    private int currentDirectoryIndex;
    /**
     * Because the field is static, setting or clearing it through any instance affects all of
     * them.
     */
    private static OnPhotoClickListener selectionListener;

    public PhotoGridAdapter(List<ListingDraft> dirs, int maxSelectionNum) {
        directories = dirs;
        selectionManager = new PhotoSelector(maxSelectionNum);
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.row_photo, parent, false);
        return new PhotoViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        PhotoViewHolder vh = (PhotoViewHolder) holder;
        PhotoItem photo = getCurrentPhotos().get(position);
        // The callback stores a path reported by the thumbnail view back into the PhotoItem, so
        // later binds pass that path.
        vh.thumbnailView.bind(photo.getPhotoPath(), Integer.toString(photo.getPhotoId()), photo.getPosition(), (path) -> setPhotoPath(photo, path));
        if (selectionManager.containsPhoto(photo)) {
            // indexOfPhoto is 0-based, so the third selected photo shows "3".
            int num = selectionManager.indexOfPhoto(photo) + 1;
            vh.numberView.setText(String.valueOf(num));
            vh.numberView.setVisibility(View.VISIBLE);
            vh.frameView.setVisibility(View.VISIBLE);
        } else {
            vh.numberView.setVisibility(View.GONE);
            vh.frameView.setVisibility(View.GONE);
        }
    }

    private static void setPhotoPath(PhotoItem photo, String path) {
        photo.setPhotoPath(path);
    }

    @Override
    public int getItemCount() {
        // Returns 0 for an empty directory list before trying to index into it.
        if (directories.size() == 0) {
            return 0;
        }
        return directories.get(currentDirectoryIndex).getPhotos().size();
    }

    public void setSelectionListener(OnPhotoClickListener listener){
        selectionListener = listener;
    }

    public void clearSelectionListener() {
        selectionListener = null;
    }

    public void setSelectedPhotos(ArrayList<PhotoItem> photos) {
        selectionManager.setSelectedPhotos(photos);
    }

    public ArrayList<PhotoItem> getSelectedPhotos() {
        return selectionManager.getSelectedPhotos();
    }

    public void clearSelection() {
        selectionManager.clearSelection();
    }

    /**
     * Only changes the index; no change notification is sent from here.
     */
    public void setCurrentDirectory(int dirIndex) {
        currentDirectoryIndex = dirIndex;
    }

    public List<PhotoItem> getCurrentPhotos() {
        return directories.get(currentDirectoryIndex).getPhotos();
    }

    private class PhotoViewHolder extends RecyclerView.ViewHolder {
        ThumbNailImageView thumbnailView;
        View frameView;
        TextView numberView;

        public PhotoViewHolder(View itemView) {
            super(itemView);

            thumbnailView = (ThumbNailImageView) itemView.findViewById(R.id.gallery_photo_iv);
            frameView = itemView.findViewById(R.id.select_photo_frame);
            numberView = (TextView) itemView.findViewById(R.id.select_number_tv);
            thumbnailView.setOnClickListener(v -> onPhotoClicked(v));
        }

        private void onPhotoClicked(View v) {
            // The layout position is mapped into the photo list of the directory that is current
            // at tap time.
            int position = getLayoutPosition();
            PhotoItem photo = getCurrentPhotos().get(position);
            // The selection changes before the listener is told, so the listener sees the updated
            // selection; this handler does not rebind the cell itself.
            selectionManager.togglePhoto(photo);
            if(selectionListener != null) {
                selectionListener.onPhotoSelected(v, position);
            }
        }

    }
}
