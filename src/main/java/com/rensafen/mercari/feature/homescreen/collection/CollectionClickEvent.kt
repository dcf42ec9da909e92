package com.rensafen.mercari.feature.homescreen.collection

/** Posted when a collection card is tapped; position is the card's index. */
class CollectionClickEvent(val collection: CollectionData, val position: Int)
