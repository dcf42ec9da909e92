/*
 * Shows one user's profile by hosting a ProfileFragment, and adds an action-bar menu for sharing
 * and for blocking or unblocking that user. onCreate sets the title from the passed name, fetches
 * the master config to show the user agreement dialog when the screen was opened from an external
 * URI by a logged-in user, and asks the server (request 82) for the block status when a logged-in
 * viewer opens someone else's profile. API responses arrive in onSuccess and onFailure, update
 * blockState and invalidate the options menu. onPrepareOptionsMenu then turns blockState into the
 * block item's title and visibility. Block and unblock go through a yes/no dialog, the loading
 * dialog and requests 80 and 81.
 */
package com.rensafen.mercari.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.MenuItemCompat;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;

import com.rensafen.mercari.ThisApplication;
import com.rensafen.mercari.api.ApiCallback;
import com.rensafen.mercari.api.ApiClient;
import com.rensafen.mercari.api.ApiFailure;
import com.rensafen.mercari.api.ApiSuccessResponse;
import com.rensafen.mercari.api.Mercari;
import com.rensafen.mercari.auth.Auth;
import com.rensafen.mercari.dialog.LoadingDialogFragment;
import com.rensafen.mercari.fragment.ProfileFragment;
import com.rensafen.mercari.util.DialogUtil;
import com.rensafen.mercari.util.JsonUtils;
import com.rensafen.mercari.util.Strings;

import org.json.JSONObject;

import javax.inject.Inject;

import uk.mercariapp.mercari.R;

public class ProfileActivity extends ExhibitLaunchableActivity implements ApiCallback {

    /**
     * Filled by the app component injection in onCreate, which must run before auth.getMeId() is
     * first read.
     */
    @Inject Auth auth;

    private Fragment mContent;
    private FragmentManager mFragmentManager;

    private static final int MENU_ITEM_ID_BLOCK = 1;
    private static final int MENU_ITEM_ID_SHARE = 2;

    private String mUserId;
    private LoadingDialogFragment loadingDialog;

    // true if the profile was initiated by opening the profile URI
    private boolean wasLaunchedExternally;

    /** 0: unknown / 1: not blocked / 2: blocked */
    private int blockState = 0;

    /**
     * Set only when the screen was launched externally by a logged-in user; onDestroy unsubscribes
     * it so the callback cannot reach a destroyed activity.
     */
    private rx.Subscription masterConfigSubscription;

    /**
     * Passes a null name and false, so the title keeps its default and the fragment is not told it
     * came from a follow list.
     */
    public static Intent newIntent(Context context, String user_id) {
        return newIntentWithUser(context, user_id, null, false);
    }

    /**
     * The three extras are read back in onCreate under the same keys.
     */
    public static Intent newIntentWithUser(Context context, String user_id, String name, boolean fromFollowList) {

        Intent intent = new Intent(context, ProfileActivity.class);
        intent.putExtra("user_id", user_id);
        intent.putExtra("user_name", name);
        intent.putExtra("is_from_follow_list", fromFollowList);
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection has to come before the auth lookups further down in this method.
        ThisApplication.from(this).getAppComponent().inject(this);

        setContentView(R.layout.activity_profile);

        // A single non-cancelable loading dialog, shown by blockUser and unblockUser and dismissed
        // in onSuccess or onFailure.
        loadingDialog = LoadingDialogFragment.newInstanceCancelable(false);

        // get user information
        Intent intent = getIntent();
        @Nullable String userName = intent.getStringExtra("user_name");
        // A null or blank name leaves the default title; otherwise the name is formatted into the
        // honorific string resource.
        if (!Strings.isBlank(userName)) {
            String honorifics = String.format(getString(R.string.honorific), userName);
            setTitle(honorifics);
        }

        // Whether or not this activity was launched due to an external URI
        wasLaunchedExternally = isExternalLaunch();
        // Get user information
        mUserId = intent.getStringExtra("user_id");

        // ID of the logged in user
        @Nullable String mId = auth.getMeId();

        if (wasLaunchedExternally && !Strings.isBlank(mId)) {
            // Show the user agreement dialog if it is needed
            masterConfigSubscription = new Mercari.GetMasterConfig().toObservable()
                    .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(this::showUserAgreeDialog, ProfileActivity::ignoreError);
        }

        // Block status matters only when a logged-in user views another user; the answer is
        // handled under case 82 in onSuccess.
        if (!Strings.isBlank(mId) && !mId.equals(mUserId)) {
            // the current user is viewing other's profile
            JSONObject params = new JSONObject();
            JsonUtils.putOpt(params, "user_id", mUserId);
            ApiClient.request(82, params, this);

        }

        mFragmentManager = getSupportFragmentManager();

        // Restores the fragment stored by onSaveInstanceState, so a recreated activity reuses it
        // instead of building a fresh ProfileFragment.
        if (savedInstanceState != null) {
            mContent = mFragmentManager.getFragment(savedInstanceState, "mContent");
        }
        if (mContent == null) {
            mContent = ProfileFragment.newInstance(mUserId, intent.getBooleanExtra("is_from_follow_list", false));
        }

        FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.content_container, mContent);
        fragmentTransaction.commit();

    }

    @Override
    protected void onDestroy() {
        // Null unless onCreate subscribed.
        if (masterConfigSubscription != null) {
            masterConfigSubscription.unsubscribe();
        }
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        @Nullable String mId = ThisApplication.from(this).getAuth().getMeId();
        // On your own profile only a share icon is shown; on another user's profile an overflow
        // submenu with item id 0 is shown, and onPrepareOptionsMenu looks it up by that id.
        if (mUserId.equals(mId)) {
            initMenu(menu, MENU_ITEM_ID_SHARE, "share", R.drawable.actionbar_icon_share, R.layout.actionbar_icon_full, this::onShareClicked);

        } else {
            SubMenu subMenu = menu.addSubMenu(0, 0, 1, "Menu");
            // The block entry exists only for logged-in viewers; its title and visibility are set
            // afterwards from blockState in onPrepareOptionsMenu.
            if (!Strings.isBlank(mId)) {
                subMenu.add(0, MENU_ITEM_ID_BLOCK, 0, getString(R.string.ProfileActivity_profile_block));
            }
            subMenu.add(0, MENU_ITEM_ID_SHARE, 0, getString(R.string.ProfileActivity_profile_share_other));

            MenuItem item = subMenu.getItem();
            item.setIcon(R.drawable.icon_more);

            MenuItemCompat.setShowAsAction(item, MenuItem.SHOW_AS_ACTION_ALWAYS);
        }

        return true;
    }

    /**
     * mContent is the ProfileFragment that onCreate put in place, so the cast matches it.
     */
    private void onShareClicked(View v) {
        ((ProfileFragment) mContent).shareProfile();
    }

    /**
     * Adds an action-bar icon item whose action view (layout, with the icon in img_main) calls
     * listener when tapped.
     */
    private View initMenu(Menu menu, int itemId, String title, int iconRes, int layout, View.OnClickListener listener) {
        MenuItem item = menu.add(Menu.NONE, itemId, Menu.NONE, title);
        MenuItemCompat.setShowAsAction(item, MenuItem.SHOW_AS_ACTION_IF_ROOM);
        // With an action view, taps reach the given listener rather than onOptionsItemSelected.
        MenuItemCompat.setActionView(item, layout);
        View actionView = MenuItemCompat.getActionView(item);
        ((android.widget.ImageView) actionView.findViewById(R.id.img_main)).setImageResource(iconRes);
        actionView.setOnClickListener(listener);
        return actionView;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Id 0 is the overflow submenu added in onCreateOptionsMenu; on your own profile it is
        // absent and nothing changes here.
        MenuItem item = menu.findItem(0);
        if (item != null) {
            SubMenu subMenu = item.getSubMenu();
            if (subMenu != null) {
                MenuItem blockItem = subMenu.findItem(MENU_ITEM_ID_BLOCK);
                if (blockItem != null) {

                    // blockState 1 shows "block", 2 shows "unblock", and 0 (status not known yet)
                    // hides the item.
                    switch (blockState) {
                        case 1:
                            blockItem.setTitle(getString(R.string.ProfileActivity_profile_block));
                            blockItem.setVisible(true);
                            break;

                        case 2:
                            blockItem.setTitle(getString(R.string.ProfileActivity_profile_unblock));
                            blockItem.setVisible(true);
                            break;

                        default:
                            blockItem.setVisible(false);
                    }
                }
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Pairs with the getFragment call in onCreate, under the same "mContent" key.
        mFragmentManager.putFragment(outState, "mContent", mContent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case MENU_ITEM_ID_BLOCK:
                // When the status is still unknown (0), a tap re-requests it (request 82) instead
                // of blocking or unblocking.
                if (blockState == 2) {
                    showUnblockDialog();
                } else if (blockState == 1) {
                    showBlockDialog();
                } else {
                    JSONObject params = new JSONObject();
                    JsonUtils.putOpt(params, "user_id", mUserId);
                    ApiClient.request(82, params, this);
                }
                return true;
            case MENU_ITEM_ID_SHARE:
                ((ProfileFragment) mContent).shareProfile();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onHomeSelected() {
        // An externally launched profile goes home through gotoHomeAndNewTask instead of the
        // default up handling.
        if (wasLaunchedExternally) {
            gotoHomeAndNewTask();
        } else {
            super.onHomeSelected();
        }
    }

    @Override
    public void onSuccess(@NonNull ApiSuccessResponse response) {

        int statusCode = response.getStatusCode();

        // Only requests 80 and 81 show the loading dialog, so it is dismissed before the resume
        // check, even when the screen is in the background.
        if (statusCode == 80 || statusCode == 81) {
            loadingDialog.dismissLoading(getSupportFragmentManager());
        }

        // While the activity is not resumed, the response is dropped and blockState stays as it
        // was.
        if (!isCustomResumed()) {
            return;
        }

        switch (statusCode) {
            case 82:
                JSONObject data = response.getBody().optJSONObject("data");
                if (data != null) {
                    // Example: is_block_user true gives 2 (menu shows "unblock"), and false gives
                    // 1. A missing data object leaves the state as it was.
                    blockState = JsonUtils.optBoolean(data, "is_block_user") ? 2 : 1;
                }
                supportInvalidateOptionsMenu();
                break;
            case 80:
                blockState = 2;
                ThisApplication.from(this).showToast(R.string.ProfileActivity_profile_block_toast);
                supportInvalidateOptionsMenu();
                break;
            case 81:
                blockState = 1;
                ThisApplication.from(this).showToast(R.string.ProfileActivity_profile_unblock_toast);
                supportInvalidateOptionsMenu();
                break;
        }

    }

    @Override
    public void onFailure(@NonNull ApiFailure failure) {
        // A failure leaves blockState unchanged; invalidating the menu only redraws it with the
        // current state.
        switch (failure.getStatusCode()) {
            case 80:
            case 81:
            case 82:
                loadingDialog.dismissLoading(getSupportFragmentManager());
                if (isCustomResumed()) {
                    supportInvalidateOptionsMenu();
                }
                break;
        }
    }

    public void showBlockDialog() {
        DialogUtil.showYesNoDialog(
                this,
                R.string.ProfileActivity_profile_block_dialog,
                this::blockUser);
    }

    /**
     * Runs when the user answers yes; the dialog and button arguments are not used.
     */
    private void blockUser(@SuppressWarnings("UnusedParameters") DialogInterface dialog, int which) {
        JSONObject params = new JSONObject();
        JsonUtils.putOpt(params, "user_id", mUserId);
        loadingDialog.showLoading(this);
        ApiClient.request(80, params, this);
    }

    public void showUnblockDialog() {
        DialogUtil.showYesNoDialog(
                this,
                R.string.ProfileActivity_profile_unblock_dialog,
                this::unblockUser);
    }

    private void unblockUser(@SuppressWarnings("UnusedParameters") DialogInterface dialog, int which) {
        JSONObject params = new JSONObject();
        JsonUtils.putOpt(params, "user_id", mUserId);
        loadingDialog.showLoading(this);
        ApiClient.request(81, params, this);
    }

    /**
     * Swallows errors from the master config fetch.
     */
    private static void ignoreError(Throwable error) { }

    @Override
    protected void onLoginSuccess() {
        super.onLoginSuccess();
        @Nullable String mId = auth.getMeId();
        // Same condition as in onCreate. Invalidating the menu rebuilds it, so the block entry now
        // appears because a user id exists.
        if (!Strings.isBlank(mId) && !mId.equals(mUserId)) {
            JSONObject params = new JSONObject();
            JsonUtils.putOpt(params, "user_id", mUserId);
            ApiClient.request(82, params, this);
        }
        supportInvalidateOptionsMenu();
    }
}
