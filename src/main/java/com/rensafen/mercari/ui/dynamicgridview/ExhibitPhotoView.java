package com.rensafen.mercari.ui.dynamicgridview;

import android.content.Context;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import com.rensafen.mercari.ThisApplication;
import com.rensafen.mercari.manager.ExhibitPhotoManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import uk.mercariapp.mercari.R;

public class ExhibitPhotoView extends RelativeLayout{

    public interface PhotoClickListener {
        void onCameraClick(int index);
        void onPhotoClick(int index);
    }

    private ExhibitPhotoManager photoManager;
    private DynamicGridView gridView;
    private ExhibitPhotoAdapter photoAdapter;
    private PhotoClickListener listener;
    private boolean editMode;

    /**
     * Camera tiles are the plain strings "camera_tag" and "camera2_tag", kept in the same adapter
     * list as photo paths. The set is typed Object so it can be passed to
     * containsAny(Set<Object>).
     */
    private final HashSet<Object> cameraTags =  new HashSet<>(
            Arrays.asList("camera_tag", "camera2_tag")
    );

    /**
     * All three constructors start outside edit mode, create a fresh manager, and then build the
     * grid.
     */
    public ExhibitPhotoView(Context context) {
        super(context);
        editMode = false;
        photoManager = new ExhibitPhotoManager();
        initViews();
    }

    public ExhibitPhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        editMode = false;
        photoManager = new ExhibitPhotoManager();
        initViews();
    }

    public ExhibitPhotoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        editMode = false;
        photoManager = new ExhibitPhotoManager();
        initViews();
    }

    public void setOnExhibitPhotoViewClickListener(PhotoClickListener listener) {
        this.listener = listener;
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        return photoManager.saveState(superState);
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // The manager takes back its own part of the saved state and gives the rest to the parent.
        // The adapter list is not saved, so it is rebuilt from the restored URLs.
        super.onRestoreInstanceState(photoManager.restoreState(state));
        updateCameraTags();
    }

    /**
     * Check if list contains camera_tag or camera2_tag
     * @param photos is the list of photos
     * @return true if list contains camera_tag or camera2_tag. Otherwise, return false.
     */
    private boolean containsCameraTag(ArrayList photos) {
        for(Object o : cameraTags) {
            if(photos.contains(o)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Remove all camera tags inside the passed array list
     * @param photos is the array list of photos that we want to remove the camera tag from
     */
    private void removeCameraTags(ArrayList photos) {
        for(Object o : cameraTags) {
            photos.remove(o);
        }
    }

    public void initViews() {
        View layout = inflate(this.getContext(), R.layout.view_exhibit_photo, this);
        gridView = (DynamicGridView) layout.findViewById(R.id.dynamic_grid);

        // init the adapter
        photoAdapter = new ExhibitPhotoAdapter(getContext(), new ArrayList<>(), 8);
        gridView.setAdapter(photoAdapter);

        // set callbacks
        gridView.setOnDropListener(this::onDrop);
        gridView.setOnItemLongClickListener(this::handleItemLongClick);
        gridView.setOnItemClickListener(this::handleItemClick);
        gridView.setOnSelectedItemDraggableListener(this::isDraggablePosition);
    }

    /* Callback methods */

    private void onDrop() {
        // This copies the list because getItems returns the adapter's live list. Stripping the
        // tags from the copy leaves the camera tiles in the grid while the manager gets only real
        // paths, in their dragged order.
        ArrayList newItems = new ArrayList<>(photoAdapter.getItems());
        if (containsCameraTag(newItems)) {
            removeCameraTags(newItems);
        }
        photoManager.setUrls(newItems);
        gridView.stopDragging();
    }

    /**
     * Camera tiles are never removed. Returning false leaves the long click unconsumed.
     */
    private boolean handleItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        Object item = parent.getAdapter().getItem(position);

        // If this is camera tag, then do nothing
        if(!cameraTags.contains(item)) {
            gridView.removeItemAt(position);
            photoManager.removeAt(position);
        }

        return false;
    }

    private void handleItemClick(AdapterView<?> parent, View view, int position, long id) {

        Object item = parent.getAdapter().getItem(position);

        // The listener must be set before the first click. The position passed on is the grid
        // position, which includes camera tiles.
        if (cameraTags.contains(item)) {
            listener.onCameraClick(position);
        } else {
            listener.onPhotoClick(position);
        }
    }

    private boolean isDraggablePosition(int position) {
        Object item = gridView.getItemAtPosition(position);
        // Camera tiles cannot be picked up for dragging.
        return !cameraTags.contains(item);
    }

    public void setStablePhotoListFromJSONArray(JSONArray photos) {

        photoManager.loadFromJson(photos);
    }

    public void setStablePhotoList(List<String> photos) {
        photoManager.addUrls(photos);
    }

    /**
     * Load photos from JSON object
     * @param jsonObject json object to load photos from
     */
    public void loadPhotoFromJson(JSONObject jsonObject, boolean loadUrlAndNotPhotos) {

        if(loadUrlAndNotPhotos) {
            photoManager.writePhotosWithDefaults(jsonObject);
        } else {
            photoManager.writePhotos(jsonObject);
        }
    }

    /**
     * check if camera tags are present in the list of photos
     * add the camera tag to the end of the image list as required
     */
    public void updateCameraTags() {

        ArrayList<String> newItems = new ArrayList<>(photoManager.getUrls());

        // Append the camera tag if we need to
        if(newItems.size() < 8 && !containsCameraTag(newItems)) {

            if(editMode) {
                newItems.add("camera_tag");
            } else {

                // Inside this branch the size is already below 8, so at least one tile is always
                // added.
                int remainingPhotoCount = 8 - newItems.size();
                if(remainingPhotoCount >= 2 && newItems.size() == 0) {
                    newItems.add("camera_tag");
                    newItems.add("camera2_tag");
                } else if ( remainingPhotoCount >= 1) {
                    newItems.add("camera_tag");
                }
            }
        }

        photoAdapter.setItems(newItems);
    }

    public void setPhotoList(List<String> photos) {

        // Set photos
        ArrayList<Object> newItems = new ArrayList<>(photos);
        photoManager.setUrls(newItems);
    }

    /**
     * The tiles are taken out first so new paths go before them. The tiles are then added again at
     * the end, with the same count rule as updateCameraTags. In this method the count after the
     * append includes the new paths.
     */
    public void updatePhotos(ArrayList<String> newPhotoPaths) {

        // Remove any existing camera tags
        if(photoAdapter.containsAny(cameraTags)) {
            photoAdapter.removeItems(cameraTags);
        }

        // Append the new photo paths
        photoAdapter.addItems(newPhotoPaths);

        // Append the camera tag if we need to
        if(editMode) {
            if(photoAdapter.getCount() < 8) {
                photoAdapter.addItem("camera_tag");
            }
        } else {

            int remainingPhotoCount = 8 - photoAdapter.getCount();
            if(remainingPhotoCount >= 2 && photoAdapter.getCount() == 0) {
                photoAdapter.addItem("camera_tag");
                photoAdapter.addItem("camera2_tag");
            } else if ( remainingPhotoCount >= 1) {
                photoAdapter.addItem("camera_tag");
            }
        }
        // The manager gets only the new paths, never tags, so its URL list stays free of camera
        // tiles.
        photoManager.addUrls(newPhotoPaths);
    }

    /**
     * Replace the photo located at the given index with the photo at the given URL/Path
     *
     * @param index is the index to replace.
     * @param newPhoto is the path/url of the new photo
     * */
    public void replacePhoto(int index, String newPhoto) {
        // The old value is needed so the item's stable ID moves to the new path, and the grid
        // keeps treating it as the same item.
        String oldPhoto = (String)photoAdapter.getItem(index);
        photoAdapter.replaceItem(index, oldPhoto, newPhoto);
        photoManager.replaceAt(index, newPhoto);
    }

    public void removePhoto(int index) {

        // Do not allow the removal of the last photo
        if(photoManager.getUrls().size() <= 1) {
            ThisApplication.getInstance().showToast(R.string.cannot_delete_photo);
            return;
        }

        // Remove from adapter
        String itemToRemove = (String)photoAdapter.getItem(index);
        // This removes by value, so the first entry equal to this path goes. The manager below
        // removes by index.
        photoAdapter.removeItem(itemToRemove);

        // Add the camera tag if none exist
        if(photoAdapter.getCount() < 8 && photoAdapter.containsAny(cameraTags) == false) {
            if(editMode) {
                if(photoAdapter.getCount() < 8) {
                    photoAdapter.addItem("camera_tag");
                }
            } else {
                int remainingPhotoCount = 8 - photoAdapter.getCount();
                if(remainingPhotoCount >= 2 && photoAdapter.getCount() == 0) {
                    photoAdapter.addItem("camera_tag");
                    photoAdapter.addItem("camera2_tag");
                } else if ( remainingPhotoCount >= 1) {
                    photoAdapter.addItem("camera_tag");
                }
            }
        }

        photoManager.removeAt(index);
    }

    public void setEditMode(boolean newEditMode) {
        editMode = newEditMode;
        // The adapter must know the new mode before the rebuild, because setItems triggers redraws
        // that read it.
        photoAdapter.setEditMode(newEditMode);
        updateCameraTags();
    }

    /**
     * Returns the manager's URLs, which hold no camera tags.
     */
    public ArrayList<String> getPhotoList() {
        return photoManager.getUrls();
    }
}
