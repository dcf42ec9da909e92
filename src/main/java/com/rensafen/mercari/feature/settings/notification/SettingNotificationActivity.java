/*
 * Shows the notification settings as a RecyclerView list backed by the view model's items.
 * onCreate injects the dependencies through the app component and binds the adapter. onResume
 * subscribes to the view model's error, changed-row and save streams, registers with EventBus,
 * then loads the settings. onPause reverses each step. Row actions arrive as sticky EventBus
 * events. Each handler removes its event first so the event is not delivered again when the
 * activity registers on the next resume.
 */
package com.rensafen.mercari.feature.settings.notification;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.rensafen.mercari.ThisApplication;
import com.rensafen.mercari.activity.BaseActivity;
import com.rensafen.mercari.api.ErrorHandler;
import com.rensafen.mercari.feature.settings.notification.event.GuideClickEvent;
import com.rensafen.mercari.feature.settings.notification.event.LearnMoreClickEvent;
import com.rensafen.mercari.feature.settings.notification.event.SettingChangeEvent;
import com.rensafen.mercari.feature.settings.privacy.SettingPrivacyActivity;
import com.rensafen.mercari.lang.constant.GuideConstants;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import rx.android.schedulers.AndroidSchedulers;
import rx.subscriptions.CompositeSubscription;
import uk.mercariapp.mercari.R;

public class SettingNotificationActivity extends BaseActivity {

    /**
     * Package-private so SettingNotificationInjector can assign it. It must be set before onCreate
     * reads viewModel.
     */
    ErrorHandler errorHandler;

    NotificationSettingViewModel viewModel;
    private RecyclerView recyclerView;

    private CompositeSubscription subscriptions = new CompositeSubscription();

    public static Intent createIntent(Context context) {
        return new Intent(context, SettingNotificationActivity.class);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection has to run first because the adapter on the following lines is built from
        // viewModel.items.
        ThisApplication.from(this).getAppComponent().inject(this);
        setContentView(R.layout.activity_setting_notification);

        // init recyclerview and adapter
        SettingNotificationAdapter adapter = new SettingNotificationAdapter(viewModel.items);
        recyclerView = findViewById(R.id.notification_list);
        recyclerView.setAdapter(adapter);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Observers and EventBus are registered before loadSettings is called, so the screen is
        // already listening when the load reports back.
        subscribeToViewModel();
        EventBus.getDefault().register(this);

        viewModel.loadSettings();
    }

    private void subscribeToViewModel() {
        subscriptions.add(viewModel.errorSubject
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::handleError));

        // Each emitted index redraws just that row.
        subscriptions.add(viewModel.changedPositions
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::notifyItemAt));

        subscriptions.add(viewModel.saveSuccess
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onDataChanged));
    }

    private void handleError(Throwable throwable) {
        errorHandler.handleThrowable(throwable, this);
    }

    /**
     * The requiredReview flag is ignored; any successful save redraws the whole list.
     */
    private void onDataChanged(Boolean requiredReview) {
        refreshList();
    }

    @Override
    protected void onPause() {
        viewModel.clearSubscriptions();
        // clear releases the current subscriptions but keeps the CompositeSubscription usable, so
        // onResume can add new ones.
        subscriptions.clear();
        EventBus.getDefault().unregister(this);
        super.onPause();
    }

    private void refreshList() {
        recyclerView.getAdapter().notifyDataSetChanged();
    }

    private void notifyItemAt(int index) {
        recyclerView.getAdapter().notifyItemChanged(index);
    }

    @Subscribe(sticky = true)
    public void onFooterGuideClick(GuideClickEvent event) {
        EventBus.getDefault().removeStickyEvent(event);
        gotoGuide(GuideConstants.NOTIFICATION_GUIDE);
    }

    @Subscribe(sticky = true)
    public void onNotificationCheckedChange(SettingChangeEvent event) {
        EventBus.getDefault().removeStickyEvent(event);
        // Passes the toggled setting and its new state on to the view model.
        viewModel.onToggle(event.setting, event.enabled);
    }

    @Subscribe(sticky = true)
    public void onNotificationRequiredClick(LearnMoreClickEvent event) {
        EventBus.getDefault().removeStickyEvent(event);
        startActivity(SettingPrivacyActivity.createIntent(this));
    }

}
