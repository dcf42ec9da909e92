/*
 * Shows the first screen of the privacy consent flow and picks its title and message from the from
 * argument. The value existing_user selects the existing-user texts; anything else, including
 * null, selects the new-user texts. The message also depends on whether the current time is before
 * a fixed cutoff day. Start and not-now taps post a sticky StartEvent or NotNowEvent on the
 * default EventBus and do nothing else here.
 */
package com.rensafen.mercari.feature.privacy.views;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rensafen.mercari.feature.privacy.consent.NotNowEvent;
import com.rensafen.mercari.feature.privacy.consent.StartEvent;
import com.rensafen.mercari.fragment.BaseFragment;

import java.util.Calendar;

import org.greenrobot.eventbus.EventBus;

import uk.mercariapp.mercari.R;

public class PrivacyStartFragment extends BaseFragment {

    /**
     * Keeps from under key_from for onCreateView to read.
     */
    public static PrivacyStartFragment newInstance(String from) {
        PrivacyStartFragment fragment = new PrivacyStartFragment();
        Bundle arguments = new Bundle();
        arguments.putString("key_from", from);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_privacy_start, container, false);
        view.findViewById(R.id.privacy_start).setOnClickListener(PrivacyStartFragment::onStartClick);
        view.findViewById(R.id.privacy_not_now).setOnClickListener(PrivacyStartFragment::onNotNowClick);

        String from = getArguments().getString("key_from");
        TextView title = (TextView) view.findViewById(R.id.privacy_title);
        // Putting the constant first lets a null from fall through to the new-user title.
        if ("existing_user".equals(from))
            title.setText(getString(R.string.privacy_review_start_title_existing_user));
        else
            title.setText(getString(R.string.privacy_review_start_title_new_user));

        ((TextView) view.findViewById(R.id.privacy_message)).setText(getMessage(from));
        return view;
    }

    private String getMessage(String from) {
        // Start of 25 May 2018; before it the "before 25th" messages are shown.
        Calendar calendar = Calendar.getInstance();
        // Zeroing the time fields makes the cutoff the very start of that day, in the device's
        // default time zone.
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.set(Calendar.MONTH, 4);
        calendar.set(Calendar.DAY_OF_MONTH, 25);
        calendar.set(Calendar.YEAR, 2018);
        // A fresh Calendar gives the current instant. At or after the cutoff, the method falls
        // through to the standard messages.
        if (Calendar.getInstance().before(calendar)) {
            if ("existing_user".equals(from))
                return getString(R.string.privacy_review_start_message_existing_user_before_25th);
            else
                return getString(R.string.privacy_review_start_message_new_user_before_25th);
        }
        if ("existing_user".equals(from))
            return getString(R.string.privacy_review_start_message_existing_user);
        else
            return getString(R.string.privacy_review_start_message_new_user);
    }

    private static void onStartClick(View v) {
        EventBus.getDefault().postSticky(new StartEvent());
    }

    private static void onNotNowClick(View v) {
        EventBus.getDefault().postSticky(new NotNowEvent());
    }

}
