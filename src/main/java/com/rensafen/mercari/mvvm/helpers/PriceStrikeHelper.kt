/*
 * Builds the on-screen price text from a pair of current price and optional original price. With
 * no original price, the result is just the formatted current price. With one, the result joins
 * both prices, striking through and greying the original. When the current price is zero or below,
 * it shows a free label in violet. isStrikeThroughPrice applies the same null test, so callers can
 * tell ahead of time which form they will get.
 */
package com.rensafen.mercari.mvvm.helpers

import android.content.Context
import android.support.v4.content.ContextCompat
import android.support.v4.util.Pair
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.text.style.StrikethroughSpan
import com.rensafen.mercari.helper.PriceFormatter
import uk.mercariapp.mercari.R

/**
 * Helpers to format prices with/without strike on it
 **/
object PriceStrikeHelper {

    fun getStrikeThroughPriceString(itemPriceMeta: Pair<Int, Int?>, sfh: PriceFormatter, context: Context): SpannableString {
        if (itemPriceMeta.second == null) {
            // Without an original price no span is added, and a zero or negative amount is
            // formatted as a number, not as the free label.
            return SpannableString(sfh.formatAmount(itemPriceMeta.first!!))
        } else {
            // e.g discounted

            // 1. get the strings
            val priceText = if (itemPriceMeta.first!! <= 0) {
                // Prices at or below zero read as the free string rather than an amount, even
                // though the original price is still shown beside it.
                context.getString(R.string.item_price_free)
            } else {
                sfh.formatAmount(itemPriceMeta.first!!)
            }
            val originalPriceText = sfh.formatAmount(itemPriceMeta.second!!)

            // 2. Concat the two prices
            val spannableText = "$originalPriceText $priceText"
            // Example: a pair of (0, original) gives the text "<formatted original> <free
            // string>", with the first part struck and grey and the second part violet.
            val spannable = SpannableString(spannableText)

            // 3. style the original price with strike through & grey color
            spannableText.indexOf(originalPriceText).let {
                // The original price opens the text, so the index found here is 0 and both spans
                // cover exactly its characters. SPAN_EXCLUSIVE_EXCLUSIVE keeps the spans from
                // growing onto text inserted at either edge.
                spannable.setSpan(
                        StrikethroughSpan(),
                        it,
                        it + originalPriceText.length,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                spannable.setSpan(
                        ForegroundColorSpan(ContextCompat.getColor(context, R.color.mercari_ultra_light_grey)),
                        it,
                        it + originalPriceText.length,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }

            // 4. if the current price is free, apply violet color to it
            if (itemPriceMeta.first!! <= 0) {
                // The current price text follows the original price and a single space, so its
                // span starts there.
                val startIndex = spannableText.indexOf(priceText)
                spannable.setSpan(
                        ForegroundColorSpan(ContextCompat.getColor(context, R.color.mercari_ui_violet)),
                        startIndex,
                        startIndex + priceText.length,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }

            return spannable
        }
    }

    fun isStrikeThroughPrice(itemPriceMeta: Pair<Int, Int?>): Boolean = itemPriceMeta.second != null
}
