/*
 * Shows one item's detail screen around an ItemDetailFragment and routes the user's actions from
 * there. onCreate reads the launch extras into analytics data, may fetch the master config for
 * external launches, and registers a broadcast receiver that reloads the item through the
 * fragment. Sticky EventBus events, received only between onResume and onPause, start editing,
 * buying, the order view or closing. Buying goes through an optional intro screen and a signup
 * check, then a request whose reply opens the purchase screen. Results from these screens come
 * back through onActivityResult, which uses the request codes passed to startActivityForResult.
 */
package com.rensafen.mercari.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import com.cookpad.puree.Puree;
import com.rensafen.mercari.ThisApplication;
import com.rensafen.mercari.api.ApiCallback;
import com.rensafen.mercari.api.ApiClient;
import com.rensafen.mercari.api.ApiFailure;
import com.rensafen.mercari.api.ApiSuccessResponse;
import com.rensafen.mercari.api.Mercari;
import com.rensafen.mercari.api.cache.ApiCache;
import com.rensafen.mercari.api.cache.CacheManager;
import com.rensafen.mercari.dialog.LikeAbandonedPurchaseDialogFragment;
import com.rensafen.mercari.dialog.LoadingDialogFragment;
import com.rensafen.mercari.dialog.PurchaseCompleteDialogFragment;
import com.rensafen.mercari.events.IntValueEvent;
import com.rensafen.mercari.events.ItemDetailReloadEvent;
import com.rensafen.mercari.fragment.ItemDetailFragment;
import com.rensafen.mercari.items.detail.ItemDetailViews;
import com.rensafen.mercari.log.FacebookEventLogger;
import com.rensafen.mercari.log.LogEvent;
import com.rensafen.mercari.models.ItemDetail;
import com.rensafen.mercari.models.ItemDetailAnalyticsData;
import com.rensafen.mercari.models.PurchaseCompleteInvite;
import com.rensafen.mercari.models.StatusFromUser;
import com.rensafen.mercari.util.CommonPrefs;
import com.rensafen.mercari.util.JsonUtils;
import com.rensafen.mercari.util.Strings;

import org.json.JSONObject;

import uk.mercariapp.mercari.R;

/**
 * 商品詳細画面.
 */
public class ItemDetailActivity extends BaseActivity implements
        View.OnClickListener,
        ApiCallback,
        LikeAbandonedPurchaseDialogFragment.AbandonedPurchaseListener {

    /**
     * Found by tag in onCreate and not created here. The reload, like, share and item-data calls
     * below use it without a null check, so they rely on that lookup having found it.
     */
    ItemDetailFragment itemDetailFragment;

    private LoadingDialogFragment loadingDialog;

    /**
     * Item used for purchase. It is set from the fragment when a buy event arrives and kept across
     * recreation through the saved state. The intro-purchase result and onLoginSuccess reuse it.
     */
    private ItemDetail itemDetail;

    private String itemId;
    private boolean isExternalLaunch;
    /**
     * Built once in onCreate and merged into the reload and purchase-check request parameters.
     */
    private ItemDetailAnalyticsData analyticsData;

    /**
     * Set from edit results. While true, leaving by home or back clears the cache through
     * cancelPendingRequests.
     */
    private boolean clearTimeline = false;

    /**
     * Registered in onCreate and unregistered in onDestroy, so it reloads the item for the whole
     * life of the activity.
     */
    private UpdateItemDetail updateReceiver = new UpdateItemDetail();

    /**
     * All action-bar items stay hidden until setActionMenuVisible(true) is called, because
     * onPrepareOptionsMenu applies this flag to each item.
     */
    private boolean menuVisible = false;

    /**
     * Set only for external launches with an access token. Cancelled in onDestroy so the dialog
     * callback cannot run on a destroyed activity.
     */
    private rx.Subscription masterConfigSubscription;

    public static Intent buildIntent(Context context, String itemId, String itemName) {
        return buildIntentWithReferer(context, itemId, itemName, null);
    }

    public static Intent buildIntentFromReferer(Context context, String itemId, String referer) {
        // No name is passed, so the toolbar title read in onCreate is null for intents built here.
        return buildIntentWithReferer(context, itemId, null, referer);
    }

    /**
     * Stores the extras under the keys that onCreate reads back. Null arguments are stored as null
     * extras.
     */
    private static Intent buildIntentWithReferer(Context context, String itemId, String itemName, String refererHost) {
        final Intent intent = new Intent(context, ItemDetailActivity.class);
        intent.putExtra("id", itemId);
        intent.putExtra("name", itemName);
        intent.putExtra("referer", refererHost);
        return intent;
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_item_detail);
        getActionBarToolbar().setTitle(getIntent().getStringExtra("name"));


        // Restores the item that onSaveInstanceState stored, so a purchase result that arrives
        // after recreation still has the item.
        if (savedInstanceState != null) {
            itemDetail = (ItemDetail) savedInstanceState.getSerializable("item_detail");
        }

        itemDetailFragment = (ItemDetailFragment) getSupportFragmentManager().findFragmentByTag("itemDetailFragment");

        // Not cancelable. It is shown during the purchase check and dismissed only by the reply to
        // request 64.
        loadingDialog = LoadingDialogFragment.newInstanceCancelable(false);

        IntentFilter filter = new IntentFilter();
        filter.addAction("broadcast_update_item");
        registerReceiver(updateReceiver, filter);

        isExternalLaunch = isExternalLaunch();

        final Intent intent = getIntent();
        this.itemId = intent.getStringExtra("id");
        final ItemDetailAnalyticsData.Builder builder = ItemDetailAnalyticsData.newBuilder();

        // The referer counts only when the boolean extra with this exact key is true.
        // buildIntentWithReferer does not set that key, so the caller must add it. A blank
        // referer, for example "", becomes "other".
        if (intent.getBooleanExtra("is_exturnal_launch", false)) {
            String referer = intent.getStringExtra("referer");
            builder.setReferer(Strings.isBlank(referer) ? "other" : referer);
        }

        // The config is delivered to showUserAgreeDialog on the main thread. Any error is dropped
        // by ignoreError, so a failed fetch shows nothing.
        if (isExternalLaunch && !Strings.isBlank(ThisApplication.getInstance().getAuth().getAccessToken())) {
            masterConfigSubscription = new Mercari.GetMasterConfig().toObservable()
                    .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(this::showUserAgreeDialog, ItemDetailActivity::ignoreError);
        }

        if (intent.getBooleanExtra("is_purchase_complete", false)) {
            PurchaseCompleteInvite purchaseCompleteInvite = intent.getParcelableExtra("purchase_complete_invite");
            String paymentMethod = intent.getStringExtra("payment_method");

            PurchaseCompleteDialogFragment.newInstance(purchaseCompleteInvite, paymentMethod)
                    .showIfResumed(this, getSupportFragmentManager(), "complete");

            // Removing the flag means later reads of this Intent object no longer see it, so the
            // completion dialog is not offered again from it.
            intent.removeExtra("is_purchase_complete");
        }

        // Missing string extras become null fields. is_suggest defaults to false.
        builder.setTab(intent.getStringExtra("tab"))
                .setTabId(intent.getStringExtra("tab_id"))
                .setSource(intent.getStringExtra("source"))
                .setSearchType(intent.getStringExtra("search_type"))
                .setSuggest(intent.getBooleanExtra("is_suggest", false))
                .setProfileSource(intent.getStringExtra("profile_source"))
                .setFrame(intent.getStringExtra("frame"));

        this.analyticsData = builder.build();
    }

    /**
     * EventBus イベント受け取りの準備.
     */
    @Override
    public void onResume() {
        super.onResume();
        // Sticky events posted while the screen was paused are delivered as soon as it registers
        // here.
        org.greenrobot.eventbus.EventBus.getDefault().register(this);
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        // Paired with the restore in onCreate. The cast there requires an ItemDetail that survives
        // serialization.
        outState.putSerializable("item_detail", itemDetail);
    }

    /**
     * EventBus イベント受け取り終了.
     */
    @Override
    public void onPause() {
        org.greenrobot.eventbus.EventBus.getDefault().unregister(this);
        super.onPause();
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        super.onCreateOptionsMenu(menu);
        View view = addActionMenuItem(menu, 1, "share", R.drawable.actionbar_icon_share, R.layout.actionbar_icon_full);
        // The Integer tag 1 is what onClick compares against to open the share dialog.
        view.setTag(Integer.valueOf(1));
        return true;
    }

    /**
     * Actionbarにアイコンを追加し、そのViewを返す.
     *
     * @param menu メニュー
     * @param mId メニューアイテムID
     * @param titleRes タイトル文字列
     * @param iconRes アイコンのドローアブルID
     * @param layout アクションビューのレイアウトID
     * @return Actionbarのアイコン用View
     */
    private View addActionMenuItem(Menu menu, final int mId, String titleRes, int iconRes, int layout) {
        final MenuItem item = menu.add(Menu.NONE, mId, Menu.NONE, titleRes);
        android.support.v4.view.MenuItemCompat.setShowAsAction(item, MenuItem.SHOW_AS_ACTION_IF_ROOM);
        // A custom action view replaces the default item click. Clicks reach onClick because the
        // listener is set on this view, and the layout must contain an ImageView with id img_main.
        android.support.v4.view.MenuItemCompat.setActionView(item, layout);
        final View actionView = android.support.v4.view.MenuItemCompat.getActionView(item);
        ((ImageView) actionView.findViewById(R.id.img_main)).setImageResource(iconRes);
        actionView.setOnClickListener(this);

        return actionView;
    }

    @Override
    public boolean onPrepareOptionsMenu(final Menu menu) {
        // Runs each time the menu is prepared. setActionMenuVisible triggers that through
        // supportInvalidateOptionsMenu.
        final int menuItemCount = menu.size();

        for(int index = 0; index < menuItemCount; index++) {
            menu.getItem(index).setVisible(menuVisible);
        }

        return super.onPrepareOptionsMenu(menu);
    }

    public void setActionMenuVisible(boolean visible) {
        menuVisible = visible;
        supportInvalidateOptionsMenu();
    }

    @Override
    protected void onDestroy() {
        if (masterConfigSubscription != null) {
            masterConfigSubscription.unsubscribe();
        }
        super.onDestroy();
        unregisterReceiver(updateReceiver);
    }

    /**
     * Receives only the action registered in onCreate and reloads the item without analytics data.
     */
    public class UpdateItemDetail extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (action.equals("broadcast_update_item")) {
                refreshItemDetail();
            }
        }
    }

    public void refreshItemDetail() {
        reloadItemDetail(false);
    }

    /**
     * Builds {"id": itemId}. Only when isStatusResume is true are the analytics fields added
     * before the fragment sends the request.
     */
    private void reloadItemDetail(boolean isStatusResume) {
        final JSONObject parameters = new JSONObject();
        JsonUtils.putOpt(parameters, "id", itemId);

        if (isStatusResume) {
            this.analyticsData.setAnalyticsData(parameters);
        }
        itemDetailFragment.sendRequest(parameters);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Keeps the low 16 bits of the request code. For example, 0x10001 becomes 1 and matches
        // the edit case.
        final int callbackCode = (requestCode & 0x0000FFFF);
        switch (resultCode) {
        case Activity.RESULT_OK:
            switch (callbackCode) {
                case 1: // 商品の編集
                    // With no data the item is not reloaded, but the cache will still be cleared
                    // when the user leaves.
                    if (data == null) {
                        clearTimeline = true;
                        break;
                    }

                    // 編集画面からの購入用キャンセル
                    if(data.getBooleanExtra("cancel", false)) {
                        Intent intent = new Intent(this, NoItemActivity.class);
                        final String itemName = data.getStringExtra("item_name");
                        if(!Strings.isBlank(itemName)) {
                            intent.putExtra("item_name", itemName);
                        }
                        this.startActivity(intent);
                        this.finish();
                        break;
                    }

                    // Reloads the item, then adopts the clear_timeline flag, which defaults to
                    // false.
                    this.refreshItemDetail();
                    clearTimeline = data.getBooleanExtra("clear_timeline", false);
                    break;
                // 19 is the request code startIntroPurchase uses. After the intro the purchase
                // continues with the item stored when the buy event arrived.
                case 19:
                    ThisApplication.getInstance().setCurrentActivity(this);
                    startPurchase(itemDetail);
                    break;
                default:
                    break;
            }
            break;
            // 2 is the request code for the purchase screen opened in onSuccess. Backing out of it
            // offers to like the item.
            case Activity.RESULT_CANCELED:
                if (callbackCode == 2) {
                    showLikeAbandonedDialog();
                }
                break;
        }
    }

    /**
     * The prompt appears only when the fragment has an item that is not liked yet and whose status
     * is "on_sale".
     */
    private void showLikeAbandonedDialog() {
        ItemDetail itemDetail = itemDetailFragment.getItemDetail();
        if (itemDetail == null) {
            return;
        }

        if (itemDetail.liked) {
            return;
        }

        if (!itemDetail.status.equals("on_sale")) {
            return;
        }

        LikeAbandonedPurchaseDialogFragment.newInstance()
                .show(getSupportFragmentManager(), "like_abandoned_purchase_dialog");
    }

    /**
     * Yes likes the item and logs the tap. No logs a separate event. Both log the fragment's item
     * data, and the dialog is dismissed in either case.
     */
    @Override
    public void onAbandonedPurchaseChoice(LikeAbandonedPurchaseDialogFragment fragment, boolean choice) {
        if (choice) {
            itemDetailFragment.likeItem();
            JSONObject data = new JSONObject();
            itemDetailFragment.getPascalItemData().putPascalEventItem(data);
            Puree.send(LogEvent.newBuilder("buy", "buy_abandon_like_tap")
                    .setProp(data.toString())
                    .build());
        } else {
            JSONObject data = new JSONObject();
            itemDetailFragment.getPascalItemData().putPascalEventItem(data);
            Puree.send(LogEvent.newBuilder("buy", "buy_abandon_like_no_tap")
                    .setProp(data.toString())
                    .build());
        }

        fragment.dismiss();
    }

    @Override
    protected void onHomeSelected() {
        // After an edit the cache is cleared first. An external launch then opens home as a new
        // task instead of the default up navigation.
        if (clearTimeline) {
            cancelPendingRequests();
        }

        if (isExternalLaunch) {
            gotoHomeAndNewTask();
        } else {
            super.onHomeSelected();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Clears the cache on back after an edit, and still lets the default back handling run.
        if (keyCode == KeyEvent.KEYCODE_BACK && clearTimeline) {
            cancelPendingRequests();
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onSuccess(final ApiSuccessResponse response) {
        // Only the reply to the request sent in startPurchaseCheck, number 64, is handled. Its
        // "data" object is passed as a string to PurchaseActivity, which is started with request
        // code 2.
        final int statusCode = response.getStatusCode();
        if (statusCode == 64) {
            loadingDialog.dismissLoading(getSupportFragmentManager());
            final String paymentMethodsString = response.getBody().optJSONObject("data").toString();
            startActivityForResult(
                    PurchaseActivity.createIntent(this, itemDetail, paymentMethodsString, analyticsData, itemDetailFragment.getPascalItemData()),
                    2);
        }
    }

    @Override
    public void onFailure(final ApiFailure failure) {
        // Any other failure leaves the loading dialog as it is. Only the purchase check dismisses
        // it.
        final int statusCode = failure.getStatusCode();
        if (statusCode == 64) {
            loadingDialog.dismissLoading(getSupportFragmentManager());
        }
    }

    @Override
    public void onClick(final View v) {
        int tag = ((Integer) v.getTag()).intValue();
        if (1 == tag) {
            itemDetailFragment.openShareDialog();
        }
    }

    @Override
    protected void onLoginSuccess() {
        super.onLoginSuccess();

        ThisApplication app = ThisApplication.getInstance();

        // After login the purchase resumes only when the application's startup flag is set, using
        // the stored item.
        if (app.getStartupFlag()) {
            startPurchase(itemDetail);
        }
    }

    /**
     * The event's value is mapped through StatusFromUser.valueOf. Edit opens the exhibit screen
     * with request code 1. Buy takes the fragment's current item and goes through the intro when
     * this is the first purchase, logging checkout in both branches. Trading opens the order web
     * page. Cancel shows the no-item error and closes.
     */
    @org.greenrobot.eventbus.Subscribe(sticky = true)
    public void onEvent(final IntValueEvent event) {
        String itemId = this.getIntent().getStringExtra("id");
        switch (StatusFromUser.valueOf(event.value)) {
        case TYPE_EDIT:
            startActivityForResult(ItemDetailViews.createExhibitIntent(itemId, this), 1);
            break;

        case TYPE_BUY:
            this.itemDetail = itemDetailFragment.getItemDetail();

            if(isFirstPurchase()) {
                startIntroPurchase();
            } else {
                startPurchase(itemDetail);
            }
            new FacebookEventLogger(this).logInitiatedCheckout(itemDetail);
            break;

        case TYPE_TRADING:
            String eventName = "view_order_tap";
            startActivity(TradingWebActivity.createIntentWithLog(this, itemId,
                    "item",
                    eventName));
            break;

        case TYPE_CANCEL:
            ThisApplication.getInstance().showErrorScreen(R.string.error_no_item);
            finish();
            break;
        default:
            break;
        }
    }

    @org.greenrobot.eventbus.Subscribe(sticky = true)
    public void onEvent(ItemDetailReloadEvent event) {
        this.reloadItemDetail(true);
        // The sticky event is removed after use, so the next registration in onResume does not
        // reload the item again.
        org.greenrobot.eventbus.EventBus.getDefault().removeStickyEvent(ItemDetailReloadEvent.class);
    }

    private boolean isFirstPurchase() {
        // Defaults to true when the preference is absent, so the intro is shown until the
        // preference holds false.
        return CommonPrefs.getBooleanOrDefault("is_first_purchase", true);
    }

    /**
     * 購入処理を行う.
     *
     * @param itemDetail アイテムデータ
     */
    private void startPurchase(ItemDetail itemDetail) {

        // When this returns false the purchase check runs at once. Otherwise nothing more happens
        // in this method.
        boolean isSignupForPurchaseProcess = ThisApplication.getInstance().startSignupForResult(false,
                R.string.notification_to_register,
                20200,
                "buy");
        if (!isSignupForPurchaseProcess) {
            //すでにログインしている状態ならそのまま購入処理へ移行
            startPurchaseCheck(itemDetail);
        }
    }

    /**
     * 購入処理を開始する.
     *
     * @param itemDetail 商品データ
     */
    private void startPurchaseCheck(ItemDetail itemDetail) {

        // Logs the start of the check with the item price. It then sends request 64 with the
        // checksum, item id and analytics fields, and shows the loading dialog until onSuccess or
        // onFailure.
        JSONObject checkData = new JSONObject();
        itemDetailFragment.getPascalItemData().putPascalEventItem(checkData);
        Puree.send(LogEvent.newBuilder("buy", "buy_check_started")
                .setProp(checkData.toString())
                .setValue(itemDetail.price)
                .build());

        final JSONObject parameters = new JSONObject();
        JsonUtils.putOpt(parameters, "_checksum", itemDetail.checkSum);
        JsonUtils.putOpt(parameters, "item_id", itemDetail.id);
        analyticsData.setAnalyticsData(parameters);
        ApiClient.get(64, parameters, this);
        loadingDialog.showLoading(this);
    }

    /**
     * 初回購入処理を開始する.
     */
    private void startIntroPurchase() {
        // The result comes back under code 19 in onActivityResult.
        startActivityForResult(IntroPurchaseActivity.createIntent(this, itemDetail)
                ,19);
    }


    /**
     * エラーを無視する.
     */
    private static void ignoreError(final Throwable throwable) {}

    /**
     * キャッシュを削除する.
     */
    public void cancelPendingRequests() {
        // Does nothing when no cache is registered under this number.
        final ApiCache apiCache = CacheManager.getInstance().getCache(268);
        if (null != apiCache) {
            apiCache.deleteBySubId(null);
        }
    }
}
