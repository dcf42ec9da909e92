/*
 * Event object that carries the Item whose image was tapped.
 */
package com.rensafen.mercari.mvvm.explore.event;

import com.rensafen.mercari.models.Item;

public class ItemClickEvent {

    public Item item;

    public ItemClickEvent(Item item) {
        this.item = item;
    }
}
