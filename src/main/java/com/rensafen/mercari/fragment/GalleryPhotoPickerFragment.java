/*
 * Lets the user fill the listing's photo slots from the device gallery, with albums in an
 * action-bar spinner and their photos in a four-column grid. onCreate injects caches and helpers
 * and wires the spinner, onViewCreated checks storage permission, and loadDeviceImages then fills
 * spinner and grid; the settings and permission round trip re-enters through onActivityResult and
 * onRequestPermissionsResult. Tapping a photo either deselects it or adds a disabled slot entry
 * that is enabled once its crop finishes. A final "other_app" spinner row launches an external
 * picker whose result is cropped and added the same way. Slot state lives in the superclass and
 * reaches the grid via setSelectedSlots on start, resume and album change.
 */
package com.rensafen.mercari.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;

import com.cookpad.puree.Puree;
import com.rensafen.mercari.ThisApplication;
import com.rensafen.mercari.adapter.PhotoDirectorySpinnerAdapter;
import com.rensafen.mercari.adapter.PhotoPickerAdapter;
import com.rensafen.mercari.camera.GalleryAlbumLoader;
import com.rensafen.mercari.camera.ImageSizeConfig;
import com.rensafen.mercari.di.module.PickerModule;
import com.rensafen.mercari.image.ImageCropper;
import com.rensafen.mercari.image.ImagePicker;
import com.rensafen.mercari.log.LogEvent;
import com.rensafen.mercari.models.ListingDraft;
import com.rensafen.mercari.models.PhotoItem;
import com.rensafen.mercari.photo.CacheStorage;
import com.rensafen.mercari.ui.MultiModePhotoPickerSlotView;
import com.rensafen.mercari.util.DeviceInfo;
import com.rensafen.mercari.util.IntentUtils;
import com.rensafen.mercari.util.JsonUtils;
import com.rensafen.mercari.util.PermissionUtil;
import com.rensafen.mercari.util.ViewUtils;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import org.json.JSONObject;

import rx.Single;
import rx.Subscription;

import uk.mercariapp.mercari.R;

public class GalleryPhotoPickerFragment extends PhotoPickerFragment implements PhotoPickerAdapter.OnPhotoClickListener {
    public static final String[] REQUEST_PERMISSIONS = {Manifest.permission.READ_EXTERNAL_STORAGE};
    /**
     * Destination cache passed to every ImageCropper call in this class.
     */
    @Inject CacheStorage thumbnailCache;
    /**
     * Cache that the external picker's fetched image is written into before it is cropped.
     */
    @Inject CacheStorage pictureCache;
    @Inject ImagePicker pickerIntentFactory;
    /**
     * Size configuration handed to each ImageCropper call.
     */
    @Inject ImageSizeConfig cameraHelper;
    /**
     * Read from the arguments in onCreate and attached as "exhibit_token" to every select and
     * deselect log event.
     */
    private String exhibitToken;
    /**
     * Inflated in onCreate with no parent. It holds the directory spinner, so it must exist before
     * getDirectorySpinner is called. syncViews also passes it to onSlotViewUpdated.
     */
    private View actionBarView;
    /**
     * Index of the album shown in the grid, kept across recreation by onSaveInstanceState.
     * onItemSelected never sets it to the "other_app" row.
     */
    private int focusedDirectoryPosition;
    /**
     * Tracks only the album load, so onDestroy can unsubscribe it and keep a late result from
     * reaching the views.
     */
    private Subscription loadSubscription;

    /**
     * onCreate expects the token in these arguments under "exhibit_token".
     */
    public static GalleryPhotoPickerFragment newInstance(String exhibitToken) {
        GalleryPhotoPickerFragment fragment = new GalleryPhotoPickerFragment();
        Bundle args = new Bundle();
        args.putString("exhibit_token", exhibitToken);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fills the @Inject fields through a subcomponent built with a PickerModule for this
        // activity, so they are set before any listener below can run.
        ThisApplication.from(getActivity()).getAppComponent().plus(new PickerModule(getActivity())).inject(this);

        Bundle args = getArguments();
        exhibitToken = args.getString("exhibit_token");

        actionBarView = ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.actionbar_multimode_photo_picker_gallery, null);
        Spinner spinner = getDirectorySpinner();
        spinner.setAdapter(new PhotoDirectorySpinnerAdapter(getActivity()));
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                if (view.getVisibility() != View.VISIBLE) {
                    return;
                }
                String title = ((ListingDraft) adapterView.getItemAtPosition(position)).getTitle();
                // The "other_app" row, appended last by showPhotoList, opens an external picker
                // only when hasPendingSlots is false. It then snaps the spinner back to the
                // previous album, so the grid keeps showing that album.
                if ("other_app".equals(title)) {
                    if (!hasPendingSlots()) {
                        Intent photoPickIntent = pickerIntentFactory.createPickIntent();
                        // Request code 201 routes the picked image to the crop-and-add branch of
                        // onActivityResult.
                        startActivityForResult(photoPickIntent, 201);
                    } else {
                        ThisApplication.from(getActivity()).showToast(R.string.GalleryPhotoPickerFragment_slot_full);
                    }
                    getDirectorySpinner().setSelection(focusedDirectoryPosition);
                } else {
                    // For a real album, the index is remembered and the grid reloads, scrolling to
                    // the top because the photo set changed.
                    focusedDirectoryPosition = position;
                    updateGrid(true);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        // Restored after the listener is attached; the default of 0 selects the first album.
        focusedDirectoryPosition = (savedInstanceState == null) ? 0 : savedInstanceState.getInt("focused_directory_position");
    }

    @Override
    public void onStart() {
        super.onStart();
        //Adapterのリロードが必要なことを管理
        PhotoPickerAdapter adapter = getGridAdapter(getView());
        if (adapter != null) {
            adapter.setSelectedSlots(getSlotEntries());
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_multimode_photo_picker_gallery_tab, null);
        RecyclerView grid = (RecyclerView) rootView.findViewById(R.id.photo_grid);
        grid.setLayoutManager(new GridLayoutManager(getActivity(), 4, GridLayoutManager.VERTICAL, false));
        grid.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);

                // Adds bottom space under the last item only, not the whole last row, so the final
                // photo can scroll clear of the operation area. Example: with 40 items, position
                // 39 gets the offset and positions 0 to 38 get none.
                int totalCount = state.getItemCount();
                int pos = parent.getChildAdapterPosition(view);

                if (totalCount > 0 && pos == (totalCount - 1)) {
                    outRect.set(0, 0, 0, getResources().getDimensionPixelSize(R.dimen.multimode_photo_picker_operation_area_height));
                }
            }
        });

        PhotoPickerAdapter adapter = new PhotoPickerAdapter();
        adapter.setOnPhotoClickListener(this);
        // Selection marks are set before any photos; the photos arrive later from showPhotoList.
        adapter.setSelectedSlots(getSlotEntries());
        grid.setAdapter(adapter);

        // ナビゲーションバーの高さ分、下の余白を作る
        rootView.setPadding(0, 0, 0, ViewUtils.getNavigationBarHeight(getResources()));

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // MARSHMALLOW以上とそれ未満で処理を変える
        if (DeviceInfo.isSdkAtLeast23()) {
            // 権限確認
            if (!PermissionUtil.hasAllPermissions(getActivity(), REQUEST_PERMISSIONS)) {
                // 権限設定のUI表示のみをさせる、許可されていなければ設定に飛ばせる
                View permRequestGuide = getView().findViewById(R.id.permission_request_guide);
                // On API 23 and above without read permission, only the guide is shown and image
                // loading is skipped. Its button opens app settings with request code 202.
                permRequestGuide.setVisibility(View.VISIBLE);
                ((Button) permRequestGuide.findViewById(R.id.permission_settings_btn)).setOnClickListener(view1 -> {
                    openAppSettings2(view1);
                });
                return;
            }
        }

        // Reached on older APIs, where permissions are granted at install, or when the permission
        // is already held.
        loadDeviceImages();
    }

    /**
     * Request code 202 brings control back to onActivityResult, which hides the guide and rechecks
     * the permission.
     */
    private void openAppSettings2(View view) {
        startActivityForResult(IntentUtils.appSettingsIntent(getActivity()), 202);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("focused_directory_position", focusedDirectoryPosition);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 201:
                if (resultCode == Activity.RESULT_OK && data != null) {
                    // The picked image is fetched into pictureCache, wrapped in a slot entry,
                    // cropped into thumbnailCache, and then added as a slot on the main thread. A
                    // failure anywhere in the chain shows the cannot-get-picture toast. A
                    // cancelled result or missing data does nothing.
                    pickerIntentFactory.fetchPickedImage(data, pictureCache)
                            .map(GalleryPhotoPickerFragment::createSlotEntry)
                            .flatMap(entry -> this.uploadSlotEntry((MultiModePhotoPickerSlotView.SlotEntry) entry))

                            .subscribeOn(rx.schedulers.Schedulers.io())
                            .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                            .subscribe(entry -> addSlotEntry((MultiModePhotoPickerSlotView.SlotEntry) entry), error -> showLoadError2((Throwable) error));
                }
                return;
            // 権限設定から戻ってきたときはFragmentを再度処理させる
            case 202:
                // Back from app settings, the guide is hidden. Then either the permission is
                // requested in-app with code 100, handled by onRequestPermissionsResult, or the
                // images load if the permission is now granted.
                View permRequestGuide = getView().findViewById(R.id.permission_request_guide);
                permRequestGuide.setVisibility(View.GONE);
                if (DeviceInfo.isSdkAtLeast23()) {
                    if (!PermissionUtil.hasAllPermissions(getActivity(), REQUEST_PERMISSIONS)) {
                        requestPermissions(GalleryPhotoPickerFragment.REQUEST_PERMISSIONS, 100);
                        break;
                    }
                }
                loadDeviceImages();
                break;
            default:
                // Other request codes are left to the superclass.
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    /**
     * The entry starts without a path; uploadSlotEntry crops from what getLabel returns for it and
     * stores the result with setPath.
     */
    private static MultiModePhotoPickerSlotView.SlotEntry createSlotEntry(String path) {
        return new MultiModePhotoPickerSlotView.SlotEntry(path, null);
    }

    private Single uploadSlotEntry(MultiModePhotoPickerSlotView.SlotEntry slotEntry) {
        return ImageCropper.cropImagePathAsync(slotEntry.getLabel(getActivity()), cameraHelper, thumbnailCache).map(path -> {
            return GalleryPhotoPickerFragment.setEntryPath(slotEntry, path);
        });
    }

    /**
     * Mutates and returns the same entry so it can be used inside map.
     */
    private static MultiModePhotoPickerSlotView.SlotEntry setEntryPath(MultiModePhotoPickerSlotView.SlotEntry slotEntry, String path) {
        slotEntry.setPath(path);
        return slotEntry;
    }

    /**
     * Hands the cropped entry to the superclass's slot handling, the same call that grid
     * selections use.
     */
    private void addSlotEntry(MultiModePhotoPickerSlotView.SlotEntry slotEntry) {
        onSlotEntrySelected(slotEntry);
    }

    private void showLoadError2(Throwable throwable) {
        ThisApplication.from(getActivity()).showToast(R.string.error_cannot_get_picture);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // In this class, code 100 is requested only from the settings return path. If the
        // permission is still denied, the guide and its settings button reappear, so the user can
        // repeat the cycle.
        if (requestCode == 100) {
            if (PermissionUtil.allGranted(grantResults)) {
                loadDeviceImages();
            } else {
                View permRequestGuide = getView().findViewById(R.id.permission_request_guide);
                permRequestGuide.setVisibility(View.VISIBLE);
                ((Button) permRequestGuide.findViewById(R.id.permission_settings_btn)).setOnClickListener(view -> {
                    openAppSettings(view);
                });
            }
        }
    }

    private void openAppSettings(View view) {
        startActivityForResult(IntentUtils.appSettingsIntent(getActivity()), 202);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Null until loadDeviceImages has run, for example when permission was never granted.
        if (loadSubscription != null) {
            loadSubscription.unsubscribe();
        }
    }

    @Override
    public void onPhotoClick(View view, PhotoItem photoItem) {
        String path = photoItem.getPhotoPath();
        // A photo without a path cannot be cropped, so it is rejected with a toast before any slot
        // changes.
        if (path == null) {
            ThisApplication.from(getActivity()).showToast(R.string.error_cannot_get_picture);
            return;
        }

        // Outside multi mode, taps with a valid path change nothing here.
        if (!isMultiMode()) {
            return;
        }

        // The clicked view's visibility acts as the selected flag: it is made visible on
        // selection, so a visible view means this tap deselects the photo.
        if (view.getVisibility() == View.VISIBLE) {
            JSONObject jsonObject = new JSONObject();
            JsonUtils.putOpt(jsonObject, "exhibit_token", exhibitToken);

            List<MultiModePhotoPickerSlotView.SlotEntry> slotEntries = getSlotEntries();
            // Note: getStringResId returns PhotoId when selected from DeviceImages
            // Note: 1 base
            for (int i = 0, size = slotEntries.size(); i < size; i++) {
                // Grid-picked entries report the photo id through getStringResId, so matching ids
                // find the slot. With slots A, B and C and a tap on C, one deselect event is sent
                // with position 3.
                if (slotEntries.get(i).getStringResId() == photoItem.getPhotoId()) {
                    JsonUtils.putOpt(jsonObject, "picture_position", Integer.valueOf(i + 1));
                    Puree.send(LogEvent.newBuilder("sell", "sell_picture_library_deselect").setExtra(jsonObject.toString()).send());
                }
            }

            // The slot is removed and the mark hidden even when no entry matched, in which case no
            // log is sent.
            onSlotRemoved(photoItem.getPhotoId());
            view.setVisibility(View.GONE);

            return;
        }

        // Returns without selecting when hasPendingSlots is true, the same condition that blocks
        // the external picker with a slot-full toast.
        if (hasPendingSlots()) {
            return;
        }

        // 既存のアイテムを選択していない状態なら
        List<MultiModePhotoPickerSlotView.SlotEntry> slotEntries = getSlotEntries();
        // Prevents a second entry for a photo id that already has a slot, even when its mark was
        // not visible.
        for (MultiModePhotoPickerSlotView.SlotEntry slotEntry : slotEntries) {
            // すでに選択ずみのアイテムの場合は処理しない
            if (slotEntry.getStringResId() == photoItem.getPhotoId()) {
                return;
            }
        }
        view.setVisibility(View.VISIBLE);

        // 画像追加不能にする(アップロード完了まで)
        MultiModePhotoPickerSlotView.SlotEntry slotEntry = new MultiModePhotoPickerSlotView.SlotEntry(photoItem.getPhotoId(), null);
        slotEntry.setEnabled(false);
        onSlotEntrySelected(slotEntry);

        JSONObject json = new JSONObject();
        JsonUtils.putOpt(json, "exhibit_token", exhibitToken);
        // The logged position is the slot count read after onSlotEntrySelected has run.
        JsonUtils.putOpt(json, "picture_position", Integer.valueOf(getSlotEntries().size()));
        //Log 作る
        Puree.send(LogEvent.newBuilder("sell", "sell_picture_library_select").setExtra(json.toString()).send());

        // Pushes the new slot list to the grid so the selection marks match it.
        getGridAdapter(getView()).setSelectedSlots(getSlotEntries());

        // The crop runs on an io thread. Whether it succeeds or fails, doAfterTerminate re-enables
        // the entry; only success sets its path and calls onPhotoPickerPause.
        Single<String> observable = ImageCropper.cropPhotoItem(photoItem,  getActivity(), cameraHelper, thumbnailCache);
        observable
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .doAfterTerminate(() -> {
                    // 画像追加を許可する
                    GalleryPhotoPickerFragment.markSlotEntryUploaded(slotEntry);
                })
                .subscribe(pathValue -> this.onSlotPathReady(slotEntry, pathValue) , error -> this.showLoadError(error));
    }

    private static void markSlotEntryUploaded(MultiModePhotoPickerSlotView.SlotEntry slotEntry) {
        slotEntry.setEnabled(true);
    }

    private void onSlotPathReady(MultiModePhotoPickerSlotView.SlotEntry slotEntry, String path) {
        slotEntry.setPath(path);
        onPhotoPickerPause();
    }

    private void showLoadError(Throwable throwable) {
        ThisApplication.from(getActivity()).showToast(R.string.error_cannot_get_picture);
    }

    @Override
    public void syncViews() {
        // Only when no more photos can be added is the action bar view passed to
        // onSlotViewUpdated.
        if (!canAddMorePhotos()) {
            onSlotViewUpdated(actionBarView, null);
        }
    }

    @Override
    public void onPhotoPickerResume() {
        //スロット最新のものを取り戻す
        PhotoPickerAdapter adapter = getGridAdapter(getView());
        adapter.setSelectedSlots(getSlotEntries());
        adapter.notifyDataSetChanged();
    }

    private void loadDeviceImages() {
        // Albums load on an io thread and arrive on the main thread; errors show the same toast as
        // crop failures.
        loadSubscription = new GalleryAlbumLoader(getActivity()).loadAlbums()
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(albums -> {
                    showPhotoList((List<ListingDraft>) albums);
                }, error -> showLoadError((Throwable) error));
    }

    private void showPhotoList(List<ListingDraft> albums) {
        // Copies the albums and appends the "other_app" row last. Because the grid takes photos
        // from the original list, each album's spinner position equals its index in that list.
        final List<ListingDraft> items = new ArrayList<>(albums);

        ListingDraft other = new ListingDraft();
        other.setDescription(getString(R.string.PhotoListActivity_selection_other));
        other.setTitle("other_app");
        items.add(other);

        ((PhotoDirectorySpinnerAdapter) getDirectorySpinner().getAdapter()).clear();
        ((PhotoDirectorySpinnerAdapter) getDirectorySpinner().getAdapter()).addAll(items);

        PhotoPickerAdapter adapter = getGridAdapter(getView());

        // With no albums, only the "other_app" row exists and the grid keeps its current photos.
        // Otherwise focusedDirectoryPosition indexes the album list directly: a restored value of
        // 2 shows the third album.
        if (!albums.isEmpty()) {
            getDirectorySpinner().setSelection(focusedDirectoryPosition);
            adapter.setPhotos(albums.get(focusedDirectoryPosition).getPhotos());
        }

        adapter.notifyDataSetChanged();
    }

    private PhotoPickerAdapter getGridAdapter(View rootView) {
        return (PhotoPickerAdapter) ((RecyclerView) rootView.findViewById(R.id.photo_grid)).getAdapter();
    }

    private Spinner getDirectorySpinner() {
        return (Spinner) actionBarView.findViewById(R.id.spinner_nav);
    }

    private void updateGrid(boolean hasScrollToTop) {
        SpinnerAdapter directoryAdapter = getDirectorySpinner().getAdapter();
        // The spinner adapter is empty until the albums load, so there is nothing to show yet.
        if (directoryAdapter.isEmpty()) {
            return;
        }

        PhotoPickerAdapter adapter = getGridAdapter(getView());

        // The album is read from the spinner adapter. Its position matches the grid's album
        // because showPhotoList filled both from the same list.
        adapter.setPhotos(((ListingDraft) directoryAdapter.getItem(focusedDirectoryPosition)).getPhotos());
        adapter.setSelectedSlots(getSlotEntries());

        if (hasScrollToTop) {
            ((RecyclerView) getView().findViewById(R.id.photo_grid)).getLayoutManager().scrollToPosition(0);
        }

        adapter.notifyDataSetChanged();
    }
}
