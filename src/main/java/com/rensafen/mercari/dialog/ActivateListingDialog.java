/*
 * Shows a full-screen, cancelable overlay with one button, placed at a given vertical offset, that
 * either activates or deactivates a single listing. The factory stores the offset, item id and
 * direction in the arguments. onCreateView reads them to position the button and to pick its label
 * and icon. A click passes the id and direction to the registered listener, if any, and then
 * dismisses. The listener is not kept in the arguments, so it must be set through setListener on
 * the instance being shown.
 */
package com.rensafen.mercari.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import uk.mercariapp.mercari.R;

public class ActivateListingDialog extends BaseDialogFragment {
    private LinearLayout activateButton;
    private ActivateListener listener;

    /**
     * posY becomes the button's top margin in pixels; toActivate picks the activate label and icon
     * when true and the deactivate ones when false.
     */
    public static ActivateListingDialog newInstance(int posY, String itemId, boolean toActivate) {
        Bundle args = new Bundle();
        args.putInt("position_y", posY);
        args.putBoolean("is_to_activate", toActivate);
        args.putString("item_id", itemId);
        ActivateListingDialog fragment = new ActivateListingDialog();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View customView = inflater.inflate(R.layout.dialog_activate_listing, null);
        activateButton = (LinearLayout) customView.findViewById(R.id.activate_btn);

        // The cast holds only while the button's parent in the layout is a RelativeLayout; the top
        // margin then moves the button down by position_y, so 240 places it 240 px below the top
        // of its parent.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) activateButton.getLayoutParams();
        Bundle args = getArguments();
        params.setMargins(0, args.getInt("position_y"), 0, 0);
        activateButton.setLayoutParams(params);

        boolean toActivate = args.getBoolean("is_to_activate");
        ImageView activateBtnIcon = (ImageView) customView.findViewById(R.id.activate_btn_icon);
        TextView activateBtnText = (TextView) customView.findViewById(R.id.activate_btn_text);
        if (toActivate) {
            activateBtnText.setText(R.string.ActiveListingDialog_activate);
            activateBtnIcon.setImageResource(R.drawable.icon_activate_listing);
        } else {
            activateBtnText.setText(R.string.ActiveListingDialog_deactivate);
            activateBtnIcon.setImageResource(R.drawable.icon_deactivate_listing);
        }
        String itemId = args.getString("item_id");

        // itemId and toActivate are captured when the view is built, so the click reports the
        // values the dialog was created with.
        activateButton.setOnClickListener(v -> onActivateClick(itemId, toActivate, v));
        return customView;
    }

    private void onActivateClick(String itemId, boolean toActivate, View view) {
        // With no listener set, the click only dismisses.
        if (listener != null) {
            listener.onActivate(itemId, toActivate);
        }
        dismiss();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new AppCompatDialog(getActivity(), R.style.FullScreenDialog);
        Window window = dialog.getWindow();
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        // The fragment's flag is set as well as the Dialog's because DialogFragment applies its
        // own cancelable value to the dialog it manages, which would otherwise override the call
        // above.
        setCancelable(true);
        return dialog;
    }

    public void setListener(ActivateListener listener) {
        this.listener = listener;
    }

    public interface ActivateListener {
        void onActivate(String itemId, boolean toActivate);
    }
}
