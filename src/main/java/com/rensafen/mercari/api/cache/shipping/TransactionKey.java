/*
 * Immutable wrapper around a transaction id, built through Builder, used to match stored shipping
 * data against a request and to ask the network for it.
 */
package com.rensafen.mercari.api.cache.shipping;

public class TransactionKey {
    private final String transactionId;

    private TransactionKey(String transactionId) {
        this.transactionId = transactionId;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public static class Builder {
        private String transactionId;

        public Builder(String transactionId) {
            this.transactionId = transactionId;
        }

        public TransactionKey build() {
            return new TransactionKey(transactionId);
        }
    }
}
