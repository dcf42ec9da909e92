/*
 * Wraps a single Item in a reassignable field for passing along.
 */
package com.rensafen.mercari.feature.homescreen.events

import com.rensafen.mercari.feature.homescreen.model.Item

class HomeItemEvent(var item: Item)
