/*
 * Hosts a web page of invite options and lets that page start app invites. onCreate reads the
 * invite source from the arguments and builds two inviters that share it. setupWebView installs a
 * client that gets this fragment as its listener, so invite requests from the page come back
 * through onFacebookInviteRequested and onGoogleInviteRequested. Each request logs a tap and then
 * starts an invite. Results return through onActivityResult, which passes them to both inviters
 * and, on an OK result for request code 4, loads the invite URL again with the stored code.
 */
package com.rensafen.mercari.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebView;

import com.cookpad.puree.Puree;
import com.rensafen.mercari.activity.HomeActivity;
import com.rensafen.mercari.sizefilter.AppInviter;
import com.rensafen.mercari.sizefilter.GoogleAppInvite;
import com.rensafen.mercari.lang.constant.GuideConstants;
import com.rensafen.mercari.log.LogEvent;
import com.rensafen.mercari.ui.bottomnavigation.NavigationHost;
import com.rensafen.mercari.util.CommonPrefs;
import com.rensafen.mercari.util.JsonUtils;
import com.rensafen.mercari.util.PlayServicesUtils;
import com.rensafen.mercari.webview.MercariWebViewClient;
import com.rensafen.mercari.webview.WebSchemeHandler;

import org.json.JSONObject;

import uk.mercariapp.mercari.R;

public class InviteWebFragment extends GuideWebFragment implements WebSchemeHandler.InviteListener, NavigationHost {
    /**
     * Set once in onCreate from the "iv_source" argument, then passed unchanged to both inviters
     * and to each tap log.
     */
    private String ivSource;
    private AppInviter facebookInviter;
    private GoogleAppInvite googleInviter;

    /**
     * Each of these three host queries returns false while this page is shown.
     */
    @Override
    public boolean isToolbarShown() {
        return false;
    }

    @Override
    public boolean isBottomBarShown() {
        return false;
    }

    @Override
    public boolean isSwipeEnabled() {
        return false;
    }

    /**
     * backEnabled is stored under the "show_dialog" key. Create the fragment through this method,
     * because onCreate reads its arguments without a null check.
     */
    public static InviteWebFragment newInstance(String initUrl, boolean backEnabled, String ivSource) {
        InviteWebFragment f = new InviteWebFragment();

        Bundle args = new Bundle();
        args.putString("url", initUrl);
        args.putString("iv_source", ivSource);
        args.putBoolean("show_dialog", backEnabled);
        f.setArguments(args);

        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() must be non-null here. The inviters below are built from this value, so
        // it has to be read first.
        ivSource = getArguments().getString("iv_source");
        facebookInviter = new AppInviter(ivSource);
        googleInviter = new GoogleAppInvite(ivSource);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // 他のtabと同じように、contentにpaddingを入れる
        if (getActivity() instanceof HomeActivity) {
            getView().setPadding(0, 0, 0, getResources().getDimensionPixelSize(R.dimen.bottom_navigation_bar_height));
        }
    }

    @Override
    protected void setupWebView(WebView webView) {
        // This fragment is passed as both extra arguments, so the client calls back into it.
        MercariWebViewClient webClient = new MercariWebViewClient(getActivity(), this, this);
        webView.setWebViewClient(webClient);
    }

    public void onFacebookInvite() {
        JSONObject obj = new JSONObject();
        // putOpt leaves the key out when ivSource is null, so the log data can be an empty object.
        JsonUtils.putOpt(obj, "iv_source", ivSource);
        Puree.send(LogEvent.newBuilder("invite", "iv_facebook_app_invite_tap")
                .setData(obj.toString())
                .send());

        facebookInviter.sendInvite(getActivity());
    }

    public void onGoogleInvite() {
        FragmentActivity activity = getActivity();
        GoogleAppInvite.logInviteTap(ivSource);
        // The invite starts only when the availability check returns 0. Any other code goes to the
        // error dialog together with a message string.
        int errorCode = PlayServicesUtils.getAvailability(activity);
        if (errorCode == 0) {
            googleInviter.sendInvite(getActivity());
        } else {
            PlayServicesUtils.showErrorDialog(activity, errorCode, 50, getString(R.string.google_app_invite_error_message));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Every result goes to both inviters first, whatever its request code, and then the code-4
        // check runs.
        facebookInviter.onActivityResult(requestCode, resultCode, data);
        googleInviter.onInviteResult(requestCode, resultCode, data);

        if (requestCode == 4) {
            if (resultCode == Activity.RESULT_OK) {
                // The invite URL is rebuilt from the code kept in shared prefs, with "menu" as the
                // second argument.
                String code = CommonPrefs.getString("iv_code");
                loadUrl(GuideConstants.buildInviteUrl(code, "menu"));
            }
        }
    }

    @Override
    public void onPageFinished(WebView webView, String url) {
        super.onPageFinished(webView, url);
        // Clears history after each finished load, so the web view keeps no earlier pages to step
        // back through.
        clearHistory();
    }

    @Override
    public void attachToolbar(Toolbar toolbar) {
        toolbar.setTitle("Invite Friends");
        // Hides the toolbar's own nav icon and the activity's logo, then turns on the action bar's
        // up arrow instead.
        toolbar.findViewById(R.id.toolbar_nav_icon).setVisibility(View.GONE);
        getActivity().findViewById(R.id.toolbar_logo).setVisibility(View.GONE);

        ActionBar actionBar = getBaseActivity().getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
    }

    /**
     * Both listener entry points only delegate, so page requests and direct calls take the same
     * logging path.
     */
    public void onFacebookInviteRequested() {
        onFacebookInvite();
    }

    public void onGoogleInviteRequested() {
        onGoogleInvite();
    }
}
