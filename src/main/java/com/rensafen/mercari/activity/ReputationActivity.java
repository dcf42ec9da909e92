package com.rensafen.mercari.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.io.Serializable;

import uk.mercariapp.mercari.R;

/**
 * Hosts the reputation screen for a user id, optionally carrying good, normal and bad counts in a
 * Serializable ReputationCounts extra, which the screen exposes through getCounts().
 */
public class ReputationActivity extends ExhibitLaunchableActivity {

    private ReputationCounts counts;

    public ReputationCounts getCounts() {
        return counts;
    }

    public static Intent newIntent(Context context, String id) {
        Intent intent = new Intent(context, ReputationActivity.class);
        intent.putExtra("user_id", id);
        return intent;
    }

    public static Intent newIntentWithCounts(Context context, String id, ReputationCounts counts) {
        Intent intent = newIntent(context, id);
        intent.putExtra("reputation", counts);
        return intent;
    }

    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);
        // Null when the activity was started with newIntent, which adds no counts.
        counts = (ReputationCounts) getIntent().getSerializableExtra("reputation");
        setContentView(R.layout.activity_reputation);

        showToolbarShadow(false);
    }

    /**
     * Immutable holder; being Serializable lets it travel as an intent extra.
     */
    public static class ReputationCounts implements Serializable {
        private static final long serialVersionUID = 2812102736415684404L;
        private final int good;
        private final int normal;
        private final int bad;


        public ReputationCounts(int good, int normal, int bad) {
            this.good = good;
            this.normal = normal;
            this.bad = bad;
        }

        public int getGood() {
            return good;
        }

        public int getNormal() {
            return normal;
        }

        public int getBad() {
            return bad;
        }

        /**
         * Example: 5 good, 2 normal and 1 bad give a total of 8.
         */
        public int getTotal() {
            return good + normal + bad;
        }

    }
}
