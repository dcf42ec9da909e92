/*
 * Supplies the sales-specific header text, empty message, amount formatting and schedule type for
 * the shared expiry schedule screen in ExpireScheduleActivity.
 */
package com.rensafen.mercari.activity;

import uk.mercariapp.mercari.R;

import com.rensafen.mercari.helper.PriceFormatter;

/**
 * <p>
 *     売上期限の確認スケジュール画面。
 *     売上期限について詳しくは、{@link ExpireScheduleActivity}を参照のこと。
 * </p>
 *
 */
public class SalesExpireScheduleActivity extends ExpireScheduleActivity {
    /**
     * HeaderTextにセットする文言を取得する。
     *
     * @return HeaderTextにセットする文言
     */
    @Override
    public String getHeaderText() {
        return getString(R.string.header_sales_expire);
    }

    /**
     * 売上額を売上用にフォーマットする。
     *
     * @param expire 売上額
     * @return 売上用にフォーマットした文言
     */
    @Override
    public String formatAmount(final int expire) {
        // Each call creates a new formatter and returns the amount formatted as currency.
        PriceFormatter priceFormatter = PriceFormatter.create();
        return priceFormatter.formatAmount(expire);
    }

    /**
     * 予定なし時に表示する文言を取得する。
     *
     * @return 予定なし時に表示する文言
     */
    @Override
    public String getEmptyMessage() {
        return getString(R.string.empty_sales_expire);
    }

    /**
     * スケジュールの種別を取得する。
     *
     * @return 売上期限の種別
     */
    @Override
    public int getScheduleType() {
        return 77;
    }
}
