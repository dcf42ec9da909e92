/*
 * On-sale tab of the exhibited listings: it adds a drafts header row, a long-press dialog to
 * activate or stop one item, and an options menu that activates or stops every item after a
 * confirmation dialog. Single and bulk requests go through the injected
 * ItemBulkActivationCoordinator, which reports back through onBulkActivationResult while this
 * fragment is its listener and otherwise keeps the result until onResume takes it. A
 * non-cancelable loading dialog is shown when a request starts and dismissed when its result is
 * handled.
 */
package com.rensafen.mercari.fragment.tab;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatDialogFragment;
import android.support.v7.widget.PopupMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.cookpad.puree.Puree;
import com.rensafen.mercari.ThisApplication;
import com.rensafen.mercari.activity.OnlineDraftListActivity;
import com.rensafen.mercari.api.Mercari;
import com.rensafen.mercari.binding.DraftCountBaseBinding;
import com.rensafen.mercari.dialog.ActivateListingDialog;
import com.rensafen.mercari.dialog.LoadingDialogFragment;
import com.rensafen.mercari.draft.PreferenceStore;
import com.rensafen.mercari.fragment.BaseListFragment;
import com.rensafen.mercari.helper.DraftLabelLoader;
import com.rensafen.mercari.items.detail.ItemDetailIntents;
import com.rensafen.mercari.listing.ItemBulkActivationCoordinator;
import com.rensafen.mercari.log.LogEvent;
import com.rensafen.mercari.models.Item;
import com.rensafen.mercari.sizefilter.LocalDraftUploader;

import java.util.Arrays;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

import uk.mercariapp.mercari.R;

public class ExhibitedOnSaleItemListFragment extends ExhibitedItemListFragment
        implements ActivateListingDialog.ActivateListener, ItemBulkActivationCoordinator.ItemBulkActivationCoordinatorListener {

    /**
     * Used as the fragment tag of the per-item ActivateListingDialog, while the bulk confirmation
     * is shown under "activate_prompt".
     */
    private static final String ACTIVATION_PROMPT_TAG = ActivationPromptDialogFragment.class.getName();

    /**
     * Filled by the injection in onCreate, so it is usable only after that runs.
     */
    PreferenceStore activationStore;

    ItemBulkActivationCoordinator bulkActivationCoordinator;
    private LoadingDialogFragment loadingDialog;
    private View draftView;
    private DraftLabelLoader draftLoader;
    private DraftCountBaseBinding draftBinding;
    /**
     * Makes the draft-display log go out at most once per fragment, with the flag kept in saved
     * state across recreation.
     */
    private boolean sentDraftDisplayed = false;

    public static ExhibitedOnSaleItemListFragment newInstance() {
        return new ExhibitedOnSaleItemListFragment();
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Injection has to come first, because onStart and onResume use activationStore and
        // bulkActivationCoordinator.
        ThisApplication.from(getBaseActivity())
                .getAppComponent()
                .exhibitComponent()
                .inject(this);

        loadingDialog = LoadingDialogFragment.newInstance();
        loadingDialog.setCancelable(false);
        setHasOptionsMenu(true);

        if (savedInstanceState != null) {
            sentDraftDisplayed = savedInstanceState.getBoolean("sent_draft_display_event");
        }

        // setListener is only called when showActivateDialog creates a dialog, so one restored by
        // the fragment manager is not wired to this instance and is dismissed.
        ActivateListingDialog dialog =
                (ActivateListingDialog) getActivityFragmentManager().findFragmentByTag(ACTIVATION_PROMPT_TAG);
        if (dialog != null) {
            dialog.dismiss();
        }

        draftLoader = new DraftLabelLoader(new Mercari.GetDraftItems());
    }

    @Override public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first leaves only this fragment's entry in the menu; item id 100 uses a custom
        // Button action view whose click opens the activation popup.
        menu.clear();
        Button btn = new Button(getActivity(), null, com.facebook.R.attr.borderlessButtonStyle);
        btn.setText(R.string.ExhibitedOnSaleItemListFragment_menu_edit);
        btn.setOnClickListener(view -> showActivationMenu(view));
        menu.add(0, 100, 1, R.string.ExhibitedOnSaleItemListFragment_acivate_all_items)
                .setActionView(btn)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
    }

    private void showActivationMenu(View view) {
        PopupMenu popupMenu = new PopupMenu(getActivity(), view);
        popupMenu.inflate(R.menu.menu_item_activation);
        popupMenu.setOnMenuItemClickListener(item -> onActivationMenuItemClick(item));
        popupMenu.show();
    }

    private boolean onActivationMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_item_all_activation:
                showActivationPrompt(true);
                break;
            case R.id.menu_item_all_deactivation:
                showActivationPrompt(false);
                break;
        }
        // Every click counts as handled; ids other than the two activation items do nothing.
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setEmptyView(new BaseListFragment.EmptyViewBuilder(R.string.empty_message_exhibit_title)
                .setLinkEnabled(true)
                .setMessageResId(R.string.empty_message_exhibit_content)
                .buildView());

        // The header is inflated hidden and is made visible only when loadDrafts returns a title,
        // and it is set before super.onCreateView builds the list.
        draftBinding = (DraftCountBaseBinding) DataBindingUtil.inflate(inflater, R.layout.row_mylisting_drafts, null, false);
        draftView = draftBinding.getRoot();
        draftView.setVisibility(View.GONE);
        setHeaderView(draftView);

        draftView.setOnClickListener(v -> openDraftList(v));

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    private void openDraftList(View v) {
        startActivity(OnlineDraftListActivity.createIntent(getActivity()));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getListView().setOnItemLongClickListener((parent, view1, position, id) ->
                showActivateDialog(parent, view1, position, id));
    }

    private boolean showActivateDialog(AdapterView parent, View view, int position, long id) {
        ListView listView = (ListView) parent;
        Item item = (Item) view.getTag(R.id.list_data);
        int top;

        Rect itemRect = new Rect();
        view.getGlobalVisibleRect(itemRect);
        // The dialog's vertical offset starts at the row's top on screen and is clamped so the row
        // does not run past the list's bottom, then shifted by the window's visible top. Example:
        // row top 1800, height 200, list bottom 1900 gives 1700, and a visible top of 72 gives
        // 1628.
        top = itemRect.top;
        Rect listRect = new Rect();
        listView.getGlobalVisibleRect(listRect);
        if ((top + view.getHeight()) > listRect.bottom) {
            top = listRect.bottom - view.getHeight();
        }
        Rect rect = new Rect();
        getActivity().getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        top -= rect.top;
        // An item whose status is exactly "stop" is passed as stopped, which the dialog receives
        // as isStopped.
        boolean isStopped = item.status.equals("stop");
        ActivateListingDialog dialog = ActivateListingDialog.newInstance(top, item.itemId, isStopped);
        dialog.setListener(this);
        dialog.show(getActivityFragmentManager(), ACTIVATION_PROMPT_TAG);
        // Returning true consumes the long press, so no item click follows it.
        return true;
    }

    @Override
    public void onStart() {
        super.onStart();

        // draftBinding is set only once the view has been created; local drafts are uploaded
        // before the label loads, so the count includes them.
        if (draftBinding != null) {
            LocalDraftUploader uploader = new LocalDraftUploader(activationStore);
            if (uploader.hasLocalDraft()) {
                uploader.uploadLocalDraft((isDraftExist) -> {
                    reloadDrafts(isDraftExist);
                });
            } else {
                loadDrafts();
            }
        }
    }

    private void reloadDrafts(boolean isDraftExist) {
        loadDrafts();
    }

    @Override
    public void onResume() {
        super.onResume();

        // A result that came in while no listener was set is taken here; the list itself is
        // already reloaded by BaseContentTabFragment.onResume.
        ItemBulkActivationCoordinator.ItemBulkActivationCoordinatorListener.BulkActivationResult pendingResult = bulkActivationCoordinator.takePendingResult();
        if (pendingResult != null) {
            showBulkActivationMessage(pendingResult);
            loadingDialog.dismissLoading(getActivityFragmentManager());
        }

        // Set after the pending result has been taken; paired with clearListener in onPause, so
        // results are delivered live only while the fragment is resumed.
        bulkActivationCoordinator.setListener(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putBoolean("sent_draft_display_event", sentDraftDisplayed);
    }

    @Override
    public void onPause() {
        super.onPause();
        bulkActivationCoordinator.clearListener();
    }

    @Override
    public void onRefresh() {
        super.onRefresh();
        // A pull-to-refresh reloads the drafts row together with the list.
        if (draftBinding != null) {
            loadDrafts();
        }
    }

    private void loadDrafts() {
        // Results are observed on the main thread because both outcomes change the header view; a
        // failure simply hides the row.
        draftLoader.loadDraftLabel(getActivity())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        (draftTitle) -> showDraftTitle(draftTitle),
                        (error) -> onDraftsError(error)
                );
    }

    private void showDraftTitle(String draftTitle) {
        // A null title means there are no drafts to show, so the row is hidden.
        if (draftTitle == null) {
            hideDraftRow();
        } else {
            draftBinding.draftNumText.setText(draftTitle);
            showDraftRow();
        }
    }

    private void onDraftsError(Throwable error) {
        hideDraftRow();
    }

    private void showDraftRow() {
        if (draftView != null) {
            draftView.setVisibility(View.VISIBLE);
            if (!sentDraftDisplayed) {
                Puree.send(LogEvent.newBuilder("my_listings", "listing_draft_display").build());
                sentDraftDisplayed = true;
            }
        }
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        Item item = (Item) v.getTag(R.id.list_data);
        if (item == null) return;

        // Overrides the parent without its TRADING branch, so every tap on this tab opens item
        // detail.
        ItemDetailIntents.getItemDetailIntent(getActivity(), item.itemId, item.name, null)
                .subscribe((Action1<Intent>) this::startActivity);
    }

    private void hideDraftRow() {
        if (draftView != null) {
            draftView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBulkActivationResult(ItemBulkActivationCoordinator.ItemBulkActivationCoordinatorListener.BulkActivationResult result) {
        showBulkActivationMessage(result);
        loadingDialog.dismissLoading(getActivityFragmentManager());
        reload();
    }

    private void showBulkActivationMessage(ItemBulkActivationCoordinator.ItemBulkActivationCoordinatorListener.BulkActivationResult result) {
        // Only ALL_SUCCESS and PARTIALLY_FAILED show a toast; any other result shows none.
        switch (result) {
            case ALL_SUCCESS:
                ThisApplication.from(getActivity()).showToast(R.string.ExhibitedOnSaleItemListFragment_message_request_success);
                break;
            case PARTIALLY_FAILED:
                ThisApplication.from(getActivity()).showToast(R.string.ExhibitedOnSaleItemListFragment_message_request_partially_fail);
                break;
        }
    }

    private void showActivationPrompt(boolean isActivateAll) {
        ActivationPromptDialogFragment fragment = ActivationPromptDialogFragment.newInstance(isActivateAll);
        // The target fragment lets the dialog call applyBulkActivation on this fragment after a
        // confirmation.
        fragment.setTargetFragment(this, 0);
        fragment.show(getActivityFragmentManager(), "activate_prompt");
    }

    @Override
    public void onActivate(String id, boolean isActivate) {
        // A single-item request goes through the same bulk coordinator as a one-element list, so
        // its result also arrives through onBulkActivationResult.
        List<String> ids = Arrays.asList(id);
        loadingDialog.showLoading(getBaseActivity());
        if (isActivate) {
            bulkActivationCoordinator.activateIds(ids);
        } else {
            bulkActivationCoordinator.deactivateIds(ids);
        }
    }

    private void applyBulkActivation(boolean isActivateAll) {
        // The loading dialog stays up until onBulkActivationResult or the pending-result path in
        // onResume dismisses it.
        loadingDialog.showLoading(getBaseActivity());
        if (isActivateAll) {
            bulkActivationCoordinator.activateAll();
        } else {
            bulkActivationCoordinator.deactivateAll();
        }
    }

    /**
     * Confirmation dialog for a bulk request, with the activate-or-stop choice kept in its
     * arguments rather than in a field.
     */
    public static class ActivationPromptDialogFragment extends AppCompatDialogFragment {

        public static ActivationPromptDialogFragment newInstance(boolean isActivate) {
            ActivationPromptDialogFragment fragment = new ActivationPromptDialogFragment();
            Bundle args = new Bundle();
            args.putBoolean("is_activate_all", isActivate);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            boolean isActivateAll = getArguments().getBoolean("is_activate_all");
            // Only a positive button is set, so leaving the dialog any other way sends no request.
            DialogInterface.OnClickListener listener = (DialogInterface dialog, int which) -> onPromptConfirmed(isActivateAll, dialog, which);
            int messageResId = isActivateAll ? R.string.ExhibitedOnSaleItemListFragment_prompt_message_acivate_all :
                    R.string.ExhibitedOnSaleItemListFragment_prompt_message_deacivate_all;
            return new AlertDialog.Builder(getActivity())
                    .setPositiveButton(R.string.ok, listener)
                    .setMessage(messageResId)
                    .create();
        }

        private void onPromptConfirmed(boolean isActivateAll, DialogInterface dialog, int which) {
            ExhibitedOnSaleItemListFragment fragment = (ExhibitedOnSaleItemListFragment) getTargetFragment();
            // A missing target fragment ignores the confirmation.
            if (fragment != null) {
                fragment.applyBulkActivation(isActivateAll);
            }
        }
    }
}
