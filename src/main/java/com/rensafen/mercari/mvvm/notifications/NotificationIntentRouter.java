/*
 * Maps a notification's kind to the Intent for the matching screen. The checks run in order:
 * trade-status kinds, then likes and comments, the point kind, bill kinds and private messages. An
 * unknown or null kind yields null, and item ids and names come from the notification's args.
 */
package com.rensafen.mercari.mvvm.notifications;

import android.content.Context;
import android.content.Intent;

import com.rensafen.mercari.activity.BillsHistoryActivity;
import com.rensafen.mercari.activity.NewsListActivity;
import com.rensafen.mercari.activity.PointConfirmActivity;
import com.rensafen.mercari.activity.TradingWebActivity;
import com.rensafen.mercari.items.detail.ItemDetailIntents;
import com.rensafen.mercari.models.ItemDetailAnalyticsData;

import java.util.Arrays;

public class NotificationIntentRouter {

    private static final String[] shippingStatuses = {
            "Shipped", "WaitShippingCard", "WaitPaymentCVSATM", "WaitShippingPoint",
            "WaitShippingCVSATM", "ReviewedSeller", "IncomingMessage", "ReviewSelleerByAdmin",
            "ReviewedSellerByAdmin", "TradeCancel", "WaitPayment", "TradeDone", "AdminCancel",
            "AdminReview", "AdminDone", "PaymentDoneCard", "PaymentDoneCVSATM",
            "PaymentDonePoint"
    };

    private static final String[] socialStatuses = {
            "LikeAdd", "CommentAdd"
    };

    private static final String[] billStatuses = {
            "BillDone", "BillPending"
    };

    public static Intent resolveIntent(Context context, NotificationItem item) {
        // A fresh List view of the array is made on each call, and contains uses equals. A null
        // kind therefore matches none of the checks and ends in null.
        if (Arrays.asList(shippingStatuses).contains(item.kind)) {
            return buildTradingWebIntent(context, item);
        } else if (Arrays.asList(socialStatuses).contains(item.kind)) {
            return buildItemDetailIntent(context, item);
        } else if ("IVPoint".equals(item.kind)) {
            return PointConfirmActivity.newIntent(context);
        } else if (Arrays.asList(billStatuses).contains(item.kind)) {
            return BillsHistoryActivity.createBillsHistoryIntent(context);
        } else if ("PrivateMessage".equals(item.kind)) {
            return NewsListActivity.createIntent(context);
        } else {
            // Callers must handle null; the fragment removes itself in that case.
            return null;
        }
    }

    private static Intent buildItemDetailIntent(Context context, NotificationItem item) {
        String itemName = item.args.optString("item_name");
        // getItemDetailIntent returns a single-value Rx type, and toBlocking().value() holds the
        // calling thread until that value is emitted.
        return (Intent) ItemDetailIntents
                .getItemDetailIntent(context, item.args.optString("item_id"), itemName,
                        (ItemDetailAnalyticsData) null)
                .toBlocking().value();
    }

    private static Intent buildTradingWebIntent(Context context, NotificationItem item) {
        // Trade kinds open the trading web screen for the item, tagged with the notify_tap source
        // for logging.
        return TradingWebActivity.createIntentWithLog(context,
                item.args.optString("item_id"), "notify_tap", "in_app_notification");
    }
}
