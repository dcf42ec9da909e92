/*
 * Callback that receives the clicked view and its adapter position from the photo and related-item
 * lists.
 */
package com.rensafen.mercari.adapter;

import android.view.View;

public interface OnPhotoClickListener {
    void onPhotoSelected(View view, int position);
}
