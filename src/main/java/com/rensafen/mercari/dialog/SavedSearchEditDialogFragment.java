/*
 * Edits a saved search: its name, the email and push notification flags, and the notification
 * frequency. The dialog fills a data-bound model either from the SearchKeys argument or, after
 * recreation, from the saved state. The positive button's click handler is replaced once the
 * dialog is shown, so a blank name shows a toast and leaves the dialog open. A valid edit posts an
 * event on the default EventBus carrying the model and closes the dialog.
 */
package com.rensafen.mercari.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.rensafen.mercari.ThisApplication;
import com.rensafen.mercari.binding.SearchNotificationSettingBinding;
import com.rensafen.mercari.events.SearchNotificationEvent;
import com.rensafen.mercari.models.Frequency;
import com.rensafen.mercari.models.SearchKeys;
import com.rensafen.mercari.models.SearchNotificationModel;
import com.rensafen.mercari.util.Strings;

import org.greenrobot.eventbus.EventBus;

import uk.mercariapp.mercari.R;

/**
 * 検索条件の編集ダイアログです。
 */
public class SavedSearchEditDialogFragment extends BaseDialogFragment {
    /**
     * Both fields are set in onCreateDialog and read in onSaveInstanceState and the save handler,
     * so those run only after the dialog has been created.
     */
    private SearchNotificationSettingBinding binding;
    private SearchNotificationModel searchModel;

    public static SavedSearchEditDialogFragment newInstance(SearchKeys searchKey) {
        SavedSearchEditDialogFragment fragment = new SavedSearchEditDialogFragment();
        Bundle arg = new Bundle();
        arg.putSerializable("search_keys", searchKey);
        fragment.setArguments(arg);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getBaseActivity());
        LayoutInflater layoutInflater = LayoutInflater.from(getBaseActivity());
        View dialogTitle = layoutInflater.inflate(R.layout.dialog_saved_search_edit_title, null);
        builder.setCustomTitle(dialogTitle);
        binding = DataBindingUtil.inflate(layoutInflater, R.layout.dialog_saved_search_edit, null, false);
        builder.setView(binding.getRoot());

        // A new model is built on every dialog creation; its contents come either from the
        // arguments or from the values onSaveInstanceState wrote under the same keys.
        searchModel = new SearchNotificationModel();

        if (savedInstanceState == null) {
            SearchKeys searchKey = (SearchKeys) getArguments().getSerializable("search_keys");
            searchModel.id = searchKey.id;
            searchModel.searchName.set(searchKey.name);
            // Flags arrive as strings and only the exact value "on" becomes true; null or any
            // other value becomes false.
            searchModel.emailSendFlag.set("on".equals(searchKey.email_send_flag));
            searchModel.pushSendFlag.set("on".equals(searchKey.push_send_flag));
            // The frequency is looked up by its name from the saved search and stored as a
            // Frequency value.
            Frequency f = Frequency.findFrequencyByName(searchKey.frequency);
            searchModel.frequency.set(f);
        } else {
            searchModel.id = savedInstanceState.getString("id");
            searchModel.searchName.set(savedInstanceState.getString("search_name"));
            searchModel.emailSendFlag.set(savedInstanceState.getBoolean("email_send_flag"));
            searchModel.pushSendFlag.set(savedInstanceState.getBoolean("push_send_flag"));
            searchModel.frequency.set((Frequency) savedInstanceState.getSerializable("frequency"));
        }

        binding.setModel(searchModel);


        // A null listener on the negative button just lets the AlertDialog dismiss itself on
        // click.
        builder.setNegativeButton(R.string.SavedSearchEditDialogFragment_cancel, null);
        // The positive button also starts with a null listener; its real click handling is
        // installed in onDialogShow.
        builder.setPositiveButton(R.string.SavedSearchEditDialogFragment_done, null);

        final AlertDialog dialog = builder.create();

        // The buttons exist only after the dialog is shown, so the click handler is installed from
        // the show listener.
        dialog.setOnShowListener(dialogInterface -> onDialogShow(dialog, dialogInterface));
        return dialog;
    }

    private void onDialogShow(AlertDialog dialog, DialogInterface dialogInterface) {
        // Setting the Button's own OnClickListener replaces the AlertDialog's default handling, so
        // a click no longer dismisses the dialog automatically.
        Button button = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        button.setOnClickListener(v -> onSaveClick(dialog, v));
    }

    private void onSaveClick(AlertDialog dialog, View view) {
        // A blank name keeps the dialog open with a toast; nothing is posted.
        if (Strings.isBlank(searchModel.searchName.get())) {
            ThisApplication.from(getBaseActivity())
                    .showToast(R.string.SavedSearchEditActivity_no_input);
            return;
        }

        // The event carries the live model rather than a copy, and the dialog is dismissed only
        // after posting.
        EventBus.getDefault().post(new SearchNotificationEvent(searchModel));
        dialog.dismiss();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Each key written here must match the keys read in onCreateDialog; frequency is stored as
        // a Serializable and cast back there.
        outState.putString("id", searchModel.id);
        outState.putString("search_name", searchModel.searchName.get());
        outState.putBoolean("email_send_flag", searchModel.emailSendFlag.get());
        outState.putBoolean("push_send_flag", searchModel.pushSendFlag.get());
        outState.putSerializable("frequency", searchModel.frequency.get());
    }
}
