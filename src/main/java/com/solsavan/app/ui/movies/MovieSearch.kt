package com.solsavan.app.ui.movies

import com.solsavan.app.data.xtream.XtreamVodStream

// Keeps movies whose indexed text contains every word, best rated first, at most 90
suspend fun searchMovies(
        indexed: List<Pair<XtreamVodStream, String>>,
        words: List<String>,
): List<XtreamVodStream> {
    // Matching is by plain substring with case kept; an empty words list keeps every movie, and
    // the stable sort keeps input order among equal ratings.
    return indexed.asSequence()
            .filter { (_, base) -> words.all { it in base } }
            .map { it.first }
            .sortedWith(MovieRatingComparator())
            .take(90)
            .toList()
}
