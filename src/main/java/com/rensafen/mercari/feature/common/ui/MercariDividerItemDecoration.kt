package com.rensafen.mercari.feature.common.ui

import android.content.Context
import android.support.v7.widget.DividerItemDecoration

/** The app's list divider: the support divider, whose drawable callers may replace. */
class MercariDividerItemDecoration(context: Context, orientation: Int) : DividerItemDecoration(context, orientation)
