/*
 * Pairs an Item with an Int position; both fields stay reassignable.
 */
package com.rensafen.mercari.feature.homescreen.events

import com.rensafen.mercari.feature.homescreen.model.Item

class HomeItemSaveEvent(var item: Item,var position:Int)
