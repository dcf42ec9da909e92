/*
 * Shows the closing thank-you screen of the privacy flow. Its done button posts a sticky
 * ThankYouEvent on the default EventBus and leaves navigation to whatever subscribes.
 */
package com.rensafen.mercari.feature.privacy.views;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.rensafen.mercari.feature.privacy.consent.ThankYouEvent;
import com.rensafen.mercari.fragment.BaseFragment;

import org.greenrobot.eventbus.EventBus;

import uk.mercariapp.mercari.R;

public class PrivacyThankYouFragment extends BaseFragment {

    public static PrivacyThankYouFragment newInstance() {
        return new PrivacyThankYouFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_privacy_thank_you, container, false);

        view.findViewById(R.id.privacy_review_done).setOnClickListener(PrivacyThankYouFragment::onDoneClick);

        return view;
    }

    private static void onDoneClick(View v) {
        // Sticky, so a subscriber that registers later still gets the last done tap.
        EventBus.getDefault().postSticky(new ThankYouEvent());
    }
}
