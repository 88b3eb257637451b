package com.solsavan.app.ui.profiles

import com.solsavan.app.R

/**
 * Avatares disponibles: recurso drawable y etiqueta visible.
 * Los índices fuera de rango se ajustan al primero o al último.
 */
object Avatars {
    /**
     * Lookups go by position, so an avatar's index is its place in this list; reordering or
     * inserting entries changes which avatar a stored index shows.
     */
    val list: List<Pair<Int, String>> = listOf(
        R.drawable.avatar_abuelo to "Abuelo",
        R.drawable.avatar_abuela to "Abuela",
        R.drawable.avatar_padre to "Padre",
        R.drawable.avatar_madre to "Madre",
        R.drawable.avatar_joven_el to "Joven (él)",
        R.drawable.avatar_joven_ella to "Joven (ella)",
        R.drawable.avatar_nino to "Niño",
        R.drawable.avatar_nina to "Niña",
        R.drawable.avatar_bebe to "Bebé",
        R.drawable.avatar_perro to "Perro",
        R.drawable.avatar_gato to "Gato",
        R.drawable.avatar_lobo to "Lobo",
        R.drawable.avatar_tigger to "Sphynx",
    )
    val count: Int = list.size
    /**
     * Out-of-range indexes clamp to the ends: with 13 entries, -1 gives entry 0 and 20 gives entry
     * 12.
     */
    fun res(i: Int) = list[i.coerceIn(0, list.size - 1)].first
    fun label(i: Int) = list[i.coerceIn(0, list.size - 1)].second
}
