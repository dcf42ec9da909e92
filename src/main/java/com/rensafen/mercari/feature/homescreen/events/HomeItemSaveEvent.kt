package com.rensafen.mercari.feature.homescreen.events

import com.rensafen.mercari.feature.homescreen.model.Item2

/**
 * Pairs an item with its position; both fields stay mutable.
 */
class HomeItemSaveEvent(var item: Item2,var position:Int)
