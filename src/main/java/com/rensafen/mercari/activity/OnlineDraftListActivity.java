/*
 * Lists online drafts in a fragment and opens the chosen one for editing. onCreate attaches
 * OnlineDraftListFragment under a fixed tag. The fragment reports selections through
 * onDraftSelected, which starts editing through the inherited startEditOnlineDraft and logs the
 * draft id.
 */
package com.rensafen.mercari.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.cookpad.puree.Puree;
import com.rensafen.mercari.fragment.OnlineDraftListFragment;
import com.rensafen.mercari.log.LogEvent;
import com.rensafen.mercari.models.ExhibitDraftData;

import uk.mercariapp.mercari.R;

public class OnlineDraftListActivity extends ExhibitLaunchableActivity
        implements OnlineDraftListFragment.OnDraftSelectedListener {

    private final String fragmentTag = "fragment_tag_draft_list";

    public static Intent createIntent(Context context) {
        return new Intent(context, OnlineDraftListActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_online_draft_list);

        FragmentManager manager = getSupportFragmentManager();
        // After recreation the system restores the tagged fragment, so adding it again only when
        // it is absent prevents a duplicate list.
        if (manager.findFragmentByTag(fragmentTag) == null) {
            FragmentTransaction transaction = manager.beginTransaction();
            OnlineDraftListFragment fragment = OnlineDraftListFragment.newInstance();
            transaction.replace(R.id.content_container, fragment, fragmentTag);
            transaction.commit();
        }
        // The display event is logged only on first creation, not after a rotation or restore.
        if (savedInstanceState == null) {
            Puree.send(LogEvent.newBuilder("my_listings", "listing_draft_list_display").buildAndTrack());
        }
    }

    @Override
    public void onDraftSelected(ExhibitDraftData exhibitDraftData) {
        startEditOnlineDraft(exhibitDraftData);
        Puree.send(LogEvent.newBuilder("my_listings", "listing_draft_list_select")
                .setValue(Integer.parseInt(exhibitDraftData.getDraftId()))
                .buildAndTrack());
    }

}
