/*
 * Immutable triple of price, fee and profits exactly as the caller passes them; nothing is derived
 * or checked here.
 */
package com.rensafen.mercari.models;

import java.io.Serializable;

public final class Profit implements Serializable {
    public final int price;
    public final int fee;
    public final int profits;

    public Profit(int price, int fee, int profits) {
        this.price = price;
        this.fee = fee;
        this.profits = profits;
    }
}
