/*
 * Immutable identifier for a shipping update that carries a transaction id plus exactly one of two
 * shipping ids. Instances come only from Builder, whose build enforces that one-of rule.
 */
package com.rensafen.mercari.api.cache.shipping;

public class ShippingId {
    private final String transactionId;
    private final String mercariShippingId;
    private final String otherShippingId;

    private ShippingId(String transactionId, String mercariShippingId, String otherShippingId) {
        this.transactionId = transactionId;
        this.mercariShippingId = mercariShippingId;
        this.otherShippingId = otherShippingId;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public String getMercariShippingId() {
        return mercariShippingId;
    }

    public String getOtherShippingId() {
        return otherShippingId;
    }

    public static class Builder {
        private String transactionId;
        private String mercariShippingId;
        private String otherShippingId;

        public Builder(String transactionId) {
            this.transactionId = transactionId;
        }

        /**
         * This setter fills mercariShippingId, and the transaction id comes only from the Builder
         * constructor.
         */
        public Builder setTransactionId(String mercariShippingId) {
            this.mercariShippingId = mercariShippingId;
            return this;
        }

        public Builder setOtherShippingId(String otherShippingId) {
            this.otherShippingId = otherShippingId;
            return this;
        }

        /**
         * Example: setting neither id, or both, throws IllegalStateException, while setting only
         * otherShippingId yields an id whose mercariShippingId is null. The transaction id itself
         * is not checked and may be null.
         */
        public ShippingId build() {
            if (mercariShippingId == null && otherShippingId == null) {
                throw new IllegalStateException("either setMercariShippingId or setOtherShippingId must be set");
            }
            if (mercariShippingId != null && otherShippingId != null) {
                throw new IllegalStateException("both setMercariShippingId and setOtherShippingId cannot be set");
            }

            return new ShippingId(transactionId, mercariShippingId, otherShippingId);
        }
    }
}
