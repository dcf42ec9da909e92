/*
 * Shows the user's bill history as list rows built from cached JSON, and lets the user cancel a
 * bill. On resume the superclass shows the cached page, then load() asks the API for fresh data
 * for the id returned by ensureListView. BillListAdapter.bindView turns each cursor row into a
 * BillItem with parseBill and fills the row's views. A cancel button on cancellable rows leads
 * through a yes/no dialog to a POST with request id 66, and the list is loaded again after it
 * succeeds. API responses with any other status code pass on to CacheListFragment.
 */
package com.rensafen.mercari.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rensafen.mercari.adapter.BaseCursorAdapter;
import com.rensafen.mercari.api.ApiCallback;
import com.rensafen.mercari.api.ApiClient;
import com.rensafen.mercari.api.ApiFailure;
import com.rensafen.mercari.api.ApiSuccessResponse;
import com.rensafen.mercari.dialog.LoadingDialogFragment;
import com.rensafen.mercari.helper.DateFormatter;
import com.rensafen.mercari.helper.PriceFormatter;
import com.rensafen.mercari.lang.constant.GuideConstants;
import com.rensafen.mercari.util.BooleanUtils;
import com.rensafen.mercari.util.CursorUtils;
import com.rensafen.mercari.util.DepositTypeNames;
import com.rensafen.mercari.util.DialogUtil;
import com.rensafen.mercari.util.JsonUtils;
import com.rensafen.mercari.util.Strings;
import com.rensafen.mercari.util.ThresholdConfig;

import org.json.JSONException;
import org.json.JSONObject;

import uk.mercariapp.mercari.R;

public class BillsHistoryListFragment extends CacheListFragment implements
        View.OnClickListener, ApiCallback {
    /**
     * Shown in the dialog's Yes handler and dismissed in onSuccess or onFailure, but only for
     * status code 66.
     */
    private LoadingDialogFragment mLoadingDialog;

    private PriceFormatter mPriceFormatter;
    private DateFormatter mDateFormatter;

    /**
     * Set in onActivityCreated and used by onSuccess and bindView to show dialogs and read
     * strings.
     */
    private FragmentActivity activity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With auto-load and refresh off, loading in this class starts from onResume and after a
        // successful cancel.
        setAutoLoadEnabled(false);
        setRefreshEnabled(false);
        hideListDivider();
        setEmptyView(createEmptyView());
        // Both formatters are created once and reused for every row that bindView fills.
        mPriceFormatter = PriceFormatter.create();
        mDateFormatter = DateFormatter.getInstance();
        mLoadingDialog = LoadingDialogFragment.newInstanceCancelable(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View v = super.onCreateView(inflater, container, savedInstanceState);
        v.setBackgroundColor(getActivity().getResources().getColor(
            R.color.main_background));
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The adapter needs the activity context, so it is built here rather than in onCreate;
        // CacheListFragment.setAdapter expects a BaseCursorAdapter.
        BillListAdapter adapter = new BillListAdapter(getActivity());
        setAdapter(adapter);

        activity = getActivity();
    }

    public View createEmptyView() {
        TextView v = (TextView) View.inflate(getActivity(), R.layout.empty_message, null);
        v.setText(R.string.empty_message_bills);
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // super.onResume has already registered the cache listener and shown the cached page, so
        // this request only brings fresh data.
        load();
    }

    @Override
    public void onClick(View v) {
        getBaseActivity().gotoGuide(GuideConstants.BILLS_GUIDE);
    }

    public void cancelPayment(final int billId, boolean useTicket) {
        final Context context = getBaseActivity();
        // With useTicket the and_use_ticket text goes into the confirmation message; otherwise an
        // empty string is inserted.
        final String msg = context.getString(R.string.dialog_payment_cancel, (useTicket
                ? context.getString(R.string.and_use_ticket)
                : ""));

        // The No button gets a null listener, so declining only closes the dialog and sends
        // nothing.
        DialogUtil.showYesNoDialog(getBaseActivity(), msg, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(final DialogInterface dialog, int which) {
                dialog.dismiss();
                mLoadingDialog.showLoading(getBaseActivity());

                // Request the cancellation of this bill
                final JSONObject params = new JSONObject();
                JsonUtils.putOpt(params, "bill_id", billId);
                // This fragment is the callback, so the result comes back to onSuccess or
                // onFailure with status code 66.
                ApiClient.post(66, params, BillsHistoryListFragment.this);
            }
        }, null);
    }

    @Override
    public void onSuccess(final ApiSuccessResponse response) {
        // Responses to other requests, such as the list load, go to CacheListFragment, which hands
        // them to onResponseLoaded.
        if (response.getStatusCode() != 66) {
            super.onSuccess(response);
            return;
        }
        mLoadingDialog.dismissLoading(getBaseActivity().getSupportFragmentManager());
        final JSONObject body = response.getBody();
        if (body != null) {
            final JSONObject data = body.optJSONObject("data");
            // A server message is shown with an empty title, and only when it is not blank.
            final String message = JsonUtils.optString(data, "message");
            if (!Strings.isBlank(message)) {
                DialogUtil.showMessageDialog(activity, "", message);
            }
        }
        // The list is requested again so the row shows the new status and its cancel button
        // updates.
        load();
    }

    @Override
    public void onFailure(final ApiFailure failure) {
        if (failure.getStatusCode() != 66) {
            super.onFailure(failure);
            return;
        }
        // On failure this only closes the loading dialog; no error is shown here.
        mLoadingDialog.dismissLoading(getBaseActivity().getSupportFragmentManager());
    }

    /**
     * Reads one row's JSON column into a BillItem. Missing fields keep JsonUtils defaults, and
     * transfer_date, receive_date and paid default to -1 so bindView can tell they are absent.
     */
    private BillItem parseBill(Cursor c) {
        final JSONObject json = CursorUtils.parseJsonColumn(c);

        BillItem item = new BillItem();
        item.id = JsonUtils.optInt(json, "id");
        item.created = JsonUtils.optInt(json, "created");
        item.transferDate = JsonUtils.optIntOrDefault(json, "transfer_date", -1);
        item.receiveDate = JsonUtils.optIntOrDefault(json, "receive_date", -1);
        item.amountClaimed = JsonUtils.optInt(json, "amount_claimed");
        item.amountPaid = JsonUtils.optInt(json, "amount_paid");
        item.paymentFee = JsonUtils.optInt(json, "payment_fee");
        item.paid = JsonUtils.optIntOrDefault(json, "paid", -1);
        item.accountNumber = JsonUtils.optString(json, "account_number");
        // A missing or unknown status string becomes Status.non.
        item.status = Status.get(JsonUtils.optString(json, "status"));
        item.useTicket = BooleanUtils.parseYesNo(JsonUtils.optString(json, "use_ticket"));

        final String kindStr = JsonUtils.optString(json, "kind");
        try {
            // A missing or non-numeric kind throws NumberFormatException, which is caught, so
            // kindName stays null.
            final int kind = Integer.parseInt(kindStr);
            item.kindName = DepositTypeNames.getDepositTypeName(getActivity(), kind);
        }
        catch (NumberFormatException ex) {
        }
        item.branchId = JsonUtils.optString(json, "branch_id");

        try {
            // getJSONObject throws when bank is missing or is not an object, so bankCode stays 0
            // and bankName stays null.
            JSONObject bank = json.getJSONObject("bank");
            item.bankCode = JsonUtils.optInt(bank, "code");
            item.bankName = JsonUtils.optString(bank, "name");
        } catch (JSONException e) {
            // ignore
        }

        item.familyName = JsonUtils.optString(json, "family_name");
        item.firstName = JsonUtils.optString(json, "first_name");
        item.message = JsonUtils.optString(json, "message");
        item.updated = JsonUtils.optInt(json, "updated");
        item.cancellable = JsonUtils.optBoolean(json, "cancellable");
        return item;
    }

    /**
     * Starts with a null cursor; rows appear once CacheListFragment.setCursorData swaps in a
     * cursor.
     */
    private class BillListAdapter extends BaseCursorAdapter {
        public BillListAdapter(Context context) {
            super(context, null, R.layout.row_bill, false);
        }

        @Override
        public boolean isEnabled(int position) {
            // Rows can't be selected as list items; only the cancel button inside a row reacts to
            // touch.
            return false;
        }

        @Override
        public void bindView(View v, Context context, Cursor c) {
            // The ViewHolder is kept in the view's tag, so findViewById runs only the first time a
            // row view is bound.
            ViewHolder holder = (ViewHolder) v.getTag();
            if (holder == null) {
                holder = new ViewHolder();
                holder.statusView = (TextView) v.findViewById(R.id.text_status);
                holder.messageView = (TextView) v.findViewById(R.id.text_message);
                holder.paymentDateLayout = v.findViewById(R.id.payment_date_layout);
                holder.demandDateView = (TextView) v.findViewById(R.id.demand_date_tv);
                holder.transferDateLayout = v.findViewById(R.id.transfer_date_root);
                holder.transferDateView = (TextView) v.findViewById(R.id.transfer_date);
                holder.paymentSumView = (TextView) v.findViewById(R.id.payment_sum_tv);
                holder.paymentDateView = (TextView) v.findViewById(R.id.payment_date_tv);
                holder.demandSumView = (TextView) v.findViewById(R.id.demand_sum_tv);
                holder.paymentFeeView = (TextView) v.findViewById(R.id.payment_fee_tv);
                holder.paymentInfoView = (TextView) v.findViewById(R.id.payment_info_tv);
                holder.paymentLabelView = (TextView) v.findViewById(R.id.payment_label_tv);
                holder.paymentFeeTicketView = v.findViewById(R.id.payment_fee_ticket_tv);
                holder.paymentCancelButton = v.findViewById(R.id.payment_cancel_btn);
                holder.paymentCancelRow = v.findViewById(R.id.payment_cancel_row);
                holder.paymentFeeLayout = v.findViewById(R.id.payment_fee_layout);
                holder.paymentSumLayout = v.findViewById(R.id.payment_sum_layout);
                v.setTag(holder);
            }

            // The JSON is parsed again on every bind, including when a view is recycled for
            // another position.
            final BillItem item = parseBill(c);

            holder.statusView.setText(item.status.resId);

            if (!TextUtils.isEmpty(item.message)) {
                holder.messageView.setText(item.message);
                holder.messageView.setVisibility(View.VISIBLE);
            } else {
                holder.messageView.setVisibility(View.GONE);
            }

            holder.demandDateView.setText(mDateFormatter.formatDateTime(item.created));

            // The date range shows only when the device check passes and both dates are set.
            // Otherwise it is hidden, so a recycled row does not keep an old range.
            if ((ThresholdConfig.isLegacyDevice() || ThresholdConfig.isLowEndDevice()) && item.transferDate != -1 && item.receiveDate != -1) {
                holder.transferDateLayout.setVisibility(View.VISIBLE);
                holder.transferDateView.setText(mDateFormatter.formatRange(item.transferDate, item.receiveDate));
            }
            else {
                holder.transferDateLayout.setVisibility(View.GONE);
            }

            holder.demandSumView.setText(mPriceFormatter.formatAmount(item.amountClaimed));
            holder.paymentSumView.setText(mPriceFormatter.formatAmount(item.amountPaid));

            // On low-end devices a bill with a zero fee hides both the fee row and the paid-sum
            // row.
            if (ThresholdConfig.isLowEndDevice() && item.paymentFee == 0) {
                holder.paymentFeeLayout.setVisibility(View.GONE);
                holder.paymentSumLayout.setVisibility(View.GONE);
            }
            else {
                holder.paymentFeeLayout.setVisibility(View.VISIBLE);
                holder.paymentSumLayout.setVisibility(View.VISIBLE);
            }

            final String paymentFee;
            // A ticket makes the fee show as 0 and shows the ticket marker, whatever paymentFee
            // holds.
            if (item.useTicket) {
                paymentFee = mPriceFormatter.formatAmount(0);
                holder.paymentFeeTicketView.setVisibility(View.VISIBLE);
            }
            else {
                // A positive fee is negated so it shows as a deduction; for example, 300 becomes
                // -300. A zero or negative fee is left as it is.
                final int fee = item.paymentFee > 0 ? -item.paymentFee : item.paymentFee;
                paymentFee = mPriceFormatter.formatAmount(fee);
                holder.paymentFeeTicketView.setVisibility(View.GONE);
            }
            holder.paymentFeeView.setText(paymentFee);

            // The family-name prefix is added only when the family name is not blank; otherwise
            // the info starts with the branch.
            String accountName = !Strings.isBlank(item.familyName) ? activity.getString(R.string.BillsHistoryListFragment_account_name, item.familyName) : "";
            // The branch id and account number go through maskString before they are shown.
            final String branchName = mPriceFormatter.maskString(item.branchId);
            final String accountNumber = mPriceFormatter.maskString(item.accountNumber);
            final String paymentInfo = accountName + activity.getString(R.string.payment_info_format, branchName, accountNumber, "", "", "", "");
            holder.paymentInfoView.setText(paymentInfo);

            // done shows the paid time when paid is not -1 and uses the final-sum label. The other
            // listed statuses hide the date and use the estimate label. non falls to default and
            // changes neither view.
            switch (item.status) {
                case done:
                    if (item.paid != -1) {
                        holder.paymentDateView.setText(mDateFormatter.formatTimestamp(item.paid));
                        holder.paymentDateLayout.setVisibility(View.VISIBLE);
                    } else {
                        holder.paymentDateLayout.setVisibility(View.GONE);
                    }
                    holder.paymentLabelView.setText(R.string.payment_sum);
                    break;
                case wait:
                case pending:
                case cancel:
                case self_cancel:
                    holder.paymentDateLayout.setVisibility(View.GONE);
                    holder.paymentLabelView.setText(R.string.payment_sum_estimate);
                    break;
                default:
                    break;
            }

            if (item.cancellable) {
                holder.paymentCancelRow.setVisibility(View.VISIBLE);
                // The id and ticket flag are copied into finals for the listener. The listener is
                // replaced on each bind, so a recycled row cancels the bill it now shows.
                final int billId = item.id;
                final boolean useTicket = item.useTicket;
                holder.paymentCancelButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(final View v) {
                        cancelPayment(billId, useTicket);
                    }
                });
            } else {
                holder.paymentCancelRow.setVisibility(View.GONE);
            }

            // The parsed item is stored under R.id.list_data, a separate key from the untagged
            // ViewHolder slot.
            v.setTag(R.id.list_data, item);
        }
    }

    /**
     * Holds the row's views so that bindView looks them up only once per view.
     */
    private class ViewHolder {
        TextView statusView;
        TextView messageView;
        TextView paymentInfoView;
        TextView demandDateView;
        TextView transferDateView;
        TextView demandSumView;
        TextView paymentSumView;
        TextView paymentFeeView;
        TextView paymentLabelView;
        TextView paymentDateView;
        View transferDateLayout;
        View paymentDateLayout;
        View paymentFeeTicketView;
        View paymentCancelButton;
        View paymentCancelRow;
        View paymentFeeLayout;
        View paymentSumLayout;
    }

    @Override
    protected int ensureListView() {
        // CacheListFragment uses this id for the cache listener, the cache page query and every
        // list API request.
        return 270;
    }

    @Override
    protected JSONObject getRequestParams() {
        // List requests from load, reload and loadNextPage send null params.
        return null;
    }

    /**
     * Constant names must equal the server's status strings exactly, because get compares them
     * with equals. resId is the label that bindView shows.
     */
    public static enum Status {
        done(R.string.status_payment_done),
        wait(R.string.status_payment_wait),
        pending(R.string.status_payment_pendding),
        cancel(R.string.status_payment_cancel),
        self_cancel(R.string.status_payment_self_cancel),
        non(R.string.blank),
        ;

        public int resId;

        private Status(int resId) {
            this.resId = resId;
        }

        /**
         * Looks through the constants in declaration order. A null or unmatched string returns
         * non, so bindView always gets a label.
         */
        public static Status get(String status) {
            for (Status s : values()) {
                if (s.name().equals(status)) {
                    return s;
                }
            }
            return Status.non;
        }
    }

    /**
     * Plain holder filled by parseBill. The int times go to DateFormatter, and -1 in transferDate,
     * receiveDate or paid means the value is absent.
     */
    public static class BillItem {
        public int id;
        public int created;
        public int transferDate;
        public int receiveDate;
        public int amountClaimed;
        public int amountPaid;
        public int paymentFee;
        public int paid;
        public String kindName;
        public String accountNumber;
        public String branchId;
        public int bankCode;
        public String bankName;
        public String familyName;
        public String firstName;
        public String message;
        public Status status;
        public int updated;
        public boolean cancellable;
        public boolean useTicket;
    }
}
