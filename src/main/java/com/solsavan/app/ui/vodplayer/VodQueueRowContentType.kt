package com.solsavan.app.ui.vodplayer

/** 队列列表 itemsIndexed 的 contentType 回调：恒为 null。 */
internal class VodQueueRowContentType(
    private val items: List<Any?>,
) : (Int) -> Any? {
    /**
     * Null puts every row in one shared content type, so rows can be reused.
     */
    override fun invoke(i: Int): Any? {
        items[i]  // 越界时抛出
        return null
    }
}
