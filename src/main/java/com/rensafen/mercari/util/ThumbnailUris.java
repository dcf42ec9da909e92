/*
 * Finds the thumbnail of an original image through a ContentResolver query and returns its content
 * Uri. findThumbnail builds the query Uri, reads the first row, and hands it to decodeThumbnail.
 * That Uri is returned only when the thumbnail's bitmap can actually be decoded with the caller's
 * options.
 */
package com.rensafen.mercari.util;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.FileNotFoundException;
import java.io.IOException;

public class ThumbnailUris {
	/**
	 * decodeThumbnail reads the id from column 0, so _ID must stay first in this array.
	 */
	private static final String[] PROJECTION = {
		MediaStore.Images.Thumbnails._ID,
		MediaStore.Images.Thumbnails.DATA
	};

	public static Uri findThumbnail(ContentResolver cr, long origId, BitmapFactory.Options options, Uri uri) {
		// The three query parameters are added to the thumbnail Uri that is passed in; that same
		// base Uri is reused later to build the result.
		Uri queryUri = uri.buildUpon()
					  .appendQueryParameter("blocking", "1")
					  .appendQueryParameter("orig_id", String.valueOf(origId))
					  .appendQueryParameter("group_id", "0")
					  .build();

		Cursor cursor = cr.query(queryUri, PROJECTION, null, null, null);
		if(cursor == null) return null;

		try {
			// Only the first matching row is tried; an empty cursor falls through to return null.
			if(cursor.moveToFirst()) {
				return decodeThumbnail(cursor, uri, cr, options);
			}
		}finally {
			if(cursor != null) {
				cursor.close();
			}
		}
		return null;
	}

	// Returns the thumbnail uri only when its image could actually be decoded
	private static Uri decodeThumbnail(Cursor cursor, Uri uri, ContentResolver cr, BitmapFactory.Options options){
		Uri thumbUri = null;
		Bitmap bm = null;

		try{
			// The row id is appended to the base Uri, so id 57 gives base/57.
			thumbUri = ContentUris.withAppendedId(uri, cursor.getLong(0));

			ParcelFileDescriptor pfdInput = cr.openFileDescriptor(thumbUri, "r");
			try{
				bm = BitmapFactory.decodeFileDescriptor(pfdInput.getFileDescriptor(), null, options);
			}finally{
				// The descriptor is closed whether decoding succeeds or throws.
				pfdInput.close();
			}
		}catch(FileNotFoundException e){
		}catch(IOException ex){
		}catch(OutOfMemoryError oom){
		}

		// A missing file, an IO error or running out of memory all leave bm null, so the caller
		// gets null instead of an exception.
		if(bm != null){
			return thumbUri;
		}
		return null;
	}
}
