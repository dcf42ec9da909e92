/*
 * Shows saved listing drafts in a RecyclerView, optionally followed by one blank spacer row. The
 * constructor runs an A/B test, and its variant sets hasExtraRow; conditions 2 and 3 turn on the
 * spacer. In that case getItemCount adds one to the draft count, getItemViewType marks the
 * position after the drafts as type 2, and onCreateViewHolder builds a fixed-height Space for any
 * type other than 1. Taps on a draft row are forwarded to the DraftItemClickListener with the
 * draft at that position.
 */
package com.rensafen.mercari.adapter;

import android.databinding.DataBindingUtil;
import android.support.v4.widget.Space;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.abtest.core.AbTestManager;
import com.abtest.core.AbTestVariant;
import com.rensafen.mercari.binding.ItemPhotoBinding;
import com.rensafen.mercari.models.ExhibitDraftData;

import java.util.List;

import uk.mercariapp.mercari.R;

public class ExhibitDraftAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<ExhibitDraftData> drafts;
    /**
     * Set only by onDisplayModeChanged, and false until the test callback runs.
     */
    private boolean hasExtraRow;
    DraftItemClickListener listener;

    public ExhibitDraftAdapter(List<ExhibitDraftData> drafts, DraftItemClickListener listener) {
        this.drafts = drafts;
        this.listener = listener;

        // The callback only sets hasExtraRow; the count and view types read that flag whenever the
        // RecyclerView next asks for them.
        AbTestManager.runTest("31377_display_always_list", v -> onDisplayModeChanged(v));
    }

    private void onDisplayModeChanged(AbTestVariant v) {
        int condition = v.getCondition();
        // Example: condition 2 with three drafts gives a count of four, and position 3 becomes the
        // spacer.
        hasExtraRow = (condition == 2 || condition == 3);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case 1 : {
                LayoutInflater inflater = LayoutInflater.from(parent.getContext());
                LinearLayout linearLayout = (LinearLayout) inflater.inflate(R.layout.exhibit_online_draft_list_item, parent, false);
                return new DraftViewHolder(linearLayout);
            }
            default : {
                Space space = new Space(parent.getContext());
                // The spacer is full width, and its height comes from a dimension resource.
                space.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        parent.getResources().getDimensionPixelSize(R.dimen.margin_bottom_for_static_listing_button)));

                return new SpacerViewHolder(space);
            }
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Spacer holders need no binding, so only draft holders are filled.
        if (holder instanceof DraftViewHolder) {
            ExhibitDraftData item = drafts.get(position);
            DraftViewHolder draftVh = (DraftViewHolder) holder;
            // The lambda captures the bind-time position, and notifyItemClicked looks it up in
            // drafts again, so a click reads whatever draft sits at that index at click time.
            draftVh.binding.layout.setOnClickListener(v -> notifyItemClicked(position, v) );
            draftVh.binding.setTitle(item.getExhibitScreenModel().itemName);
            boolean hasPhoto = !item.getExhibitScreenModel().photoUrls.isEmpty();
            // setHidden receives true when a photo exists; the binding's layout decides what that
            // flag hides.
            draftVh.binding.setHidden(hasPhoto);
            if (hasPhoto) {
                // The first photo URL serves as the thumbnail.
                String thumbUrl = item.getExhibitScreenModel().photoUrls.get(0);
                draftVh.binding.imageView.setUrl(thumbUrl);
            }
        }
    }

    private void notifyItemClicked(int position, View v) {
        listener.onItemClick(drafts.get(position));
    }

    @Override
    public int getItemCount() {
        if (hasExtraRow) {
            return drafts.size() + 1;
        } else {
            return drafts.size();
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (position < drafts.size()) {
            return 1;
        } else {
            return 2;
        }
    }

    private static class DraftViewHolder extends RecyclerView.ViewHolder {
        ItemPhotoBinding binding;
        DraftViewHolder(View v) {
            super(v);
            binding = (ItemPhotoBinding) DataBindingUtil.bind(v);
        }
    }

    private static class SpacerViewHolder extends RecyclerView.ViewHolder {
        SpacerViewHolder(View v) {
            super(v);
        }
    }

    public interface DraftItemClickListener {
        void onItemClick(ExhibitDraftData item);
    }

    /**
     * Changes the constructor's list in place, so that list must be modifiable; no change
     * notification is sent from here.
     */
    public void replaceDrafts(List<ExhibitDraftData> data) {
        drafts.clear();
        drafts.addAll(data);
    }
}
