/*
 * Connects a web page to native screens and services. It turns bridge uris from the page into
 * actions on the host Activity. handleBridgeCall reads the uri's path as a method name and its
 * parameters as arguments, then calls one handler per method. Unknown methods are reported to
 * Crashlytics. Handlers start activities (some for a result that returns to the host), show
 * dialogs, send analytics, or call back into the page by building a script such as
 * funcName('value') and running it through evaluateScript on the UI thread. All handlers share the
 * host Activity, one reusable progress dialog built in the constructor, and an optional
 * InviteListener that takes priority for invite calls.
 */
package com.rensafen.mercari.webview;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.ContentLoadingProgressBar;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.webkit.WebView;

import com.cookpad.puree.Puree;
import com.crashlytics.android.Crashlytics;
import com.rensafen.mercari.Navigator;
import com.rensafen.mercari.ThisApplication;
import com.rensafen.mercari.activity.DestinationSelectActivity;
import com.rensafen.mercari.activity.HelpCenterReturnRequestActivity;
import com.rensafen.mercari.activity.InviteWebActivity;
import com.rensafen.mercari.activity.ProfileActivity;
import com.rensafen.mercari.activity.ResettingPasswordActivity;
import com.rensafen.mercari.activity.SettingMailActivity;
import com.rensafen.mercari.activity.TopActivity;
import com.rensafen.mercari.activity.TradingWebActivity;
import com.rensafen.mercari.activity.WebActivity;
import com.rensafen.mercari.dialog.ReviewDialog;
import com.rensafen.mercari.fragment.InviteWebFragment;
import com.rensafen.mercari.helper.PriceFormatter;
import com.rensafen.mercari.items.detail.ItemDetailIntents;
import com.rensafen.mercari.lang.Logger;
import com.rensafen.mercari.api.params.DeviceInfoHelper;
import com.rensafen.mercari.lang.constant.ServerUrls;
import com.rensafen.mercari.log.LogEvent;
import com.rensafen.mercari.models.ItemDetailAnalyticsData;
import com.rensafen.mercari.models.MercariUriModel;
import com.rensafen.mercari.util.AdjustTracker;
import com.rensafen.mercari.util.CommonPrefs;
import com.rensafen.mercari.util.DeviceInfo;
import com.rensafen.mercari.util.UrlBuilder;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import rx.functions.Action1;
import uk.mercariapp.mercari.R;

/**
 * Each handler is bound to one Activity for its whole life, and every handler method uses that
 * Activity as context, launcher and result target.
 */
public class WebSchemeHandler {
    Activity activity;
    /**
     * Built once in the constructor and reused: showProgress shows this same instance and
     * dismissProgress hides it, so repeated calls never stack dialogs.
     */
    Dialog progressDialog;
    /**
     * Held weakly so the show and dismiss listeners reach the bar only while it is still
     * reachable; if the reference has been cleared they do nothing.
     */
    WeakReference<ContentLoadingProgressBar> progressBarRef;
    /**
     * Null unless the two-argument constructor is used; when set, inviteFacebook and inviteGoogle
     * call it before any Activity-type check.
     */
    WebSchemeHandler.InviteListener inviteListener;

    /**
     * Builds the loading dialog up front. The window feature is requested before setContentView,
     * as Android requires, and findViewById can find the bar only after the content view is set.
     */
    public WebSchemeHandler(Activity activity) {
        this.activity = activity;
        this.progressDialog = new Dialog(activity);
        this.progressDialog.getWindow().requestFeature(1);
        this.progressDialog.setContentView(R.layout.dialog_loading);
        this.progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        this.progressDialog.getWindow().setLayout(-1, -1);
        // The theme accent colour is applied to the indeterminate drawable as a colour filter, so
        // the spinner takes the app's accent.
        int color = ContextCompat.getColor(activity, R.color.theme_accent);
        ContentLoadingProgressBar progressBar = (ContentLoadingProgressBar) this.progressDialog.findViewById(R.id.progressbar);
        this.progressBarRef = new WeakReference<>(progressBar);
        progressBar.getIndeterminateDrawable().setColorFilter(color, PorterDuff.Mode.MULTIPLY);
        // The bar's own show and hide are tied to the dialog's show and dismiss, so the spinner is
        // only asked to appear while the dialog is up.
        this.progressDialog.setOnShowListener(dialog -> {
            onDialogShow(dialog);
        });
        this.progressDialog.setOnDismissListener(dialog -> {
            onDialogDismiss(dialog);
        });
    }

    /**
     * Runs from the dialog's show listener; the null check covers a bar that is no longer
     * reachable through the weak reference.
     */
    private void onDialogShow(DialogInterface dialog) {
        ContentLoadingProgressBar bar = progressBarRef.get();
        if (bar != null) {
            bar.show();
        }
    }

    /**
     * Counterpart of onDialogShow, run from the dismiss listener, with the same null check.
     */
    private void onDialogDismiss(DialogInterface dialog) {
        ContentLoadingProgressBar bar = this.progressBarRef.get();
        if(bar != null) {
            bar.hide();
        }
    }

    /**
     * Same setup as the one-argument constructor, plus a listener that takes over the two invite
     * methods.
     */
    WebSchemeHandler(Activity activity, WebSchemeHandler.InviteListener inviteListener) {
        this(activity);
        this.inviteListener = inviteListener;
    }

    // Dispatches a call from the web page to the matching native action by the uri's method name.
    public void handleBridgeCall(WebView view, Uri uri) {
        // The uri path names the method and its parameters carry the arguments. For example, a uri
        // whose path is setTitle and whose title parameter is Help ends in setPageTitle("Help").
        MercariUriModel uriModel = new MercariUriModel(uri);
        String method = uriModel.getPath();
        // The method must not be null: a switch on a null String throws NullPointerException
        // before any case is tried.
        switch(method) {
            case "getAccessToken":
                this.returnAccessToken(view, uriModel.getParams().get("funcName"));
                break;
            case "getDeviceInfo":
                this.returnDeviceInfo(view, uriModel.getParams().get("funcName"));
                break;
            case "facebookAppInvite":
                this.inviteFacebook();
                break;
            case "googleAppInvite":
                this.inviteGoogle();
                break;
            case "setTitle":
                this.setPageTitle(uriModel.getParams().get("title"));
                break;
            case "close":
                this.closePage();
                break;
            case "shareMediaList":
                this.shareText("text/plain", uriModel.getParams().get("text"));
                break;
            case "share": {
                String text = uriModel.getParams().get("text");
                String media = uriModel.getParams().get("media");
                // A missing media value is mapped to the empty string so the inner switch can't
                // throw; it and any unrecognised media match no case, and nothing is shared.
                switch(media == null ? "" : media) {
                    case "twitter":
                        this.shareToPackage("com.twitter.android", "text/plain", text);
                        break;
                    case "facebook":
                        this.shareToPackage("com.facebook.katana", "text/plain", text);
                        break;
                    case "mail":
                        this.sendMail(uriModel.getParams().get("title"), text);
                        break;
                }
                // Returning here has the same effect as break, since nothing follows the outer
                // switch.
                return;
            }
            case "openURL":
                this.openUrl(uriModel.getParams().get("url"));
                break;
            case "copy":
                this.copyText(uriModel.getParams().get("text"));
                break;
            case "gotoFixedProfile":
                this.openFixedProfile();
                break;
            case "gotoProfile":
                this.openProfile(uriModel.getParams().get("id"), uriModel.getParams().get("name"));
                break;
            case "gotoItemDetail":
                this.openItemDetail(uriModel.getParams().get("id"), uriModel.getParams().get("name"));
                break;
            case "gotoAddressEdit":
                this.openAddressEdit();
                break;
            case "gotoAddressAdd":
                this.openAddressAdd();
                break;
            case "showReviewDialog":
                this.showReviewDialog(uriModel.getParams().get("text"));
                break;
            case "showSingleFAQ":
                this.openFaqArticle(uriModel.getParams().get("publishId"));
                break;
            case "showFAQSection":
                this.openFaqSection(uriModel.getParams().get("sectionId"));
                break;
            case "showConversation":
                this.openItemWeb(uriModel.getParams().get("tags"), uriModel.getParams().get("itemId"), uriModel.getParams().get("body"));
                break;
            case "showConfirm":
                this.showConfirmDialog(view, uriModel.getParams().get("title"), uriModel.getParams().get("text"), uriModel.getParams().get("okButtonTitle"), uriModel.getParams().get("cancelButtonTitle"), uriModel.getParams().get("funcName"));
                break;
            case "showProgress":
                this.showProgress(uriModel.getParams().get("status"));
                break;
            case "dismissProgress":
                this.dismissProgress();
                break;
            case "openActivity":
                this.openJsonActivity(uriModel.getParams().get("intent"));
                break;
            case "sendPascal":
                this.sendPascalEvent(uriModel.getParams().get("category"), uriModel.getParams().get("event_id"), uriModel.getParams().get("value"), uriModel.getParams().get("property"));
                break;
            case "sendAdEvent":
                this.sendAdEvent(uriModel.getParams().get("id"), uriModel.getParams().get("name"), uriModel.getParams().get("price"), uriModel.getParams().get("eventType"));
                break;
            case "openWebActivityForCallback":
                this.openWebActivityForCallback(uriModel.getParams().get("url"));
                break;
            case "closeWithCallback":
                this.closeWithResult(uriModel.getParams().get("funcName"));
                break;
            case "gotoKYCVerification":
                this.openKycVerification();
                break;
            case "openEligibleItems":
                this.openEligibleItems(uriModel.getParams().get("article_id"));
                break;
            case "openReturnRequest":
                this.openReturnRequest(uriModel.getParams().get("transaction_evidence_id"), uriModel.getParams().get("item_id"), uriModel.getParams().get("article_id"));
                break;
            case "gotoPasswordReset":
                this.openPasswordReset();
                break;
            case "openDetail":
                this.openDetailPage(uriModel.getParams().get("id"), uriModel.getParams().get("openTransactionPage"));
                break;
            case "showAlert":
                this.showAlert(uriModel.getParams().get("text"));
                break;
            case "uploadImage":
                this.pickImage();
                break;
            case "openHelpCenter":
                this.openHelpCenter(uriModel.getParams().get("path"));
                break;
            case "gotoShippingClassSelect":
                this.openShippingClassSelect(uriModel.getParams().get("transaction_evidence_id"));
                break;
            // Unknown method names are logged as non-fatal exceptions rather than thrown, so the
            // page and Activity keep running.
            default:
                Crashlytics.logException(new IllegalStateException("WebSchemeHandler error: method did not match: " + uriModel.getPath()));
                break;
        }

    }

    /**
     * Opens the profile for a fixed user id with no name, so the user_name extra is null.
     */
    void openFixedProfile() {
        Logger.debug("Debug", " ==== gotoFixedProfile");
        this.openProfile("111526183", (String)null);
    }

    /**
     * Both extras go to ProfileActivity as given, and either may be null when the page leaves it
     * out.
     */
    void openProfile(String userId, String userName) {
        Intent intent = new Intent(this.activity, ProfileActivity.class);
        intent.putExtra("user_name", userName);
        intent.putExtra("user_id", userId);
        this.activity.startActivity(intent);
    }

    /**
     * The intent comes from an Rx source, and the Activity starts only when it emits.
     * openDetailPage instead blocks for the same intent.
     */
    void openItemDetail(String itemId, String itemName) {
        ItemDetailIntents.getItemDetailIntent(this.activity, itemId, itemName, (ItemDetailAnalyticsData)null).subscribe((Action1<Intent>)(intent) -> {
            this.startIntent(intent);
        });
    }

    private void startIntent(Intent intent) {
        this.activity.startActivity(intent);
    }

    void setPageTitle(String title) {
        this.activity.setTitle(title);
    }

    /**
     * Posts to the UI thread so that evaluateScript, which touches the WebView, runs there.
     */
    void returnAccessToken(WebView view, String js) {
        this.activity.runOnUiThread(() -> {
            this.sendAccessToken(view, js);
        });
    }

    /**
     * Builds a call with the token as one quoted argument. For example, funcName cb and token abc
     * give the script cb('abc'). A null view makes this a no-op.
     */
    private void sendAccessToken(WebView view, String js) {
        if(view != null) {
            StringBuilder sb = (new StringBuilder()).append(js).append("('");
            ThisApplication application = ThisApplication.from(this.activity);
            String script = sb.append(application.getAuth().getAccessToken()).append("')").toString();
            this.evaluateScript(view, script);
        }

    }

    void returnDeviceInfo(WebView view, String typedJS) {
        this.activity.runOnUiThread(() -> {
            this.sendDeviceInfo(view, typedJS);
        });
    }

    /**
     * Fills a map with device fields, turns it into a query string with UrlBuilder, and passes
     * that string as the single quoted argument of typedJS, in the same shape as sendAccessToken.
     * A null view skips it.
     */
    private void sendDeviceInfo(WebView view, String typedJS) {
        if(view != null) {
            StringBuilder sb = (new StringBuilder()).append(typedJS).append("('");
            java.util.Map<String, String> deviceInfo = new java.util.HashMap<>();
            DeviceInfoHelper.addDeviceInfo(deviceInfo);
            String queryString = UrlBuilder.buildQueryString(deviceInfo);
            sb = sb.append(queryString);
            String js = sb.append("')").toString();
            this.evaluateScript(view, js);
        }

    }

    /**
     * Ends the host Activity, which returns control to whatever started it, with no result set
     * here.
     */
    void closePage() {
        this.activity.finish();
    }

    /**
     * A blank type makes this do nothing; the text itself may be empty or null. With no chooser,
     * the system resolves the SEND intent, and startActivity throws ActivityNotFoundException if
     * no app handles it.
     */
    void shareText(String type, String text) {
        if(!com.rensafen.mercari.util.Strings.isBlank(type)) {
            Intent intent = new Intent();
            intent.setAction("android.intent.action.SEND");
            intent.putExtra("android.intent.extra.TEXT", text);
            intent.setType(type);
            this.activity.startActivity(intent);
        }

    }

    /**
     * Limits SEND to one package. Any exception from startActivity leads to the store-page
     * fallback below, not only a missing app.
     */
    void shareToPackage(String packageName, String type, String text) {
        if(!com.rensafen.mercari.util.Strings.isBlank(type)) {
            try {
                Intent intent = new Intent();
                intent.setPackage(packageName);
                intent.setAction("android.intent.action.SEND");
                intent.putExtra("android.intent.extra.TEXT", text);
                intent.setType(type);
                this.activity.startActivity(intent);
            } catch (Exception e) {
                // The target app is missing: open its store page instead.
                Uri marketUri = Uri.parse("market://details?id=" + packageName);
                // If nothing can handle the market uri either, the failure is only logged and the
                // call returns normally.
                Intent marketIntent = new Intent("android.intent.action.VIEW", marketUri);
                try {
                    this.activity.startActivity(marketIntent);
                } catch (ActivityNotFoundException notFound) {
                    Logger.error("WebSchemeHandler", "no app to open store page", notFound);
                }
            }
        }

    }

    /**
     * SENDTO with a bare mailto data uri keeps the handlers to mail apps. The subject is only
     * added for a non-blank title, while the body text is always added, even when null.
     */
    void sendMail(String title, String text) {
        Intent intent = new Intent();
        intent.setAction("android.intent.action.SENDTO");
        intent.setData(Uri.parse("mailto:"));
        if(!com.rensafen.mercari.util.Strings.isBlank(title)) {
            intent.putExtra("android.intent.extra.SUBJECT", title);
        }

        intent.putExtra("android.intent.extra.TEXT", text);
        this.activity.startActivity(intent);
    }

    /**
     * Blank urls are ignored; any other string goes to ACTION_VIEW unchanged, so its scheme
     * decides which app opens it.
     */
    void openUrl(String url) {
        if(!com.rensafen.mercari.util.Strings.isBlank(url)) {
            Uri parsedUri = Uri.parse(url);
            Intent intent = new Intent("android.intent.action.VIEW", parsedUri);
            this.activity.startActivity(intent);
        }

    }

    /**
     * Copies first, then shows a fixed toast string whatever the copied text was.
     */
    void copyText(String text) {
        this.copyToClipboard(text);
        ThisApplication.from(this.activity).showToast(R.string.toast_copy_invitation_coad);
    }

    /**
     * The result returns to the host's onActivityResult with request code 18; openAddressAdd uses
     * 20, so the host can tell the two flows apart.
     */
    void openAddressEdit() {
        Intent intent = DestinationSelectActivity.createIntent(this.activity, "from_web_view");
        this.activity.startActivityForResult(intent, 18);
    }

    void openAddressAdd() {
        Intent intent = Navigator.createDestinationPostcodeIntent(this.activity, "from_web_view", false);
        this.activity.startActivityForResult(intent, 20);
    }

    /**
     * Shown only while the pref_is_reviewed flag is false. The host must be a FragmentActivity, or
     * the cast throws. commitAllowingStateLoss lets the add go through even after the Activity has
     * saved its state.
     */
    void showReviewDialog(String title) {
        if(!CommonPrefs.getBoolean("pref_is_reviewed")) {
            ReviewDialog dialog = ReviewDialog.newInstance(title);
            FragmentActivity event = (FragmentActivity)this.activity;
            if(event != null) {
                FragmentTransaction manager = event.getSupportFragmentManager().beginTransaction();
                manager.add(dialog, null);
                manager.commitAllowingStateLoss();
            }
        }

    }

    /**
     * The local named url first holds the access token. The url becomes helpCenterUrl plus
     * redirect/article/<publishId>/, and UrlBuilder then adds access_token. For example, publishId
     * 42 gives helpCenterUrl followed by redirect/article/42/ with the token parameter.
     */
    void openFaqArticle(String publishId) {
        HashMap<String,String> params = new HashMap<>();
        ThisApplication application = ThisApplication.from(this.activity);
        String url = application.getAuth().getAccessToken();
        params.put("access_token", url);
        url = new StringBuilder(ServerUrls.helpCenterUrl).append(String.format("redirect/%s/%s/", "article", publishId)).toString();
        url = UrlBuilder.buildUrl(url, params);
        Intent intent = WebActivity.createIntent(this.activity, url);
        this.activity.startActivity(intent);
    }

    /**
     * Same construction as openFaqArticle with the section segment. For example, sectionId 7 gives
     * helpCenterUrl followed by redirect/section/7/ plus access_token.
     */
    void openFaqSection(String sectionId) {
        HashMap<String,String> params = new HashMap<>();
        ThisApplication application = ThisApplication.from(this.activity);
        params.put("access_token", application.getAuth().getAccessToken());
        String url = new StringBuilder(ServerUrls.helpCenterUrl).append(String.format("redirect/%s/%s/", "section", sectionId)).toString();
        url = UrlBuilder.buildUrl(url, params);
        Intent intent = WebActivity.createIntent(this.activity, url);
        this.activity.startActivity(intent);
    }

    /**
     * Builds helpCenterUrl plus redirect/item/<itemId>/ with the access token added, and opens it
     * in WebActivity like the two FAQ methods.
     */
    void openItemWeb(String tags, String itemId, String body) {
        HashMap<String,String> params = new HashMap<>();
        ThisApplication application = ThisApplication.from(this.activity);
        params.put("access_token", application.getAuth().getAccessToken());

        String url = new StringBuilder(ServerUrls.helpCenterUrl).append(String.format("redirect/%s/%s/", "item", itemId)).toString();
        url = UrlBuilder.buildUrl(url, params);
        Intent intent = WebActivity.createIntent(this.activity, url);
        this.activity.startActivity(intent);
    }

    @SuppressLint({"ServiceCast"})
    @TargetApi(11)
    void copyToClipboard(String text) {
        // The label is data and the single item is text/plain. Setting the primary clip replaces
        // whatever the clipboard held before.
        ClipboardManager clipboard = (ClipboardManager)this.activity.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData.Item item = new ClipData.Item(text);
        String[] mimeType = new String[]{"text/plain"};
        ClipData cd = new ClipData("data", mimeType, item);
        clipboard.setPrimaryClip(cd);
    }

    /**
     * Skipped once the Activity is finishing, so no dialog is shown over a closing window. The
     * show itself is posted to the UI thread.
     */
    void showProgress(String status) {
        if(this.activity != null && !this.activity.isFinishing()) {
            // Touches outside the dialog don't close it, so it stays up until dismissProgress or a
            // cancel.
            this.progressDialog.setCanceledOnTouchOutside(false);
            this.activity.runOnUiThread(new Runnable() {
                public void run() {
                    WebSchemeHandler.this.progressDialog.show();
                }
            });
        }

    }

    /**
     * The isShowing check on the UI thread makes repeated or unmatched dismiss calls harmless.
     */
    void dismissProgress() {
        if(this.activity != null && !this.activity.isFinishing()) {
            this.activity.runOnUiThread(new Runnable() {
                public void run() {
                    if(WebSchemeHandler.this.progressDialog != null && WebSchemeHandler.this.progressDialog.isShowing()) {
                        WebSchemeHandler.this.progressDialog.dismiss();
                    }

                }
            });
        }

    }

    /**
     * An empty title or text leaves that part out, and empty button labels fall back to the ok and
     * cancel strings. The dialog can't be cancelled, so the page gets one of typedJS(true) or
     * typedJS(false) once a button is pressed.
     */
    void showConfirmDialog(WebView view, String title, String text, String okButton, String cancelButton, String typedJS) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
        if(!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }

        if(!TextUtils.isEmpty(text)) {
            builder.setMessage(text);
        }

        if(TextUtils.isEmpty(okButton)) {
            okButton = this.activity.getString(R.string.ok);
        }

        builder.setPositiveButton(okButton, (dialog, which) -> {
            WebSchemeHandler.this.onConfirmPositive(view, typedJS, dialog, which);
        });
        builder.setNegativeButton(TextUtils.isEmpty(cancelButton) ? this.activity.getString(R.string.cancel) : cancelButton, (dialog, which) -> {
            WebSchemeHandler.this.onConfirmNegative(view, typedJS, dialog, which);
        }).setCancelable(false).show();
    }

    /**
     * Button listeners already run on the UI thread, so runOnUiThread runs the callback at once.
     */
    private void onConfirmPositive(WebView view, String typedJS, DialogInterface dialog, int which) {
        this.activity.runOnUiThread(() -> {
            this.sendConfirmTrue(view, typedJS);
        });
    }

    /**
     * For example, typedJS onConfirm gives the script onConfirm(true).
     */
    private void sendConfirmTrue(WebView view, String typedJS) {
        StringBuilder sb = (new StringBuilder()).append(typedJS).append("(true)");
        String js = sb.toString();
        this.evaluateScript(view, js);
    }

    private void onConfirmNegative(WebView view, String typedJS, DialogInterface dialog, int which) {
        this.activity.runOnUiThread(() -> {
            this.sendConfirmFalse(view, typedJS);
        });
    }

    /**
     * For example, typedJS onConfirm gives onConfirm(false).
     */
    private void sendConfirmFalse(WebView view, String typedJS) {
        StringBuilder sb = (new StringBuilder()).append(typedJS).append("(false)");
        String js = sb.toString();
        this.evaluateScript(view, js);
    }

    /**
     * Blank or unparseable text leaves jsonObject null, and openUrlOrActivity is still called with
     * that null.
     */
    void openJsonActivity(String text) {
        JSONObject jsonObject = null;
        if (!com.rensafen.mercari.util.Strings.isBlank(text)) {
            try {
                jsonObject = new JSONObject(text);
            } catch (JSONException e) {
                Logger.error("Javascript", "can't parse params to json", e);
            }
        }

        ThisApplication.from(this.activity).openUrlOrActivity(jsonObject);
    }

    /**
     * Has a single OK button and can't be cancelled, so the only way out is pressing OK, which
     * dismisses it.
     */
    void showAlert(String message) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this.activity);
        alertDialog.setMessage(message).setPositiveButton(R.string.ok, (dialog, which) -> ignoreClick(dialog, which)).setCancelable(false).show();
    }

    /**
     * Does nothing on purpose: the button's own dismissal is the whole effect.
     */
    private static void ignoreClick(DialogInterface dialog, int withButton) {
    }

    /**
     * Asks for any openable image through a chooser with an empty title. The pick returns to the
     * host with request code 8.
     */
    void pickImage() {
        Intent intent = new Intent("android.intent.action.GET_CONTENT");
        intent.addCategory("android.intent.category.OPENABLE");
        intent.setType("image/*");
        intent = Intent.createChooser(intent, "");
        this.activity.startActivityForResult(intent, 8);
    }

    /**
     * The path from the page is appended to helpCenterUrl as is, and the access token is then
     * added. For example, path faq/ gives helpCenterUrl followed by faq/ with access_token.
     */
    void openHelpCenter(String url) {
        HashMap<String, String> params = new HashMap<>();
        ThisApplication application = ThisApplication.from(this.activity);
        String helpUrl = application.getAuth().getAccessToken();
        params.put("access_token", helpUrl);
        helpUrl = new StringBuilder(ServerUrls.helpCenterUrl).append(url).toString();
        helpUrl = UrlBuilder.buildUrl(helpUrl, params);
        Intent intent = WebActivity.createIntent(this.activity, helpUrl);
        this.activity.startActivity(intent);
    }

    /**
     * The price must parse as an int. A null or non-numeric price, such as 12.5 or abc, returns
     * without tracking. For example, 1200 is passed through toDecimalAmount along with the
     * formatter's currency code.
     */
    void sendAdEvent(String id, String gaCd, String price, String eventType) {
        int priceValue;
        try {
            priceValue = Integer.valueOf(price).intValue();
        } catch (NumberFormatException e) {
            return;
        }
        PriceFormatter pf = PriceFormatter.create();
        AdjustTracker.trackEvent("ryetvp", pf.toDecimalAmount(priceValue), pf.getCurrencyCode());
    }

    /**
     * Starts WebActivity with request code 101. closeWithResult is the counterpart that returns a
     * method name to the Activity that started it.
     */
    void openWebActivityForCallback(String url) {
        Intent intent = new Intent(this.activity, WebActivity.class);
        intent.putExtra("url", url);
        this.activity.startActivityForResult(intent, 101);
    }

    /**
     * Puts the callback function name in the method extra, sets the result with code -1, then
     * finishes, so the starter's onActivityResult receives that name.
     */
    void closeWithResult(String jsFunction) {
        Intent intent = new Intent();
        intent.putExtra("method", jsFunction);
        this.activity.setResult(-1, intent);
        this.activity.finish();
    }

    /**
     * prop is set as given. The value is optional: a null or non-integer value leaves it unset,
     * and the event is still built and sent.
     */
    void sendPascalEvent(String event, String eventId, String value, String prop) {
        LogEvent.Builder builder = LogEvent.newBuilder(event, eventId);
        builder.setProp(prop);

        try {
            builder.setValue(Integer.valueOf(value).intValue());
        } catch (NumberFormatException e) {
            //ignore
        }

        Puree.send(builder.buildAndTrack());
    }

    /**
     * Tries, in order, the listener, an InviteWebFragment in TopActivity's content_container, and
     * then InviteWebActivity. Any other host, or another fragment in TopActivity, means nothing
     * happens.
     */
    void inviteFacebook() {
        if(this.inviteListener != null) {
            this.inviteListener.onFacebookInvite();
        } else if(this.activity instanceof TopActivity) {
            TopActivity topActivity = (TopActivity)this.activity;
            Fragment fragment = topActivity.getSupportFragmentManager().findFragmentById(R.id.content_container);
            if(fragment instanceof InviteWebFragment) {
                InviteWebFragment inviteFragment = (InviteWebFragment)fragment;
                inviteFragment.onFacebookInvite();
            }
        } else if(this.activity instanceof InviteWebActivity) {
            InviteWebActivity inviteActivity = (InviteWebActivity)this.activity;
            inviteActivity.inviteViaFacebook();
        }

    }

    /**
     * Same order of choices as inviteFacebook, calling the matching Google method on each.
     */
    void inviteGoogle() {
        if(this.inviteListener != null) {
            this.inviteListener.onGoogleInvite();
        } else if(this.activity instanceof TopActivity) {
            TopActivity topActivity = (TopActivity)this.activity;
            Fragment fragment = topActivity.getSupportFragmentManager().findFragmentById(R.id.content_container);
            if(fragment instanceof InviteWebFragment) {
                InviteWebFragment inviteFragment = (InviteWebFragment)fragment;
                inviteFragment.onGoogleInvite();
            }
        } else if(this.activity instanceof InviteWebActivity) {
            InviteWebActivity inviteActivity = (InviteWebActivity)this.activity;
            inviteActivity.inviteViaGoogle();
        }

    }

    /**
     * Inside TradingWebActivity the call goes to that Activity's openPaymentSelection; anywhere
     * else the verification screen is started.
     */
    void openKycVerification() {
        Intent intent;
        if(this.activity instanceof TradingWebActivity) {
            ((TradingWebActivity)this.activity).openPaymentSelection();
        } else {
            intent = Navigator.createKycVerificationIntent(this.activity);
            this.activity.startActivity(intent);
        }

    }

    void openEligibleItems(String articleId) {
        this.activity.startActivity(Navigator.createInAppReturnListIntent(this.activity, articleId));
    }

    void openReturnRequest(String transactionEvidenceId, String itemId, String articleId) {
        this.activity.startActivity(HelpCenterReturnRequestActivity.createIntent(this.activity, transactionEvidenceId, itemId, articleId));
    }

    /**
     * Accounts that still need a mail setting go to that screen instead of password reset. Both
     * paths use request code 5, so the host cannot tell them apart by code.
     */
    void openPasswordReset() {
        ThisApplication application = ThisApplication.from(this.activity);
        boolean needsMailSetting = application.getAuth().needsMailSetting();
        if(needsMailSetting) {
            Intent intent = SettingMailActivity.createIntent(this.activity);
            this.activity.startActivityForResult(intent, 5);
        } else {
            Intent intent = ResettingPasswordActivity.createIntent(this.activity);
            this.activity.startActivityForResult(intent, 5);
        }

    }

    /**
     * Boolean.parseBoolean makes only true, in any letter case, open the trading page; null or any
     * other value takes the item detail path, which blocks the calling thread until the Rx source
     * emits its intent.
     */
    void openDetailPage(String itemId, String openTransactionPage) {
        Intent intent;
        if(Boolean.parseBoolean(openTransactionPage)) {
            intent = TradingWebActivity.createIntentForItem(this.activity, itemId);
        } else {
            intent = (Intent)ItemDetailIntents.getItemDetailIntent(this.activity, itemId, (String)null, (ItemDetailAnalyticsData)null).toBlocking().value();
        }

        this.activity.startActivity(intent);
    }

    /**
     * Does nothing outside TradingWebActivity; there, the transaction id goes to that Activity's
     * onPositive.
     */
    private void openShippingClassSelect(String txEvidenceId) {
        if(this.activity instanceof TradingWebActivity) {
            ((TradingWebActivity)this.activity).onPositive(txEvidenceId);
        }
    }

    // evaluateJavascript where available, otherwise a javascript: url.
    private void evaluateScript(WebView view, String javascript) {
        // evaluateJavascript is given no result callback, so any value the script returns is
        // discarded; the older branch runs it by loading a javascript url.
        if(DeviceInfo.isSdkAtLeast19()) {
            view.evaluateJavascript(javascript, null);
        } else {
            view.loadUrl("javascript:" + javascript);
        }

    }

    /**
     * Lets a host handle invite calls itself; it is supplied only through the two-argument
     * constructor.
     */
    public static interface InviteListener {
        void onFacebookInvite();

        void onGoogleInvite();
    }
}
