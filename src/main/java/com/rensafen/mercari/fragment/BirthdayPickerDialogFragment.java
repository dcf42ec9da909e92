/*
 * Shows a date-picker dialog for choosing a birthday no later than today. newInstanceWithDate
 * stores the starting date in the arguments. onCreateDialog reads it back, or falls back to 21
 * years before today, and builds a themed DatePickerDialog. The chosen date goes to the
 * DateSetListener given through setListener.
 */
package com.rensafen.mercari.fragment;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatDialogFragment;
import android.widget.DatePicker;

import java.util.Calendar;
import java.util.Date;

import uk.mercariapp.mercari.R;

public class BirthdayPickerDialogFragment extends AppCompatDialogFragment
        implements DatePickerDialog.OnDateSetListener {
    public static final String TAG = "BirthdayPickerDialogFragment";

    private DateSetListener mListener;

    public static BirthdayPickerDialogFragment newInstance() {
        return newInstanceWithDate(null);
    }

    public static BirthdayPickerDialogFragment newInstanceWithDate(Date birthday) {
        BirthdayPickerDialogFragment f = new BirthdayPickerDialogFragment();
        Bundle args = new Bundle();
        // A null birthday is stored as null, so the instanceof check in onCreateDialog fails and
        // the default date is used.
        args.putSerializable("current_birthday", birthday);
        f.setArguments(args);
        return f;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Calendar currentC = Calendar.getInstance();

        Bundle args = getArguments();
        if (args != null && args.get("current_birthday") instanceof Date) {
            currentC.setTime((Date) args.get("current_birthday"));
        } else {
            // デフォルト選択日
            currentC.add(Calendar.YEAR, -21);
        }

        int year = currentC.get(Calendar.YEAR);
        // Calendar months are zero-based, which is what DatePickerDialog expects, so no adjustment
        // is needed.
        int month = currentC.get(Calendar.MONTH);
        int day = currentC.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog dateP_d = new DatePickerDialog(getActivity(), R.style.BirthdayPickerDialogTheme, this, year, month, day);
        DatePicker dp = dateP_d.getDatePicker();
        // 当日以前の日付に対応
        dp.setMaxDate(Calendar.getInstance().getTimeInMillis());
        return dateP_d;
    }

    public void setListener(DateSetListener listener) {
        mListener = listener;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        // Without a listener the chosen date is dropped. monthOfYear is passed on unchanged, still
        // zero-based.
        if (mListener == null) {
            return;
        }
        mListener.onDateSelected(this, year, monthOfYear, dayOfMonth);
    }

    public interface DateSetListener {
        public void onDateSelected(BirthdayPickerDialogFragment fragment, int year,
                                   int monthOfYear, int dayOfMonth);
    }
}
