/*
 * Builds the device's photo albums from the MediaStore image tables and emits them as a single
 * list through an RxJava Observable. queryAlbums groups JPEG and PNG rows by bucket into
 * ListingDraft objects and stores each bucket's image ids in the draft's tag id list. loadAlbums
 * then runs each draft through attachPhotos, where queryPhotos turns those ids into PhotoItem
 * objects. It first joins mini thumbnails with image orientations, then adds the images that had
 * no thumbnail row. Albums left with no photos are dropped.
 */
package com.rensafen.mercari.camera;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.rensafen.mercari.models.ListingDraft;
import com.rensafen.mercari.models.PhotoItem;
import com.rensafen.mercari.util.CustomCursorJoiner;
import com.rensafen.mercari.util.CursorUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.Subscriber;

public class GalleryAlbumLoader {

    /**
     * Thumbnail rows are read for their file path and the id of the image they belong to, and
     * thumbnailKindArgs limits them to MINI_KIND rows.
     */
    private static final Uri thumbnailUri = MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI;
    private static final String[] thumbnailProjection = {
            MediaStore.Images.Thumbnails.DATA,
            MediaStore.Images.Thumbnails.IMAGE_ID,
    };
    private static final String[] thumbnailKindArgs = {String.valueOf(MediaStore.Images.Thumbnails.MINI_KIND)};
    private static final Uri mediaUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
    private static final String[] bucketProjection = {
            MediaStore.Images.Media._ID,
            MediaStore.Images.Media.BUCKET_ID,
            MediaStore.Images.Media.BUCKET_DISPLAY_NAME
    };
    private static final String[] imageMimeTypes = new String[]{
            "image/jpeg",
            "image/png"
    };
    private static final String[] orientationProjection = {
            MediaStore.Images.Media._ID,
            MediaStore.Images.Media.ORIENTATION
    };

    Context context;

    public GalleryAlbumLoader(Context context) {
        this.context = context;
    }

    /**
     * Albums are emitted synchronously inside create, so every query runs on whatever thread
     * subscribes. toList emits one list after the last album has passed the filter.
     */
    public Observable<List<ListingDraft>> loadAlbums() {
        return Observable
                .create(new Observable.OnSubscribe<ListingDraft>() {
                    @Override
                    public void call(Subscriber<? super ListingDraft> subscriber) {
                        for (ListingDraft album : queryAlbums()) {
                            subscriber.onNext(album);
                        }
                        subscriber.onCompleted();
                    }
                })
                .map(album -> attachPhotos(album))
                // filter albums with no photos
                .filter(album -> hasPhotos(album))
                .toList();
    }

    private ListingDraft attachPhotos(ListingDraft album) {
        album.setPhotos(queryPhotos(album));
        return album;
    }

    /**
     * An album passes only when queryPhotos built at least one item, either from the join or from
     * the images without thumbnails.
     */
    private static Boolean hasPhotos(ListingDraft album) {
        return album.getPhotos().size() > 0;
    }

    /**
     * Rows arrive sorted by bucket display name, and albums are keyed by bucket id. The first row
     * of a bucket creates a draft with the display name as description and the bucket id as title,
     * and later rows only append their image id. For example, rows (bucket 7, id 10) and (bucket
     * 7, id 11) give one draft with tag ids [10, 11]. A null cursor yields an empty list.
     */
    private List<ListingDraft> queryAlbums() {
        final List<ListingDraft> albums = new ArrayList<>();
        final List<String> albumNames = new ArrayList<>();
        final String selection = MediaStore.Images.ImageColumns.MIME_TYPE + " = ? OR " + MediaStore.Images.ImageColumns.MIME_TYPE + " = ?";
        final Cursor cursor = context.getContentResolver().query(mediaUri, bucketProjection, selection, imageMimeTypes, "bucket_display_name ASC");
        if (cursor == null) {
            return albums;
        }
        if (cursor.moveToFirst()) {
            do {
                final ListingDraft listingDraft = new ListingDraft();
                listingDraft.setDescription(CursorUtils.getStringColumn(cursor, "bucket_display_name"));
                final String albumName = CursorUtils.getStringColumn(cursor, "bucket_id");
                listingDraft.setTitle(albumName);

                final int photoId = CursorUtils.getIntColumn(cursor, "_id");

                if (albumNames.contains(albumName)) { // existed album
                    albums.get(albumNames.indexOf(albumName)).getTagIds().add(photoId);
                } else { // new album
                    albumNames.add(albumName);
                    listingDraft.getTagIds().add(photoId);
                    albums.add(listingDraft);
                }
            } while (cursor.moveToNext());
        }
        cursor.close();
        return albums;
    }

    /**
     * waitingList starts with every tag id set to true, and an id flips to false once a joined row
     * has produced its item. Ids still true afterwards are fetched by a second query and get no
     * photo path.
     */
    private List<PhotoItem> queryPhotos(ListingDraft album) {
        final ArrayList<PhotoItem> photos = new ArrayList<>();
        final List<Integer> imageIds = album.getTagIds();
        final Map<Integer, Boolean> waitingList = new HashMap<>();
        for (final Integer tagId : imageIds) {
            waitingList.put(tagId, true);
        }

        // query small thumbnails
        final String thumbnailSelection = MediaStore.Images.Thumbnails.KIND + " = ? AND " + MediaStore.Images.Thumbnails.IMAGE_ID + " IN (" + TextUtils.join(",", imageIds) + ")";
        final ContentResolver cr = context.getContentResolver();
        final Cursor thumbnailCursor = cr.query(thumbnailUri, thumbnailProjection, thumbnailSelection, thumbnailKindArgs, MediaStore.Images.Thumbnails.IMAGE_ID + " DESC");
        final String orientationSelection = MediaStore.Images.Media._ID + " IN (" + TextUtils.join(",", imageIds) + ")";
        final Cursor orientationCursor = cr.query(mediaUri, orientationProjection, orientationSelection, null, MediaStore.Images.Media._ID + " DESC");

        // The joiner pairs thumbnail rows and media rows by integer image id. Both queries above
        // restrict to the album's ids and sort descending on that id, so the two cursors advance
        // together.
        final CustomCursorJoiner joiner = new CustomCursorJoiner(
                thumbnailCursor, new String[]{MediaStore.Images.Thumbnails.IMAGE_ID},
                orientationCursor, new String[]{MediaStore.Images.Media._ID},
                CustomCursorJoiner.JoinColumnType.INT);
        for (CustomCursorJoiner.Result joinerResult : joiner) {
            // Only ids present in both cursors produce an item. The path comes from the thumbnail
            // row, and the orientation, stored as position, comes from the media row. Rows found
            // on one side only stay waiting.
            if (joinerResult == CustomCursorJoiner.Result.BOTH) {
                final PhotoItem item = new PhotoItem();
                item.setPhotoPath(CursorUtils.getStringColumn(thumbnailCursor, MediaStore.Images.Thumbnails.DATA));
                item.setPhotoId(CursorUtils.getIntColumn(thumbnailCursor, MediaStore.Images.Thumbnails.IMAGE_ID));
                item.setPosition(CursorUtils.getIntColumn(orientationCursor, MediaStore.Images.Media.ORIENTATION));
                photos.add(item);

                waitingList.put(item.getPhotoId(), false);
            }
        }
        orientationCursor.close();
        thumbnailCursor.close();

        // query tagged images without thumbnails
        if (imageIds.size() > photos.size()) {
            // Entered only when fewer items than tag ids were built. The HashMap's iteration order
            // does not matter, because the query below sorts by id.
            final List<Integer> remainingPhotoIds = new ArrayList<>();
            for (final Map.Entry<Integer, Boolean> entrySet : waitingList.entrySet()) {
                if (entrySet.getValue()) { // waiting
                    remainingPhotoIds.add(entrySet.getKey());
                }
            }
            final String selection = MediaStore.Images.Media._ID + " IN (" + TextUtils.join(",", remainingPhotoIds) + ")";
            final Cursor orphanedImageCursor = cr.query(mediaUri, orientationProjection, selection, null, MediaStore.Images.Media._ID + " ASC");
            if (orphanedImageCursor != null && orphanedImageCursor.moveToFirst()) {
                do {
                    final PhotoItem item = new PhotoItem();
                    item.setPhotoId(CursorUtils.getIntColumn(orphanedImageCursor, MediaStore.Images.Media._ID));
                    item.setPosition(CursorUtils.getIntColumn(orphanedImageCursor, MediaStore.Images.Media.ORIENTATION));
                    // Each row is inserted at the front, so ascending rows end up reversed ahead
                    // of the joined items. For example, remaining ids 5 and 9 give [9, 5, joined
                    // items...].
                    photos.add(0, item);
                } while (orphanedImageCursor.moveToNext());
            }
            if (orphanedImageCursor != null) {
                orphanedImageCursor.close();
            }
        }


        return photos;
    }

}
