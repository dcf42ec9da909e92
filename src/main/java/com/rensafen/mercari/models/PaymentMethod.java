/*
 * Describes one stored payment option with its card details, fee and priority, built from a JSON
 * array by Gson through field names and SerializedName keys. Priority 1 marks the default method,
 * and setAndroidPayStatus can demote that default to -1 when Android Pay is reported not ready,
 * which makes isDefault false.
 */
package com.rensafen.mercari.models;

import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.rensafen.mercari.util.GsonUtils;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONArray;

/**
 * PaymentMethodを表すモデルクラス.
 *
 */
public class PaymentMethod implements Serializable {

    private static final long serialVersionUID = 6004631280399757054L;

    /**
     * Android Pay利用不可
     */
    public static final int PRIORITY_ANDROID_PAY_NOT_READY = -1;
    /**
     * デフォルトの支払方法を表す.
     */
    public static final int PRIORITY_IS_DEFAULT = 1;

    /**
     * Turns the array back into text and lets Gson map each element; the TypeToken keeps the List
     * element type that erasure would otherwise lose.
     */
    public static List<PaymentMethod> parseJson(JSONArray jsonArray) {
        Type type = new TypeToken<List<PaymentMethod>>() {
        }.getType();
        return GsonUtils.fromJson(jsonArray.toString(), type);
    }

    /**
     * Gson fills these by name, so method, fee and priority map to JSON keys of the same name;
     * renaming them breaks parsing unless a SerializedName is added.
     */
    String method;
    @SerializedName(value = "card_sequence_no")
    String cardSequenceNo;
    @SerializedName(value = "card_name")
    String cardName;
    @SerializedName(value = "card_no")
    String cardNo;
    @SerializedName(value = "card_expire")
    String cardExpire;
    int fee;
    int priority;

    public boolean isDefault() {
        return priority == PRIORITY_IS_DEFAULT;
    }

    /**
     * Only a default method is changed: with ready false its priority becomes -1; with ready true,
     * or any other priority, nothing happens.
     */
    public void setAndroidPayStatus(boolean ready) {
        if (priority != PaymentMethod.PRIORITY_IS_DEFAULT) {
            return;
        }
        if (!ready && priority == PRIORITY_IS_DEFAULT) {
            priority = PRIORITY_ANDROID_PAY_NOT_READY;
        }
    }

    public String getMethod() {
        return method;
    }

    public String getCardSequenceNo() {
        return cardSequenceNo;
    }

    public String getCardName() {
        return cardName;
    }

    public String getCardNo() {
        return cardNo;
    }

    public String getCardExpire() {
        return cardExpire;
    }

    public int getFee() {
        return fee;
    }

    public int getPriority() {
        return priority;
    }


}
