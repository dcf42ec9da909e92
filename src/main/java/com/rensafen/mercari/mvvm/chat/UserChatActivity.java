/*
 * Hosts the chat screen: onCreate injects dependencies, logs a display event on a fresh start,
 * places a UserChatFragment in the content frame and obtains the shared UserChatViewModel through
 * the injected factory. The intent extra stored under metaKey carries the UserChatMetaData. That
 * metadata feeds both the log parameters and the fragment's arguments. Back-key presses and home
 * selection each send a back-tap log event before the normal handling runs.
 */
package com.rensafen.mercari.mvvm.chat;

import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleRegistry;
import android.arch.lifecycle.ViewModelProvider;
import android.arch.lifecycle.ViewModelProviders;
import android.arch.lifecycle.LifecycleRegistryOwner;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;

import com.cookpad.puree.Puree;
import com.rensafen.mercari.ThisApplication;
import com.rensafen.mercari.activity.BaseActivity;
import com.rensafen.mercari.log.LogEvent;
import com.rensafen.mercari.mvvm.helpers.FragmentReplacer;
import com.rensafen.mercari.util.JsonUtils;

import org.json.JSONObject;

import uk.mercariapp.mercari.R;

public class UserChatActivity extends BaseActivity implements LifecycleRegistryOwner {

    /**
     * Intent extra key: the launch intent must hold the UserChatMetaData under this exact string,
     * because both onCreate and findOrCreateFragment read it from here.
     */
    private static final String metaKey = "meta." + UserChatActivity.class.getSimpleName();

    /**
     * Filled by UserChatActivityInjector during the inject call at the top of onCreate, and it
     * must be set before obtainViewModel runs.
     */
    ViewModelProvider.Factory viewModelFactory;

    private LifecycleRegistry lifecycleRegistry = new LifecycleRegistry(this);
    private UserChatViewModel viewModel;

    @Override
    public LifecycleRegistry getLifecycle() {
        return lifecycleRegistry;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Injection comes first in onCreate, so viewModelFactory is filled before any later step
        // reads it.
        ThisApplication.from(this).getAppComponent().inject(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_chat_activity);

        UserChatMetaData metaData = getIntent().getParcelableExtra(metaKey);
        // The display event is sent only when there is no saved state, so recreation after a
        // configuration change sends no second event; the intent must carry the metadata extra for
        // this block to read its ids.
        if (savedInstanceState == null) {
            JSONObject params = new JSONObject();
            JsonUtils.putOpt(params, "user_id", metaData.getUserId());
            JsonUtils.putOpt(params, "item_id", metaData.getItemId());
            Puree.send(LogEvent.newBuilder("chat", "chat_screen_display")
                    .setParams(params.toString())
                    .build());
        }

        // After a restore the fragment manager already holds the fragment, so the existing one is
        // reused and replaced into the same frame.
        UserChatFragment fragment = findOrCreateFragment();
        FragmentReplacer.replaceFragment(
                getSupportFragmentManager(),
                fragment,
                R.id.contentFrame);

        // ViewModelProviders scopes the model to this activity, so the fragment's call with
        // getActivity() receives this same instance.
        viewModel = obtainViewModel(this, viewModelFactory);
        observeViewModel(viewModel);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the back key is logged, and every key event still goes to the superclass so normal
        // back handling happens.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            logBackTap();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onHomeSelected() {
        logBackTap();
        // For an external launch this calls gotoHomeAndNewTask instead of the superclass home
        // handling; the tap is logged in both branches.
        if (isExternalLaunch()) {
            gotoHomeAndNewTask();
        } else {
            super.onHomeSelected();
        }
    }

    private void logBackTap() {
        Puree.send(LogEvent.newBuilder("chat", "chat_back_tap").build());
    }

    private void observeViewModel(UserChatViewModel viewModel) {

    }


    /**
     * Looks up whatever fragment occupies R.id.contentFrame, and only when that is empty builds a
     * new one from the intent's metadata.
     */
    private UserChatFragment findOrCreateFragment() {
        UserChatFragment fragment = (UserChatFragment) getSupportFragmentManager().findFragmentById(R.id.contentFrame);
        if (fragment == null) {
            return UserChatFragment.newInstance(getIntent().getParcelableExtra(metaKey));
        } else {
            return fragment;
        }
    }

    /**
     * Static so the fragment can fetch the same activity-scoped model; the factory is used only
     * when no instance exists yet for this activity.
     */
    public static UserChatViewModel obtainViewModel(FragmentActivity activity, ViewModelProvider.Factory factory) {
        return ViewModelProviders.of(activity, factory).get(UserChatViewModel.class);
    }
}
