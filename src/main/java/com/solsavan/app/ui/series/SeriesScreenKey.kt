package com.solsavan.app.ui.series

class SeriesScreenKey<TKey>(
    private val key: (TKey) -> Any,
    private val items: kotlin.collections.List<TKey>
) : (Int) -> Any? {
    /**
     * Maps index to the item's key; index must be within items.
     */
    @Suppress("UNCHECKED_CAST")
    override fun invoke(index: Int): Any = (key as (TKey) -> Any).invoke(items[index])
}
