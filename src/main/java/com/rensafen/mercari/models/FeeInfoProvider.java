package com.rensafen.mercari.models;

import android.content.Intent;

import org.json.JSONObject;

/**
 * 手数料情報を扱うインターフェイス.<br>
 */
public interface FeeInfoProvider {

    /**
     * 手数料を取得する.
     *
     * @param feeType 手数料 key.
     * @return 手数料.
     */
    int getFee(final String feeType);

    /**
     * FeeInfo を保持する.
     *
     * @param json json
     */
    void setupFeeInfo(final JSONObject json);

    /**
     * FeeInfo を Intent に格納する.
     *
     * @param intent intent
     */
    void putFeeInfo(final Intent intent);

}
