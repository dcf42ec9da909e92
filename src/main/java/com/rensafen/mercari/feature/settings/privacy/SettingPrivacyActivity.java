/*
 * Privacy settings screen: a list of privacy reviews whose consent switches and learn-more links
 * are handled here. onCreate injects the view model and error handler and binds the adapter to the
 * view model's review list. onResume subscribes to the view model's subjects, registers on
 * EventBus and starts a load; onPause undoes all three. Consent events from rows are passed to the
 * view model and logged, and learn-more events open the review's url in WebActivity.
 */
package com.rensafen.mercari.feature.settings.privacy;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.cookpad.puree.Puree;
import com.rensafen.mercari.ThisApplication;
import com.rensafen.mercari.activity.BaseActivity;
import com.rensafen.mercari.activity.WebActivity;
import com.rensafen.mercari.api.ErrorHandler;
import com.rensafen.mercari.log.LogEvent;
import com.rensafen.mercari.util.JsonUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;

import rx.android.schedulers.AndroidSchedulers;
import rx.subscriptions.CompositeSubscription;

import uk.mercariapp.mercari.R;

public class SettingPrivacyActivity extends BaseActivity {

    PrivacyReviewViewModel viewModel;

    ErrorHandler errorHandler;

    private RecyclerView recyclerView;
    private CompositeSubscription subscriptions = new CompositeSubscription();

    public static Intent createIntent(Context context) {
        return new Intent(context, SettingPrivacyActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Injection must run before the adapter is built from viewModel.reviews.
        ThisApplication.from((Context) this).getAppComponent().inject(this);

        setContentView(R.layout.activity_setting_privacy);

        // The adapter shares the view model's list object, so a load shows up after
        // notifyDataSetChanged without handing over a new list.
        PrivacyReviewAdapter adapter = new PrivacyReviewAdapter(viewModel.reviews);
        recyclerView = (RecyclerView) findViewById(R.id.privacy_list);
        recyclerView.setAdapter(adapter);

        LinearLayoutManager manager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(manager);

        DividerItemDecoration divider = new DividerItemDecoration(this,
                manager.getOrientation());
        divider.setDrawable(
                ContextCompat.getDrawable(this, R.drawable.normal_divider));
        recyclerView.addItemDecoration(divider);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Subscribing before loadReviews matters: the subjects are PublishSubjects and do not
        // replay, so results emitted before subscribing would be lost.
        observeViewModel();
        // Registering also delivers any sticky event of a subscribed type that is still on the
        // bus.
        EventBus.getDefault().register(this);

        viewModel.loadReviews();
    }

    public void observeViewModel() {
        subscriptions.add(viewModel
                .errorSubject
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onError));
        subscriptions.add(viewModel
                .consentSaved
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onSaveComplete));
        subscriptions.add(viewModel
                .changedPositions
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(position -> onItemChanged((int) position))
        );
    }

    private void onError(final Throwable throwable) {
        errorHandler.handleThrowable(throwable, this);
    }

    private void onSaveComplete(final Boolean success) {
        refreshAdapter();
    }

    @Override
    public void onPause() {
        // Releases everything onResume set up, so the next onResume can subscribe and register
        // again; EventBus throws if the same object is registered twice.
        subscriptions.clear();
        EventBus.getDefault().unregister(this);

        viewModel.clearSubscriptions();
        super.onPause();
    }

    private void refreshAdapter() {
        recyclerView.getAdapter().notifyDataSetChanged();
    }

    private void onItemChanged(int position) {
        // Rebinds a single row so that its switch is reset from the review's status.
        recyclerView.getAdapter().notifyItemChanged(position);
    }

    @Subscribe(sticky = true)
    public void onCheckedChangedReview(ConsentChangedEvent event) {
        // Removing the sticky event first keeps it from being delivered again on the next register
        // in onResume.
        EventBus.getDefault().removeStickyEvent(event);
        viewModel.onConsentChanged(event.review, event.accepted);
        // The log action follows the new switch state, with the review's id and version as data.
        String action = event.accepted ? "privacy_settings_consent_on"
                : "privacy_settings_consent_off";
        JSONObject object = new JSONObject();
        JsonUtils.putOpt(object, "consent_id", Integer.valueOf(event.review.reviewId));
        JsonUtils.putOpt(object, "consent_ver", Integer.valueOf(event.review.version));
        Puree.send(LogEvent
                .newBuilder("privacy", action)
                .setData(object.toString())
                .build());
    }

    @Subscribe(sticky = true)
    public void onClickLearnMore(LearnMoreEvent event) {
        // Removed for the same reason, so the page does not reopen on the next resume.
        EventBus.getDefault().removeStickyEvent(event);
        startActivity(WebActivity.createIntent(this, event.review.url));
    }

}
