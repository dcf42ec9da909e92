/*
 * Hosts a step-by-step privacy consent review: a start screen, then one screen per pending review,
 * then a thank-you screen, with a progress bar tracking the steps. Reviews come from the launching
 * Intent when present; otherwise the injected presenter loads them. The activity reacts to the
 * presenter's subjects for maximum progress, the next review, completion, current progress and
 * load failure. User actions arrive as sticky EventBus events, which the activity consumes,
 * forwards to the presenter and logs with Puree. Injection must precede any presenter use in
 * onCreate, and both the EventBus registration and the Rx subscriptions exist only between
 * onResume and onPause.
 */
package com.rensafen.mercari.feature.privacy;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.widget.ProgressBar;

import com.cookpad.puree.Puree;
import com.rensafen.mercari.ThisApplication;
import com.rensafen.mercari.activity.BaseActivity;
import com.rensafen.mercari.feature.privacy.consent.NotNowEvent;
import com.rensafen.mercari.feature.privacy.consent.ReviewConsentEvent;
import com.rensafen.mercari.feature.privacy.consent.StartEvent;
import com.rensafen.mercari.feature.privacy.consent.ThankYouEvent;
import com.rensafen.mercari.feature.privacy.views.PrivacyReviewFragment;
import com.rensafen.mercari.feature.privacy.views.PrivacyStartFragment;
import com.rensafen.mercari.feature.privacy.views.PrivacyThankYouFragment;
import com.rensafen.mercari.log.LogEvent;
import com.rensafen.mercari.util.JsonUtils;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;

import rx.android.schedulers.AndroidSchedulers;
import rx.subscriptions.CompositeSubscription;
import uk.mercariapp.mercari.R;

public class PrivacyActivity extends BaseActivity {
    /**
     * Every fragment replacement uses this single tag, so it marks the current fragment but not
     * which step is shown.
     */
    private static final String TAG_PRIVACY_START = "privacy_start";

    /**
     * Assigned through PrivacyActivityMembersInjector. onCreate uses it right after the
     * component's inject call, so that call must have set it.
     */
    PrivacyReviewPresenter presenter;

    private ProgressBar progressBar;

    /**
     * Holds the subscriptions to the presenter's subjects; cleared on each pause and refilled on
     * each resume.
     */
    private CompositeSubscription subscriptions = new CompositeSubscription();

    /**
     * A null review list makes onCreate fall back to loading reviews through the presenter.
     * fromPage is passed on to the start fragment.
     */
    public static Intent createIntent(Context context, ArrayList<Review> reviews, String fromPage) {
        Intent intent = new Intent(context, PrivacyActivity.class);
        intent.putExtra("key_from", fromPage);
        intent.putParcelableArrayListExtra("key_review_list", reviews);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection runs first because the code below calls the presenter.
        ThisApplication.from((Context) this).getAppComponent().inject(this);
        setContentView(R.layout.activity_privacy_review);

        // The start screen always appears first, however the reviews arrive; review screens follow
        // only after a StartEvent.
        showStartFragment();

        progressBar = findViewById(R.id.progress_bar);
        int color = ContextCompat.getColor(this, R.color.privacy_progress_color);
        progressBar.getProgressDrawable().setColorFilter(color, PorterDuff.Mode.SRC_IN);

        Bundle extras = getIntent().getExtras();
        ArrayList<Review> reviews = extras.getParcelableArrayList("key_review_list");
        // With a supplied list, the maximum becomes the review count plus two (see setMaxProgress)
        // and progress starts at 1 for the start screen. For example, 3 reviews give a maximum of
        // 5 and a progress of 1.
        if (reviews != null) {
            presenter.setReviews(reviews);
            int maxProgress = reviews.size();
            setMaxProgress(maxProgress);
            updateProgress(1);
        } else {
            // Loading is asynchronous; the maximum and progress for this path arrive later through
            // the presenter's subjects.
            presenter.loadReviews();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registering delivers any sticky events posted while the activity was paused, because
        // every handler here is sticky.
        EventBus.getDefault().register(this);
        subscribeToEvents();
    }

    public void subscribeToEvents() {
        // observeOn keeps fragment and progress bar updates on the main thread, whatever thread
        // the presenter emits from.
        subscriptions.add(presenter.maxProgressSubject
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(maxProgress -> setMaxProgress(maxProgress)));

        subscriptions.add(presenter.reviewSubject
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(review -> showReviewFragment(review)));

        subscriptions.add(presenter.doneSubject
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(done -> showThankYouFragment(done)));

        subscriptions.add(presenter.progressSubject
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(displayIndex -> updateProgress(displayIndex)));

        // A null list means the load failed: there is nothing to review, so the screen closes.
        subscriptions.add(presenter.reviewsSubject
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(reviews -> {
                    if (reviews == null) {
                        finish();
                    }
                }));
    }

    @Override
    protected void onPause() {
        // Event handling stops while paused. The presenter's pending loads and saves keep running.
        EventBus.getDefault().unregister(this);
        // clear() unsubscribes the current subscriptions but keeps the CompositeSubscription
        // usable for the next onResume; unsubscribe() would make later adds unsubscribe
        // immediately.
        subscriptions.clear();
        super.onPause();
    }

    private void showStartFragment() {
        Fragment fragment = PrivacyStartFragment.newInstance(getIntent().getStringExtra("key_from"));
        replaceFragment(fragment);
    }

    private void showReviewFragment(Review review) {
        Fragment fragment = PrivacyReviewFragment.newInstance(review);
        replaceFragment(fragment);
    }

    /**
     * The done flag is ignored; every completion shows the same thank-you screen.
     */
    private void showThankYouFragment(boolean done) {
        Fragment fragment = PrivacyThankYouFragment.newInstance();
        replaceFragment(fragment);
    }

    private void replaceFragment(Fragment fragment) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // replace removes whatever fragment is in content_container, and because the transaction
        // is not added to the back stack, earlier steps cannot be revisited.
        transaction.replace(R.id.content_container, fragment, TAG_PRIVACY_START);
        transaction.commit();
    }

    private void setMaxProgress(int maxProgress) {
        // The two extra steps cover the start and thank-you screens. With 3 reviews, progress runs
        // from 1 at start through 2, 3 and 4 for the reviews to 5 at thank-you, which equals the
        // maximum.
        progressBar.setMax(maxProgress + 2);
    }

    private void updateProgress(int displayIndex) {
        progressBar.setProgress(displayIndex);
    }

    @Subscribe(sticky = true)
    public void onClickStart(StartEvent event) {
        // Removing the sticky event first stops it from being delivered again at the next
        // registration after a resume.
        EventBus.getDefault().removeStickyEvent(event);
        presenter.showNextReview();
        Puree.send(LogEvent.newBuilder("privacy", "privacy_review_start").send());
    }

    @Subscribe(sticky = true)
    public void onClickNext(ReviewConsentEvent event) {
        EventBus.getDefault().removeStickyEvent(event);
        // The save runs in the background, and the next review is shown without waiting for its
        // result.
        presenter.saveReview(event.review, event.accepted);
        presenter.showNextReview();

        JSONObject props = new JSONObject();
        // The consent id and version are logged alongside the decision, so each log entry
        // identifies the exact review that was accepted or declined.
        JsonUtils.putOpt(props, "consent_id", event.review.id);
        JsonUtils.putOpt(props, "consent_ver", event.review.version);
        String eventName = event.accepted ?
                "privacy_review_accept" : "privacy_review_decline";
        Puree.send(LogEvent.newBuilder("privacy", eventName).setProp(props.toString()).send());
    }

    @Subscribe(sticky = true)
    public void onClickDone(ThankYouEvent event) {
        EventBus.getDefault().removeStickyEvent(event);
        Puree.send(LogEvent.newBuilder("privacy", "privacy_review_complete").send());
        // Logging comes before finish so the completion event is sent even though the screen
        // closes.
        finish();
    }

    @Subscribe(sticky = true)
    public void onClickNotNow(NotNowEvent event) {
        EventBus.getDefault().removeStickyEvent(event);
        Puree.send(LogEvent.newBuilder("privacy", "privacy_review_dismiss").send());
        // Dismissing ends the flow without saving anything for the remaining reviews.
        finish();
    }

    /**
     * Disable back button.
     */
    @Override
    public void onBackPressed() {
    }
}
