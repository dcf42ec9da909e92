/*
 * Keeps the credit-card fee from a response and hands it out by payment method or as the
 * "credit_fee" Intent extra; setupFeeInfo must run first, otherwise the fee stays 0.
 */
package com.rensafen.mercari.models;

import android.content.Intent;

import com.rensafen.mercari.util.JsonUtils;
import com.rensafen.mercari.util.Strings;

import java.io.Serializable;

import org.json.JSONObject;

public class PaymentFeeImpl implements FeeInfoProvider, Serializable {

    private static final long serialVersionUID = -991125849556051174L;

    private int creditCardFee;
    @Override
    public void putFeeInfo(Intent intent) {
        intent.putExtra("credit_fee", creditCardFee);
    }

    @Override
    public void setupFeeInfo(JSONObject response) {
        creditCardFee = JsonUtils.optInt(response, "CARD_FEE");
    }

    @Override
    public int getFee(String method) {
        if (Strings.isBlank(method)) {
            return 0;
        }
        // Only "credit_card" returns the stored fee; "point_paid" and any other method fall
        // through to default and cost 0.
        switch (method) {
            case "credit_card":
                return creditCardFee;
            case "point_paid":
            default:
                return 0;
        }
    }
}
