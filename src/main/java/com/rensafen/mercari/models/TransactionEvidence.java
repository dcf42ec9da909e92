/*
 * Holds a transaction evidence id and its item, both filled in by parse.
 */
package com.rensafen.mercari.models;

import com.rensafen.mercari.util.JsonUtils;

import org.json.JSONObject;

public class TransactionEvidence {

    String transactionEvidenceId;
    Item item;


    /**
     * json must not be null, because optJSONObject is called on it directly. The nested item
     * object goes to Item.fromJson.
     */
    public void parse(JSONObject json) {
        transactionEvidenceId = JsonUtils.optString(json, "transaction_evidence_id");
        item = Item.fromJson(json.optJSONObject("item"));
    }

    public Item getItem() {
        return item;
    }

    public String getTransactionEvidenceId() {
        return transactionEvidenceId;
    }
}
