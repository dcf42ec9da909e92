/*
 * Turns an image picked through an Intent into a base64 string. The content URI from the intent is
 * opened read-only through the resolver, decoded to a bitmap, recompressed as JPEG at quality 50
 * and encoded without line breaks. A failed decode is reported as an IOException, the same type
 * the file open can throw.
 */
package com.rensafen.mercari.webview;

import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class ImageEncoder {

    public static String encodeToBase64(Intent data, ContentResolver resolver)
            throws IOException {

        Bitmap image = loadBitmap(data.getData(), resolver);
        if (image == null) {
            throw new IOException("Unable to decode image");
        }

        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.JPEG, 50, bos);
        return Base64.encodeToString(bos.toByteArray(), Base64.NO_WRAP);
    }

    private static Bitmap loadBitmap(Uri uri, ContentResolver resolver) throws IOException {
        ParcelFileDescriptor parcelFileDescriptor = resolver.openFileDescriptor(uri, "r");
        Bitmap image = BitmapFactory.decodeFileDescriptor(parcelFileDescriptor.getFileDescriptor());
        // The descriptor is closed only after decoding, since the decoder reads from it.
        parcelFileDescriptor.close();
        return image;
    }
}
