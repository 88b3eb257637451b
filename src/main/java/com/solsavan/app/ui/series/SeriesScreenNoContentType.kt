package com.solsavan.app.ui.series

// Content type provider that gives no content type for any item
val SeriesScreenNoContentType: (Any?) -> Nothing? = { null }
