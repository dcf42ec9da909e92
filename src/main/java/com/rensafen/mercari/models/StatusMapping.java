/*
 * Holds a static table, filled once when the class loads, that turns an item status string into a
 * StatusFromUser for a given UserStatus. The same status can map differently: "on_sale" gives
 * TYPE_EDIT for a seller but TYPE_BUY for a buyer or by default. "trading" gives TYPE_SOLDOUT only
 * by default.
 */
package com.rensafen.mercari.models;

import java.util.HashMap;

/**
 * Mapping from item status to {@link StatusFromUser}, per user status.
 */
public abstract class StatusMapping {

    /**
     * Mapping per user status.
     */
    static HashMap<UserStatus, HashMap<String, StatusFromUser>> statusMap = new HashMap<>();

    static {


        // Seller Mapping
        statusMap.put(UserStatus.SELLER, new HashMap<>());
        statusMap.get(UserStatus.SELLER).put("on_sale", StatusFromUser.TYPE_EDIT);
        // Only the seller table has "stop", so looking it up for another UserStatus gets null from
        // the map.
        statusMap.get(UserStatus.SELLER).put("stop", StatusFromUser.TYPE_EDIT);
        statusMap.get(UserStatus.SELLER).put("trading", StatusFromUser.TYPE_TRADING);
        statusMap.get(UserStatus.SELLER).put("sold_out", StatusFromUser.TYPE_TRADING);
        statusMap.get(UserStatus.SELLER).put("cancel", StatusFromUser.TYPE_CANCEL);

        // Buyer Mapping
        statusMap.put(UserStatus.BUYER, new HashMap<>());
        statusMap.get(UserStatus.BUYER).put("on_sale", StatusFromUser.TYPE_BUY);
        statusMap.get(UserStatus.BUYER).put("trading", StatusFromUser.TYPE_TRADING);
        statusMap.get(UserStatus.BUYER).put("sold_out", StatusFromUser.TYPE_TRADING);
        statusMap.get(UserStatus.BUYER).put("cancel", StatusFromUser.TYPE_CANCEL);

        // Default
        statusMap.put(UserStatus.DEFAULT, new HashMap<>());
        statusMap.get(UserStatus.DEFAULT).put("on_sale", StatusFromUser.TYPE_BUY);
        statusMap.get(UserStatus.DEFAULT).put("trading", StatusFromUser.TYPE_SOLDOUT);
        statusMap.get(UserStatus.DEFAULT).put("sold_out", StatusFromUser.TYPE_SOLDOUT);
        statusMap.get(UserStatus.DEFAULT).put("cancel", StatusFromUser.TYPE_CANCEL);
    }
}
