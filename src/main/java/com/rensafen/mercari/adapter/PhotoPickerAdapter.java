/*
 * Shows device photos in a RecyclerView grid. Each cell's MediaStore mini thumbnail is loaded on
 * the io scheduler and displayed on the main thread. Each holder keeps the Subscription for its
 * current load, which onBindViewHolder cancels before starting a new one. setSelectedSlots turns
 * slot entries into an id list, and cells whose photo id is in it show a focus overlay. A
 * thumbnail tap reports the PhotoItem together with the cell's focus view.
 */
package com.rensafen.mercari.adapter;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.rensafen.mercari.models.PhotoItem;
import com.rensafen.mercari.ui.MultiModePhotoPickerSlotView;
import com.rensafen.mercari.ui.ThumbNailImageView;
import com.rensafen.mercari.util.Strings;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscription;

import uk.mercariapp.mercari.R;

public class PhotoPickerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final List<PhotoItem> photos = new ArrayList<>();
    /**
     * Ids taken from the picker's slot entries and compared with each item's photo id when
     * binding.
     */
    private List<Integer> selectedIds = new ArrayList<>();
    private OnPhotoClickListener listener;

    public interface OnPhotoClickListener {
        void onPhotoClick(View view, PhotoItem item);
    }

    public void setOnPhotoClickListener(OnPhotoClickListener listener) {
        this.listener = listener;
    }

    public void setPhotos(List<PhotoItem> newPhotos) {
        // Refills the same list, so the holders' click lookups read the new photos.
        photos.clear();
        photos.addAll(newPhotos);
    }

    @Override
    public int getItemCount() {
        return photos.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.row_multimode_photo_picker_gallery_grid, parent, false);
        return new PhotoViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder vh, int position) {
        PhotoViewHolder holder = (PhotoViewHolder) vh;
        PhotoItem item = photos.get(position);
        // Cancels the load still running for whatever this recycled holder showed before, so a
        // late result cannot land on the new item.
        if (holder.subscription != null && !holder.subscription.isUnsubscribed()) {
            holder.subscription.unsubscribe();
        }
        // Clear the previous image while the new thumbnail loads.
        holder.thumbnail.setImageBitmap(null);
        // The thumbnail load and path lookup run on the io scheduler, and the result is shown on
        // the main thread; any error shows the not-found image.
        holder.subscription = Observable.just(item.getPhotoId())
                .map(id -> loadThumbnail(holder, id))
                .map(bitmap -> attachThumbnailPath(item, holder, bitmap))
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(bitmap -> showThumbnail(holder, item, bitmap), error -> showThumbnail(holder, item, null));

        // The focus overlay reflects the ids last passed to setSelectedSlots.
        if (selectedIds.contains(item.getPhotoId())) {
            holder.focusView.setVisibility(View.VISIBLE);
        } else {
            holder.focusView.setVisibility(View.GONE);
        }
    }

    private static Bitmap loadThumbnail(PhotoViewHolder holder, Integer id) {
        // A null result flows on: the path lookup is skipped, and showThumbnail shows the
        // not-found image.
        return MediaStore.Images.Thumbnails.getThumbnail(
                holder.getContentResolver(), id, MediaStore.Images.Thumbnails.MINI_KIND, null);
    }

    private static Bitmap attachThumbnailPath(PhotoItem item,
            PhotoViewHolder holder, Bitmap bitmap) {
        // Runs only for a loaded bitmap; only the first row of the query is used, and the cursor
        // is closed even if reading fails.
        if (bitmap != null && Strings.isBlank(item.getPhotoPath())) {
            // Remember the mini thumbnail's file path for items that have none yet.
            Cursor cursor = MediaStore.Images.Thumbnails.queryMiniThumbnail(
                    holder.getContentResolver(), item.getPhotoId(), MediaStore.Images.Thumbnails.MINI_KIND, null);
            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        int idx = cursor.getColumnIndex(MediaStore.Images.Thumbnails.DATA);
                        item.setPhotoPath(cursor.getString(idx));
                    }
                } finally {
                    cursor.close();
                }
            }
        }
        return bitmap;
    }

    private static void showThumbnail(PhotoViewHolder holder, PhotoItem item, Bitmap bitmap) {
        // A null bitmap shows the not-found drawable.
        if (bitmap == null) {
            holder.thumbnail.setImageResource(R.drawable.ic_img_not_found);
        } else {
            // getPosition() is used as degrees: 0 shows the bitmap as it is, and any other value
            // draws a rotated copy, e.g. 90 turns it a quarter turn.
            if (item.getPosition() == 0) {
                holder.thumbnail.setImageBitmap(bitmap);
            } else {
                Matrix matrix = new Matrix();
                matrix.postRotate(item.getPosition());
                holder.thumbnail.setImageBitmap(Bitmap.createBitmap(bitmap, 0, 0,
                        bitmap.getWidth(), bitmap.getHeight(),
                        matrix, true));
                // The unrotated source is recycled once the rotated copy exists, since only the
                // copy is shown.
                bitmap.recycle();
            }
        }
    }

    /**
     * Clears and refills the id list, skipping entries whose getStringResId() is not positive.
     */
    public void setSelectedSlots(List<MultiModePhotoPickerSlotView.SlotEntry> entries) {
        selectedIds.clear();
        for (MultiModePhotoPickerSlotView.SlotEntry entry : entries) {
            int id = entry.getStringResId();
            if (id > 0) {
                selectedIds.add(id);
            }
        }
    }

    private class PhotoViewHolder extends RecyclerView.ViewHolder {

        View focusView;
        ThumbNailImageView thumbnail;
        Subscription subscription;

        public PhotoViewHolder(View view) {
            super(view);
            this.focusView = view.findViewById(R.id.focus);
            this.thumbnail = (ThumbNailImageView) view.findViewById(R.id.gallery_photo_iv);

            this.thumbnail.setOnClickListener(v -> onThumbnailClick(v));
        }

        private void onThumbnailClick(View v) {
            if (listener != null) {
                // Looks the item up by the holder's current layout position, so the report matches
                // what the cell shows now.
                int position = getLayoutPosition();
                PhotoItem item = photos.get(position);
                // The focus view, not the tapped thumbnail, is passed to the listener.
                listener.onPhotoClick(focusView, item);
            }
        }

        ContentResolver getContentResolver() {
            // The content resolver from the thumbnail's context, used by both MediaStore calls.
            return this.thumbnail.getContext().getContentResolver();
        }
    }
}
