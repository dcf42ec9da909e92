/*
 * Four-page pager of reputation lists whose tab indicators show a title, a count and, for rated
 * tabs, an icon. The counts come from the hosting ReputationActivity, so the host must be that
 * activity for the cast to succeed. Page 0 is the all-reputations list, and the other three pages
 * are ReputationListFragment instances.
 */
package com.rensafen.mercari.fragment.tab;

import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.rensafen.mercari.activity.ReputationActivity;
import com.rensafen.mercari.models.TabItem;
import com.rensafen.mercari.util.DisplayUtils;
import com.rensafen.mercari.util.Strings;

import uk.mercariapp.mercari.R;

public class ReputationTabPagerFragment extends BaseTabPagerFragment {

    @Override
    protected View createTabIndicator(TabItem tabItem, int position) {
        View root = getActivity().getLayoutInflater().inflate(R.layout.tab_reputation_indicator, null);
        TextView tabTitle = (TextView) root.findViewById(R.id.title);
        tabTitle.setText(tabItem.name);
        ReputationActivity.ReputationCounts reputationCounts = ((ReputationActivity) getActivity()).getCounts();
        TextView tabReputationCount = (TextView) root.findViewById(R.id.reputation_count);
        // When there are no counts yet, the count text is left as inflated.
        if (reputationCounts != null) {
            // A blank tabItem.value marks the total tab; "good", "normal" and "bad" pick their own
            // counts, and any other value leaves the text unchanged.
            if (Strings.isBlank(tabItem.value)) {
                tabReputationCount.setText(Integer.toString(reputationCounts.getTotal()));
            } else {
                switch (tabItem.value) {
                    case "good":
                        tabReputationCount.setText(Integer.toString(reputationCounts.getGood()));
                        break;

                    case "normal":
                        tabReputationCount.setText(Integer.toString(reputationCounts.getNormal()));
                        break;

                    case "bad":
                        tabReputationCount.setText(Integer.toString(reputationCounts.getBad()));
                        break;
                }
            }
        }

        // The total tab gets no icon.
        if (Strings.isBlank(tabItem.value)) {
            return root;
        }

        // The icon is found by name; for example, the value "good" gives the drawable
        // "icon_eval_good" in the app package.
        String resourceName = "icon_eval_" + tabItem.value;
        int iconId = getAppResources().getIdentifier(resourceName, "drawable", getActivity().getPackageName());
        Drawable drawable = getAppResources().getDrawable(iconId);
        // setCompoundDrawables uses the drawable's bounds, so they are set to its intrinsic size
        // first; the icon sits above the title with 3dp of padding.
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        tabTitle.setCompoundDrawables(null, drawable, null, null);
        tabTitle.setCompoundDrawablePadding(DisplayUtils.dpToPx(3.0F));
        return root;
    }

    @Override
    protected Fragment createFragment(int position) {
        if (position == 0) {
            return ReputationAllListFragment.newInstance();
        } else {
            return ReputationListFragment.newInstance();
        }
    }

    @Override
    protected int getTabResourceId() {
        return R.raw.tab_reputation;
    }

    @Override
    protected int getTabCount() {
        return 4;
    }
}
