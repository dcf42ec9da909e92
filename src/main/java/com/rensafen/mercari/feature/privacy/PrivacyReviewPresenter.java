/*
 * Drives the review sequence for PrivacyActivity by holding the review list and a cursor, and
 * announcing each step through public PublishSubjects that the activity subscribes to. The list is
 * either set directly or loaded from the repository. Each showNextReview call then advances the
 * cursor and emits either the next review or completion, followed by a progress value. Because
 * these are PublishSubjects, only subscribers present at emission time see a value.
 */
package com.rensafen.mercari.feature.privacy;

import com.rensafen.mercari.util.RxUtils;

import java.util.ArrayList;
import java.util.List;

import rx.subjects.PublishSubject;
import rx.subscriptions.CompositeSubscription;

public class PrivacyReviewPresenter {

    /**
     * Assigned by PrivacyReviewPresenterInjector; loadReviews and saveReview need it set.
     */
    PrivacyReviewRepository reviewRepository;

    public PublishSubject<Integer> maxProgressSubject = PublishSubject.create();
    public PublishSubject<Review> reviewSubject = PublishSubject.create();
    public PublishSubject<Boolean> doneSubject = PublishSubject.create();
    public PublishSubject<Integer> progressSubject = PublishSubject.create();
    public PublishSubject<ArrayList<Review>> reviewsSubject = PublishSubject.create();

    /**
     * Holds the repository loads and saves started here; unsubscribe() clears them.
     */
    private CompositeSubscription subscriptions = new CompositeSubscription();

    ArrayList<Review> reviews = new ArrayList<>();
    /**
     * Equals the index of the next review to show: 0 before any step, and one more after each
     * showNextReview.
     */
    private int currentIndex = 0;

    public void unsubscribe() {
        subscriptions.clear();
    }

    /**
     * Copies into the existing list, so later changes to the caller's list do not affect the
     * presenter.
     */
    public void setReviews(List<Review> reviews) {
        this.reviews.clear();
        this.reviews.addAll(reviews);
    }

    public void loadReviews() {
        subscriptions.add(reviewRepository.loadUndeterminedReviews().subscribe(
                reviews -> onReviewsLoaded(reviews),
                error -> onLoadError(error)
        ));
    }

    /**
     * Sends a copy to reviewsSubject, then the count as the maximum, then the display index (1
     * before any step), and finally stores the list. An empty result is still a non-null list, so
     * the activity does not close on it.
     */
    private void onReviewsLoaded(List<Review> reviews) {
        ArrayList<Review> resultReviews = new ArrayList<>();
        resultReviews.addAll(reviews);

        reviewsSubject.onNext(resultReviews);
        maxProgressSubject.onNext(resultReviews.size());
        progressSubject.onNext(getDisplayIndex());

        setReviews(reviews);
    }

    private void onLoadError(Throwable error) {
        // A null list signals that loading failed.
        reviewsSubject.onNext(null);
    }

    public void saveReview(Review review, boolean isAccepted) {
        subscriptions.add(
                reviewRepository.saveReview(review, isAccepted).subscribe(RxUtils.defaultSubscriber()));
    }

    /**
     * Increments first and reads at currentIndex - 1, so the first call shows index 0. Once that
     * index reaches the list size, it emits done instead. For example, with 2 reviews, successive
     * calls yield review 0 with progress 2, review 1 with progress 3, and done with progress 4.
     */
    public void showNextReview() {
        currentIndex++;
        int index = currentIndex - 1;
        if (reviews.size() > index) {
            Review review = reviews.get(index);
            reviewSubject.onNext(review);
        } else {
            doneSubject.onNext(true);
        }
        progressSubject.onNext(getDisplayIndex());
    }

    /**
     * Offset by one so that the start screen counts as step 1.
     */
    private int getDisplayIndex() {
        return currentIndex + 1;
    }
}
