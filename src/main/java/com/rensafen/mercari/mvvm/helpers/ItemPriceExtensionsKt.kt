/*
 * Lets each item model render its price as styled text by passing its price pair (priceMeta or
 * priceRange) to PriceStrikeHelper, together with the caller's formatter and context. The
 * functions hold no state and add no logic, so any change to how discounts look belongs in
 * PriceStrikeHelper. The JvmName gives Java callers the class name ItemPriceExtensionsKt for these
 * static functions.
 */
@file:JvmName("ItemPriceExtensionsKt")

package com.rensafen.mercari.mvvm.helpers

import android.content.Context
import android.text.SpannableString
import com.rensafen.mercari.feature.homescreen.model.Item as HomeItem
import com.rensafen.mercari.feature.relateditem.RelatedItem
import com.rensafen.mercari.feature.savedsheet.SavedItem
import com.rensafen.mercari.feature.searchresult.models.SearchItem
import com.rensafen.mercari.helper.PriceFormatter
import com.rensafen.mercari.models.Item
import com.rensafen.mercari.models.ItemDetail

/**
 * Extension functions formatting the price of the item classes with a strike through
 **/

fun ItemDetail.getStrikeThroughPriceString(sfh: PriceFormatter, context: Context): SpannableString = PriceStrikeHelper.getStrikeThroughPriceString(this.priceMeta, sfh, context)

fun Item.getStrikeThroughPriceString(sfh: PriceFormatter, context: Context): SpannableString = PriceStrikeHelper.getStrikeThroughPriceString(this.priceMeta, sfh, context)

/**
 * SavedItem, RelatedItem and SearchItem expose their pair as priceRange rather than priceMeta.
 * When the pair's second value is present, it is shown as the struck-out original price.
 */
fun SavedItem.getStrikeThroughPriceString(sfh: PriceFormatter, context: Context): SpannableString = PriceStrikeHelper.getStrikeThroughPriceString(this.priceRange, sfh, context)

fun RelatedItem.getStrikeThroughPriceString(sfh: PriceFormatter, context: Context): SpannableString = PriceStrikeHelper.getStrikeThroughPriceString(this.priceRange, sfh, context)

fun SearchItem.getStrikeThroughPriceString(sfh: PriceFormatter, context: Context): SpannableString = PriceStrikeHelper.getStrikeThroughPriceString(this.priceRange, sfh, context)

/**
 * HomeItem is the home-screen Item, imported under an alias so it does not clash with models.Item.
 * It is the only type here that also gets the discount check, which is true exactly when the
 * styled two-price form would be built.
 */
fun HomeItem.isStrikeThroughPrice(): Boolean = PriceStrikeHelper.isStrikeThroughPrice(this.priceRange)
fun HomeItem.getStrikeThroughPriceString(sfh: PriceFormatter, context: Context): SpannableString = PriceStrikeHelper.getStrikeThroughPriceString(this.priceRange, sfh, context)
