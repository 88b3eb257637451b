package com.solsavan.app.ui.vodplayer

/**
 * 队列列表 itemsIndexed 的 key 回调：按 index 取出 item，交给 [key] 计算该行的 key。
 */
internal class VodQueueRowKey(
    private val key: (Int, Any?) -> Any,
    private val items: List<Any?>,
) : (Int) -> Any {
    /**
     * Out-of-range i throws; key receives both the index and its item.
     */
    override fun invoke(i: Int): Any = key(i, items[i])
}
