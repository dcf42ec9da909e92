package com.rensafen.mercari.feature.homefilter.events

import com.rensafen.mercari.feature.homefilter.model.FilterOption

/** Posted when a filter option row is ticked or cleared. */
class FilterCheckEvent(val isSelected: Boolean, val option: FilterOption)
