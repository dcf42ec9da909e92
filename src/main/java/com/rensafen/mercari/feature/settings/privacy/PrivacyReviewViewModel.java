/*
 * Loads privacy reviews and saves consent changes through PrivacyReviewRepository, and delivers
 * results on the Android main thread. Results reach the screen through three subjects:
 * consentSaved after a load, and changedPositions and errorSubject after a failed save. All
 * repository subscriptions share one CompositeSubscription, which clearSubscriptions empties.
 */
package com.rensafen.mercari.feature.settings.privacy;

import android.databinding.ObservableArrayList;

import com.rensafen.mercari.repository.ReplayRepository;
import com.rensafen.mercari.models.ApiResult;

import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.subjects.PublishSubject;
import rx.subscriptions.CompositeSubscription;

public class PrivacyReviewViewModel extends ReplayRepository {

    PrivacyReviewRepository repository;
    public ObservableArrayList<PrivacyReview> reviews = new ObservableArrayList<>();
    public PublishSubject<Boolean> consentSaved = PublishSubject.create();
    public PublishSubject<Integer> changedPositions = PublishSubject.create();
    public PublishSubject<Throwable> errorSubject = PublishSubject.create();

    private CompositeSubscription subscriptions = new CompositeSubscription();

    public PrivacyReviewViewModel() {
    }


    public void clearSubscriptions() {
        subscriptions.clear();
    }

    public void loadReviews() {
        subscriptions.add(repository
                .fetchReviews()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onReviewsLoaded, this::onLoadError)
        );
    }

    /**
     * The contents are replaced in place because the adapter holds this same list object;
     * consentSaved then tells the screen to redraw all rows.
     */
    private void onReviewsLoaded(final List<PrivacyReview> reviews) {
        this.reviews.clear();
        this.reviews.addAll(reviews);
        consentSaved.onNext(true);
    }

    private void onLoadError(final Throwable throwable) {
        errorSubject.onNext(throwable);
    }

    /**
     * A consent of true sends status "accepted" and false sends "declined".
     */
    public void onConsentChanged(final PrivacyReview review, final boolean consent) {
        subscriptions.add(repository
                .saveReview(review.reviewId,
                        review.version,
                        consent ? "accepted" : "declined")
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> onConsentSaved(review, consent, result),
                        e -> onConsentError(review, e)));
    }

    private static void onConsentSaved(final PrivacyReview review,
                                       final boolean consent,
                                       final ApiResult result) {
        // Updated only after the server accepts, so a later rebind shows the saved state; no row
        // refresh is sent because the switch already shows it.
        review.status = consent ? "accepted" : "declined";
    }

    /**
     * status is unchanged here, so rebinding the row at this index sets the switch back to the
     * saved value.
     */
    private void onConsentError(final PrivacyReview review, final Throwable e) {
        int position = reviews.indexOf(review);
        changedPositions.onNext(position);
        errorSubject.onNext(e);
    }

}
