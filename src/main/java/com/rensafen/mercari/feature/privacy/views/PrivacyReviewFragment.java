/*
 * Shows one privacy review passed in as a Parcelable argument: its title, its message, a styled
 * learn-more link, and accept and decline buttons. Tapping the link opens the review's policy URL
 * in a web activity and logs the review id and version through Puree. Accept and decline do
 * nothing more here. Each posts a sticky ReviewConsentEvent on the default EventBus for whichever
 * subscriber drives the consent flow.
 */
package com.rensafen.mercari.feature.privacy.views;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cookpad.puree.Puree;
import com.rensafen.mercari.UrlLinkMovementMethod;
import com.rensafen.mercari.activity.WebActivity;
import com.rensafen.mercari.feature.privacy.Review;
import com.rensafen.mercari.feature.privacy.consent.ReviewConsentEvent;
import com.rensafen.mercari.fragment.BaseFragment;
import com.rensafen.mercari.log.LogEvent;
import com.rensafen.mercari.util.JsonUtils;
import com.rensafen.mercari.util.Strings;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

import uk.mercariapp.mercari.R;

public class PrivacyReviewFragment extends BaseFragment {

    /**
     * Stores the review under key_review, and onCreateView reads it back from the same key, so the
     * two must match. Build instances through this method so the arguments survive fragment
     * recreation.
     */
    public static PrivacyReviewFragment newInstance(Review review) {
        PrivacyReviewFragment fragment = new PrivacyReviewFragment();
        Bundle arguments = new Bundle();
        arguments.putParcelable("key_review", review);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_privacy_review, container, false);

        Review review = getArguments().getParcelable("key_review");

        ((TextView) view.findViewById(R.id.review_title)).setText(review.title);
        ((TextView) view.findViewById(R.id.review_message)).setText(review.message);

        TextView policy = (TextView) view.findViewById(R.id.review_learn_more);
        // The learn-more text is rendered from HTML. The custom movement method sends a tap on its
        // link to onPolicyLinkClick with the tapped Uri, but that Uri is ignored and the review's
        // policyUrl is opened instead.
        policy.setText(Strings.fromHtmlStyled(getString(R.string.privacy_review_learn_more), true));
        UrlLinkMovementMethod method = new UrlLinkMovementMethod();
        method.setUrlClickListener((v, uri) -> onPolicyLinkClick(review, v, uri));
        policy.setMovementMethod(method);

        view.findViewById(R.id.review_decline).setOnClickListener(v -> onDeclineClick(review, v));
        view.findViewById(R.id.review_accept).setOnClickListener(v -> onAcceptClick(review, v));
        return view;
    }

    private void onPolicyLinkClick(Review review, TextView v, Uri uri) {
        startActivity(WebActivity.createIntent(getBaseActivity(), review.policyUrl));
        JSONObject map = new JSONObject();
        JsonUtils.putOpt(map, "consent_id", Integer.valueOf(review.id));
        JsonUtils.putOpt(map, "consent_ver", Integer.valueOf(review.version));
        Puree.send(LogEvent.newBuilder("privacy", "privacy_review_policy_tap")
                .properties(map.toString())
                .send());
    }

    private static void onDeclineClick(Review review, View v) {
        // Sticky posting keeps the event on the bus, so a subscriber that registers later still
        // receives it.
        EventBus.getDefault().postSticky(new ReviewConsentEvent(review, false));
    }

    private static void onAcceptClick(Review review, View v) {
        EventBus.getDefault().postSticky(new ReviewConsentEvent(review, true));
    }

}
