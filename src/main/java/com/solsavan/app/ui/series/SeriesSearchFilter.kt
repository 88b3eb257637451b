package com.solsavan.app.ui.series

import com.solsavan.app.data.xtream.XtreamSeries

// Keeps the series whose indexed text contains every search word, at most 90 of them
internal fun seriesSearchFilter(indexed: List<Pair<XtreamSeries, String>>, words: List<String>): List<XtreamSeries> =
    indexed.asSequence()
        .filter { (_, lower) -> words.all { it in lower } }
        .map { it.first }
        .take(90)
        .toList()
