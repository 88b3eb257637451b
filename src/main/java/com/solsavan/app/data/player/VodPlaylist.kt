/*
 * Keeps one shared episode list with a cursor so playback can step forward, step back or jump to
 * an episode. Each move checks bounds first, then changes index and returns the new current
 * episode; when a move is refused it returns null and the cursor stays where it was.
 */
package com.solsavan.app.data.player

/**
 * Lista de episodios da série atual em reprodução.
 */
object VodPlaylist {

    data class Ep(
        val url:         String,
        val name:        String,
        val poster:      String?,
        val series:      String = "",
        val season:      Int    = 0,
        val episode:     Int    = 0,
        val epTitle:     String = "",
        val releaseDate: String = ""
    )

    var episodes:   List<Ep>  = emptyList()
    var index:      Int       = 0
    var seriesId:   Int       = 0
    var seriesName: String    = ""

    fun current():     Ep?     = episodes.getOrNull(index)
    /**
     * With an empty list lastIndex is -1, so both checks fail and neither direction is offered.
     */
    fun hasNext():     Boolean = index < episodes.lastIndex
    fun hasPrevious(): Boolean = index > 0 && index <= episodes.lastIndex

    fun next():     Ep?  { if (!hasNext())     return null; index++; return episodes.getOrNull(index) }
    fun previous(): Ep?  { if (!hasPrevious()) return null; index--; return episodes.getOrNull(index) }

    fun at(target: Int): Ep? {
        if (target < 0 || target >= episodes.size) return null
        index = target
        return episodes.getOrNull(index)
    }

    /**
     * Resets the cursor and the series fields together, so current() returns null afterwards.
     */
    fun clear() { episodes = emptyList(); index = 0; seriesName = ""; seriesId = 0 }
}
