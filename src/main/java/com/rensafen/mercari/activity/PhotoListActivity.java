/*
 * Lets the user pick up to a limited number of gallery photos from a three-column grid grouped by
 * album, sends their file paths to a trimming screen, and returns the trimmed paths as this
 * activity's result. onStart loads the albums off the main thread, and updateAlbums copies them
 * into one list that both the grid adapter and the album spinner adapter read. A synthetic
 * "other_app" entry is always appended last; choosing it opens an external image picker, whose
 * result passes through PhotoSelectionHandler and then a single-photo trim screen. The selected
 * photos and album index are saved across recreation, and the done menu item only appears while
 * something is selected.
 */
package com.rensafen.mercari.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.rensafen.mercari.ThisApplication;
import com.rensafen.mercari.adapter.InflatingArrayAdapter;
import com.rensafen.mercari.adapter.OnPhotoClickListener;
import com.rensafen.mercari.adapter.PhotoGridAdapter;
import com.rensafen.mercari.camera.GalleryAlbumLoader;
import com.rensafen.mercari.camera.ImageSizeConfig;
import com.rensafen.mercari.di.module.PickerModule;
import com.rensafen.mercari.dialog.LoadingDialogFragment;
import com.rensafen.mercari.image.trim.TrimIntents;
import com.rensafen.mercari.lang.ImageFetcher;
import com.rensafen.mercari.lang.ImagePicker;
import com.rensafen.mercari.models.ListingDraft;
import com.rensafen.mercari.models.PhotoItem;
import com.rensafen.mercari.photo.CacheStorage;
import com.rensafen.mercari.ui.SpacingItemDecoration;
import com.rensafen.mercari.util.CursorUtils;
import com.rensafen.mercari.util.IntentUtils;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.Single;

import uk.mercariapp.mercari.R;

public class PhotoListActivity extends BaseActivity implements View.OnClickListener, OnPhotoClickListener {
    /**
     * Request codes for the three screens started for result; onActivityResult dispatches on them.
     */
    private static final int REQUEST_CODE_PHOTO_PICK = 9997;
    private static final int REQUEST_CODE_PHOTO_SINGLE_TRIM = 9998;
    private static final int REQUEST_CODE_PHOTO_TRIM = 9999;
    /**
     * Key used both to read the trimmer's paths and to write this activity's result, so callers
     * read the same key whichever path finished the activity.
     */
    private static final String TRIMMED_PHOTO_PATHS = "trimmed_photo_paths";
    /**
     * Carries the selection limit; newIntent writes it and onCreate reads it, falling back to 8
     * when absent.
     */
    private static final String EXTRA_PHOTO_NUM = "request_photo_num";
    private TextView photoNumView;
    @Inject
    ImageSizeConfig cameraHelper;
    @Inject
    ImageFetcher imageFetcher;
    @Inject
    CacheStorage imageSource;
    private Spinner albumSpinner;
    PhotoGridAdapter photoAdapter;
    private AlbumSpinnerAdapter albumAdapter;
    /**
     * The same list instance backs photoAdapter and albumAdapter, so updateAlbums refills it in
     * place with clear and addAll rather than replacing it.
     */
    private List<ListingDraft> albums = new ArrayList<>();
    /**
     * Position of the album shown in the grid and spinner; restored from the "current" key and
     * applied to the adapters only once updateAlbums runs.
     */
    private int selectedAlbumIndex;
    private int maxPhotoNum;
    /**
     * Holds the album-loading subscription; onStart replaces it and onDestroy unsubscribes it.
     */
    rx.subscriptions.CompositeSubscription subscription;
    private LoadingDialogFragment loadingDialog;
    private ImagePicker photoSelectionHandler;

    public static Intent newIntent(Context context, int maxPhotoNum) {
        Intent intent = new Intent(context, PhotoListActivity.class);
        intent.putExtra(EXTRA_PHOTO_NUM, maxPhotoNum);

        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection must run first, because PhotoSelectionHandler built at the end of onCreate
        // reads the injected cameraHelper, imageFetcher and imageSource.
        ThisApplication.from(this)
            .getAppComponent()
            .plus(new PickerModule(this))
            .inject(this);

        setContentView(R.layout.activity_photo_list);

        RecyclerView photoList = (RecyclerView) this.findViewById(R.id.photo_list);
        photoList.setLayoutManager(new GridLayoutManager(this, 3, GridLayoutManager.VERTICAL, false));
        photoList.addItemDecoration(new SpacingItemDecoration(getResources().getDimensionPixelSize(R.dimen.gallery_photo_top_bottom_padding),
                getResources().getDimensionPixelSize(R.dimen.gallery_photo_side_padding)));

        maxPhotoNum = getIntent().getIntExtra(EXTRA_PHOTO_NUM, 8);
        // The adapter starts over the still-empty albums list; its contents arrive later through
        // updateAlbums.
        photoAdapter = new PhotoGridAdapter(albums, maxPhotoNum);

        // Restores the selection before the adapter is attached, so the first bind already shows
        // the saved photos as selected.
        if (savedInstanceState != null) {
            selectedAlbumIndex = savedInstanceState.getInt("current");
            photoAdapter.setSelectedPhotos(savedInstanceState.<PhotoItem>getParcelableArrayList("photo_paths"));
        }

        photoList.setAdapter(photoAdapter);

        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.actionbar_photo_list, null);

        photoNumView = (TextView) view.findViewById(R.id.photo_num);
        // The count label is filled with the selected count and the limit, e.g. 2 selected with
        // the default limit gives the format arguments (2, 8).
        photoNumView.setText(getResources()
                .getString(R.string.PhotoListActivity_photo_num, photoAdapter.getSelectedPhotos().size(), maxPhotoNum));

        this.getActionBarToolbar().addView(view);
        this.setTitle("");

        albumSpinner = (Spinner) view.findViewById(R.id.spinner_nav);
        albumAdapter = new AlbumSpinnerAdapter(this, albums);
        albumAdapter.setDropDownViewResource(R.layout.spinner_drop_down_album);
        albumSpinner.setAdapter(albumAdapter);
        albumSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                ListingDraft selectedAlbum = (ListingDraft) adapterView.getItemAtPosition(position);

                // The synthetic entry is recognised by the "other_app" title set in
                // createOtherAlbum; picking it launches the external picker and leaves
                // selectedAlbumIndex and the current selection untouched.
                if ("other_app".equals(selectedAlbum.getTitle())) {
                    launchImagePicker();
                    return;
                }

                // Choosing the album already shown returns early, so the current selection is not
                // cleared.
                if (selectedAlbumIndex == position) {
                    return;
                }

                selectedAlbumIndex = position;
                photoAdapter.setCurrentDirectory(selectedAlbumIndex);
                // Switching albums clears the selection, so the selected photos always come from a
                // single album.
                photoAdapter.clearSelection();
                photoAdapter.notifyDataSetChanged();
                photoNumView.setText(getResources()
                        .getString(R.string.PhotoListActivity_photo_num, photoAdapter.getSelectedPhotos().size(), maxPhotoNum));
                // Rebuilding the menu makes onPrepareOptionsMenu re-check whether the done item
                // should be visible.
                supportInvalidateOptionsMenu();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        // This dialog is shown in onStart and dismissed in updateAlbums once the albums arrive.
        this.loadingDialog = LoadingDialogFragment.newInstanceWithResId(R.string.loading_manage, true);
        photoSelectionHandler = new PhotoSelectionHandler(this, cameraHelper, imageFetcher);
    }

    private void launchImagePicker() {
        startActivityForResult(IntentUtils.imagePickerIntent(), REQUEST_CODE_PHOTO_PICK);
    }

    /**
     * Spinner adapter whose closed view shows only the album description, while the drop-down rows
     * add the photo count.
     */
    private static class AlbumSpinnerAdapter extends InflatingArrayAdapter<ListingDraft> {
        final Context context;

        public AlbumSpinnerAdapter(Context context, List<ListingDraft> albumDirs) {
            super(context, albumDirs);
            this.context = context;
        }

        @Override
        public View newView(LayoutInflater inflater, int position, ViewGroup container) {
            View view = inflater.inflate(R.layout.row_album_dir_spinner, null, false);
            // The holder is stored in the view's tag so bindView can reach the text view without
            // another lookup.
            view.setTag(new AlbumViewHolder(view));
            return view;
        }

        @Override
        public void bindView(ListingDraft item, int position, View view) {
            AlbumViewHolder holder = (AlbumViewHolder) view.getTag();
            holder.nameView.setText(item.getDescription());
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated on every call; convertView is not reused.
            View view = LayoutInflater.from(this.context).inflate(R.layout.spinner_drop_down_album, null);
            ListingDraft albumDir = this.getItem(position);
            String dirName;
            // The last entry is the "other app" item, which has no photo count
            if (this.getCount() == position + 1) {
                dirName = this.context.getString(R.string.PhotoListActivity_bucket_name, albumDir.getDescription());
            } else {
                // For a regular album with 12 photos, the format receives the description and 12.
                dirName = this.context.getString(R.string.PhotoListActivity_bucket_name_and_num, albumDir.getDescription(), albumDir.getPhotos().size());
            }

            TextView textView = (TextView) view.findViewById(R.id.album_name);
            textView.setText(dirName);
            return view;

        }

        class AlbumViewHolder {
            TextView nameView;

            public AlbumViewHolder(View view) {
                nameView = (TextView) view.findViewById(R.id.dir_text);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // These keys match the ones onCreate reads back when savedInstanceState is not null.
        outState.putParcelableArrayList("photo_paths", photoAdapter.getSelectedPhotos());
        outState.putInt("current", selectedAlbumIndex);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Albums are reloaded every time the activity becomes visible, with the loading dialog
        // covering the wait.
        loadingDialog.showLoading(this);

        // The query runs on the io scheduler and is delivered on the main thread, because
        // updateAlbums touches views and adapters.
        Subscription subscription = new GalleryAlbumLoader(this).loadAlbums()
            .subscribeOn(rx.schedulers.Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe((Action1<List<ListingDraft>>) this::updateAlbums);

        // Any earlier load is unsubscribed before being replaced, so an older result cannot reach
        // updateAlbums after a newer one has started.
        if (this.subscription != null) {
            this.subscription.unsubscribe();
        }
        this.subscription = new rx.subscriptions.CompositeSubscription(subscription);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        subscription.unsubscribe();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The selection listener is registered only between onResume and onPause.
        photoAdapter.setSelectionListener(this);
    }

    @Override
    protected void onPause() {
        photoAdapter.clearSelectionListener();
        super.onPause();
    }

    @Override
    public void onPhotoSelected(View view, int id) {
        // After each selection change the count label, the grid and the done item's visibility are
        // refreshed together.
        photoNumView.setText(getResources()
                .getString(R.string.PhotoListActivity_photo_num,
                        photoAdapter.getSelectedPhotos().size(), maxPhotoNum));
        photoAdapter.notifyDataSetChanged();
        this.supportInvalidateOptionsMenu();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // 100 is the id given to the done item in onCreateOptionsMenu; it is shown only while at
        // least one photo is selected.
        menu.findItem(100).setVisible(photoAdapter.getSelectedPhotos().size() != 0);

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        MenuItem menuItem = menu.add(Menu.NONE, 100, Menu.NONE, R.string.PhotoListActivity_menu_done);
        MenuItemCompat.setShowAsAction(menuItem, MenuItem.SHOW_AS_ACTION_IF_ROOM);
        // The item uses a custom action view, so taps reach this activity's onClick through the
        // listener set on that view.
        MenuItemCompat.setActionView(menuItem, R.layout.actionbar_icon_main);
        View view = MenuItemCompat.getActionView(menuItem);
        ImageView imageView = (ImageView) view.findViewById(R.id.img_main);
        imageView.setImageResource(R.drawable.icon_check_grey);
        view.setOnClickListener(this);

        return true;
    }

    @Override
    public void onClick(View view) {
        // Selected photos are turned into file paths on the io scheduler, wrapped in a trimmer
        // intent, and the intent is started back on the main thread.
        Single.just(photoAdapter.getSelectedPhotos())
            .subscribeOn(rx.schedulers.Schedulers.io())
            .map(this::toPhotoPaths)
            .map(this::openTrimmer)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe((Action1<Intent>) this::finishWithTrimmedResult);
    }

    private ArrayList<String> toPhotoPaths(ArrayList<PhotoItem> photoItems) {
        ArrayList<String> paths = new ArrayList<>();

        for (PhotoItem item : photoItems) {
            // Each photo id is resolved to a file path with a content lookup, which is why this
            // runs off the main thread; paths keep the selection order.
            paths.add(CursorUtils.getImagePathById(this, item.getPhotoId()));
        }

        return paths;
    }

    private Intent openTrimmer(ArrayList<String> paths) {
        return TrimIntents.createIntent(this, paths);
    }

    /**
     * Starts the multi-photo trimmer for result; the activity finishes later in onActivityResult
     * under REQUEST_CODE_PHOTO_TRIM.
     */
    private void finishWithTrimmedResult(Intent intentToFinish) {
        startActivityForResult(intentToFinish, REQUEST_CODE_PHOTO_TRIM);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result without data is ignored for every request code, so the activity stays open.
        if (data == null) {
            return;
        }

        switch (requestCode) {

            case REQUEST_CODE_PHOTO_PICK:
                // The external picker's result is handed to PhotoSelectionHandler, whose callbacks
                // below continue the flow.
                photoSelectionHandler.handleIntent(data, this);
                break;

            case REQUEST_CODE_PHOTO_SINGLE_TRIM:
                photoSelectionHandler.handleTrimmedPhotos(data);
                break;

            case REQUEST_CODE_PHOTO_TRIM: {
                Intent result = new Intent();
                // The trimmer's paths and result code are passed through unchanged as this
                // activity's result.
                result.putStringArrayListExtra(TRIMMED_PHOTO_PATHS, data.getStringArrayListExtra(TRIMMED_PHOTO_PATHS));
                this.setResult(resultCode, result);
                finish();
                break;
            }
        }
    }

    public void updateAlbums(List<ListingDraft> albumDirs) {
        loadingDialog.dismissLoading(this.getSupportFragmentManager());
        // The synthetic entry is appended before copying, so it is always the last item, which
        // getDropDownView relies on when it omits the photo count.
        albumDirs.add(createOtherAlbum());
        albums.clear();
        albums.addAll(albumDirs);
        // Reapplies the current or restored index to both the grid and the spinner.
        photoAdapter.setCurrentDirectory(selectedAlbumIndex);
        this.albumSpinner.setSelection(selectedAlbumIndex);
        photoAdapter.notifyDataSetChanged();
        albumAdapter.notifyDataSetChanged();
    }

    // Entry that opens an external app to pick an image
    private ListingDraft createOtherAlbum() {
        ListingDraft albumDir = new ListingDraft();
        albumDir.setDescription(this.getString(R.string.PhotoListActivity_selection_other));
        // This title is the marker the spinner listener checks to launch the external picker.
        albumDir.setTitle("other_app");
        return albumDir;
    }

    /**
     * Adapts ImagePicker's callbacks to this screen: a ready image goes to the single-photo
     * trimmer, and a failure ends the activity.
     */
    private class PhotoSelectionHandler extends ImagePicker {

        PhotoSelectionHandler(Context context, ImageSizeConfig cameraHelper, ImageFetcher imageFetcher) {
            super(context, cameraHelper, imageFetcher, PhotoListActivity.this.imageSource);
        }

        @Override
        protected void onImageReady(String filePath) {
            PhotoListActivity.this.startActivityForResult(TrimIntents.createSingleIntent(PhotoListActivity.this, filePath), REQUEST_CODE_PHOTO_SINGLE_TRIM);
        }

        @Override
        protected void onImageLoadFailed(String path) {
            // With a path, that untrimmed path is returned with RESULT_OK under the same key as
            // trimmed results; without one the activity ends with RESULT_CANCELED.
            if (path!=null) {
                ArrayList<String> paths = new ArrayList<>();
                paths.add(path);
                Intent intent = new Intent();
                intent.putStringArrayListExtra(TRIMMED_PHOTO_PATHS, paths);
                PhotoListActivity.this.setResult(RESULT_OK, intent);
            } else {
                PhotoListActivity.this.setResult(RESULT_CANCELED);
            }
            PhotoListActivity.this.finish();
        }
    }
}
