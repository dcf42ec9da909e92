/*
 * Lists shipping destinations in one of three modes, held as layout ID values. Default mode shows
 * a check on the default destination, edit mode shows an arrow, and delete mode shows a delete
 * icon whose click reports the destination to the listener. notifyDataSetChanged also drives a
 * separate emptyView and falls back to default mode once the list is empty. Rows are cached with a
 * view holder stored as the view tag.
 */
package com.rensafen.mercari.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.rensafen.mercari.helper.PriceFormatter;
import com.rensafen.mercari.models.Destination;

import java.util.List;

import uk.mercariapp.mercari.R;

public class DestinationAdapter extends ArrayAdapter<Destination> {

    /**
     * Once the list holds 20 or more destinations, emptyView is hidden.
     */
    private final int maxVisible = 20;
    /**
     * Holds one of the R.id.destination_mode_* values. getView treats any other value like default
     * mode, and isEnabled treats it as enabled.
     */
    private int mode = R.id.destination_mode_default;
    private DestinationActionListener listener;
    private View emptyView;

    private PriceFormatter displayHelper;

    // 配送先編集モード用のlistener
    public interface DestinationActionListener {
        /**
         * In the shown code, called only from a row's delete icon.
         */
        void onDestinationSelected(Destination destination);
    }

    public DestinationAdapter(Context context, List<Destination> objects, View emptyView, DestinationActionListener listener) {
        // Resource 0 is passed because getView inflates its own rows.
        super(context, 0, objects);

        this.listener = listener;
        this.emptyView = emptyView;

        displayHelper = PriceFormatter.create();
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        final DestinationViewHolder viewHolder;
        // A new row looks up its child views once and keeps them in the holder; a reused row reads
        // the holder back from its tag.
        if (convertView == null) {
            convertView = View.inflate(getContext(), R.layout.row_destination, null);
            viewHolder = new DestinationViewHolder();
            viewHolder.label = (TextView) convertView.findViewById(R.id.destination);
            viewHolder.arrowIcon = (ImageView) convertView.findViewById(R.id.arrow);
            viewHolder.deleteIcon = (ImageView) convertView.findViewById(R.id.delete);
            viewHolder.checkIcon = (ImageView) convertView.findViewById(R.id.check);

            convertView.setTag(viewHolder);
        }
        else {
            viewHolder = (DestinationViewHolder) convertView.getTag();
        }

        final Destination destination = getItem(position);

        viewHolder.label.setText(displayHelper.formatDestinationPurchase(destination));

        // Set on every bind, so a reused row reports the destination it now shows, not the one it
        // first showed.
        viewHolder.deleteIcon.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (listener != null) {
                    listener.onDestinationSelected(destination);
                }
            }
        });

        switch (mode) {
            case R.id.destination_mode_edit:
                viewHolder.arrowIcon.setVisibility(View.VISIBLE);
                viewHolder.deleteIcon.setVisibility(View.GONE);
                viewHolder.checkIcon.setVisibility(View.INVISIBLE);
                break;

            case R.id.destination_mode_delete:
                viewHolder.arrowIcon.setVisibility(View.GONE);
                viewHolder.deleteIcon.setVisibility(View.VISIBLE);
                viewHolder.checkIcon.setVisibility(View.INVISIBLE);
                break;

            default:
                viewHolder.arrowIcon.setVisibility(View.GONE);
                viewHolder.deleteIcon.setVisibility(View.GONE);
                // INVISIBLE rather than GONE keeps the check's space, so every default-mode row
                // keeps the same layout.
                viewHolder.checkIcon.setVisibility(destination.is_default ? View.VISIBLE : View.INVISIBLE);
                break;
        }

        return convertView;
    }

    public void setMode(int mode) {
        // Does not refresh the list. Call notifyDataSetChanged afterwards, which also updates
        // emptyView.
        this.mode = mode;
    }

    public int getMode() {
        return mode;
    }

    @Override
    public void notifyDataSetChanged() {
        int count = getCount();

        // 配送先編集時に最後の配送先が削除された場合にデフォルトモードに切り替え
        if (count == 0) {
            mode = R.id.destination_mode_default;
        }

        // 配送先が最大数以上もしくはデフォルトモードでない場合は非表示
        if (emptyView != null) {
            // Example: 5 destinations in default mode show emptyView, while 20 destinations, or
            // any count in edit or delete mode, hide it. The mode is reset above first, so an
            // empty list always shows it.
            if (count < maxVisible && mode == R.id.destination_mode_default) {
                emptyView.setVisibility(View.VISIBLE);
            }
            else {
                emptyView.setVisibility(View.GONE);
            }
        }

        // Called last, so observers see the updated mode and emptyView state.
        super.notifyDataSetChanged();
    }

    @Override
    public boolean isEnabled(int position) {
        switch (mode) {
            case R.id.destination_mode_edit:
                return true;

            // In delete mode the rows themselves are not clickable; only the delete icon reacts.
            case R.id.destination_mode_delete:
                return false;

            case R.id.destination_mode_default:
                return true;

            default:
                return true;
        }
    }

    @Override
    public boolean isEmpty () {
        // Always reports non-empty, so a ListView never swaps in its own empty view.
        // notifyDataSetChanged handles emptyView instead.
        return false;
    }

    class DestinationViewHolder {
        TextView label;
        ImageView arrowIcon;
        ImageView deleteIcon;
        ImageView checkIcon;
    }

    /**
     * Linear scan that returns true at the first destination with is_trading set, and false for an
     * empty list.
     */
    public boolean hasTradingItem() {
        int count = getCount();
        for (int index = 0; index < count; index++) {
            Destination destination = getItem(index);
            if (destination.is_trading) {
                return true;
            }
        }
        return false;
    }

}
