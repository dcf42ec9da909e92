package com.rensafen.mercari.ui.dynamicgridview;

import android.content.Context;
import android.databinding.DataBindingUtil;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.rensafen.mercari.binding.ItemPickPhotoBaseBinding;
import com.rensafen.mercari.ui.FileCachedImageView;
import com.rensafen.mercari.util.Strings;

import java.util.List;

import uk.mercariapp.mercari.R;

/**
 * A android.widget.ListAdapter for the exhibit photo grid whose items can be reordered.
 * @see DynamicGridView
 * @see ReorderableAdapter
 */

public class ExhibitPhotoAdapter extends DynamicListAdapter {

    private class ItemHolder {
        private FileCachedImageView photoImage;
    }

    private boolean editMode;

    /**
     * Constructor
     * @param context of the adapter
     * @param items to draw with the adapter
     * @param numColumns in the GridView that will show the graphics
     */
    ExhibitPhotoAdapter(Context context, List<?> items, int numColumns) {

        super(context, items, numColumns);
        editMode = false;
    }

    /**
     * Returns a filled view for the given position of the ListAdapter.
     * @param position The position of the item within the adapter's data set of the item whose view we want.
     * @param convertView View to recycle, if not null
     * @param parent ViewGroup containing the GridView to which the returned view will be
     * eventually added as child
     * @return the filled view
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // This reuses the binding of a recycled view. When no binding is found, a fresh grid_item
        // layout is inflated.
        ItemPickPhotoBaseBinding binding = DataBindingUtil.getBinding(convertView);
        if (binding == null) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            binding = DataBindingUtil.inflate(inflater, R.layout.grid_item, null, false);
        }

        String item = (String)getItem(position);
        String photoTag = "";
        // The label is hidden first so a recycled view never keeps it from a camera tile it showed
        // before.
        binding.pickPhotoLabel.setVisibility(View.GONE);

        if ("camera_tag".equals(item) || "camera2_tag".equals(item)) {

            binding.setHasPhoto(false);
            binding.setIndex(position);

            // Set icon
            if(this.editMode) {

                if(position == 0) {

                    // getDrawable may return null, so the tint is skipped and a null drawable
                    // clears the icon.
                    Drawable cameraIcon = ContextCompat.getDrawable(binding.pickPhotoIcon.getContext(), R.drawable.ic_photo_camera);

                    if (cameraIcon != null) {
                        cameraIcon.setTint(ContextCompat.getColor(binding.pickPhotoIcon.getContext(), R.color.mercari_red));
                    }

                    binding.pickPhotoIcon.setImageDrawable(cameraIcon);
                    binding.pickPhotoLabel.setVisibility(View.VISIBLE);
                } else {

                    Drawable cameraIcon = ContextCompat.getDrawable(binding.pickPhotoIcon.getContext(), R.drawable.ic_photo_camera);

                    if (cameraIcon != null) {
                        cameraIcon.setTint(Color.parseColor("#5C5C5C"));
                    }

                    binding.pickPhotoIcon.setImageDrawable(cameraIcon);
                }
            } else {

                if(position == 0 || position == 1) {
                    Drawable cameraIcon = ContextCompat.getDrawable(binding.pickPhotoIcon.getContext(), R.drawable.ic_photo_camera);

                    if (cameraIcon != null) {
                        cameraIcon.setTint(ContextCompat.getColor(binding.pickPhotoIcon.getContext(), R.color.mercari_red));
                    }

                    binding.pickPhotoIcon.setImageDrawable(cameraIcon);
                    binding.pickPhotoLabel.setVisibility(View.VISIBLE);
                } else {
                    Drawable cameraIcon = ContextCompat.getDrawable(binding.pickPhotoIcon.getContext(), R.drawable.ic_photo_camera);

                    if (cameraIcon != null) {
                        cameraIcon.setTint(Color.parseColor("#5C5C5C"));
                    }

                    binding.pickPhotoIcon.setImageDrawable(cameraIcon);
                }
            }

            // Set the camera tag as a Tag
            photoTag = "camera_tag";
        } else {

            binding.setHasPhoto(true);

            // Load the image view
            if (Strings.isHttpUrl(item)) {
                binding.photoImage.setUrl(item);
            } else {
                Bitmap b = BitmapFactory.decodeFile(item);
                binding.photoImage.setImageBitmap(b);
            }
        }

        // Both camera tile kinds carry "camera_tag" under this key, and photos carry an empty
        // string.
        binding.getRoot().setTag(R.id.btnCamera, photoTag);

        // An existing holder on a recycled view is reused and pointed at this binding's image.
        ItemHolder photoHolder = (ItemHolder)binding.getRoot().getTag();
        if(photoHolder == null) {
            photoHolder = new ItemHolder();
        }
        photoHolder.photoImage = binding.photoImage;
        binding.getRoot().setTag(photoHolder);

        return binding.getRoot();
    }

    public void setEditMode(boolean newEditMode) {
        editMode = newEditMode;
    }
}
