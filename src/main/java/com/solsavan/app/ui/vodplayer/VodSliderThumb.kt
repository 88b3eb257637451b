package com.solsavan.app.ui.vodplayer

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.SliderState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.solsavan.app.ui.theme.Accent

// İlerleme çubuğunun tutamacı; odaktayken büyür ve kenarlığı kalınlaşır.
internal class VodSliderThumb(
    private val sliderFocused: MutableState<Boolean>,
) : @Composable (SliderState) -> Unit {
    /**
     * Reading sliderFocused here recomposes the thumb on focus change: 22 dp with a 3 dp border
     * when focused, 18 dp with 2 dp otherwise.
     */
    @Composable
    override fun invoke(sliderState: SliderState) {
        // The border is drawn after the background, so the white ring sits over the Accent fill.
        Box(
            Modifier
                .size(if (sliderFocused.value) 22.dp else 18.dp)
                .background(Accent, CircleShape)
                .border(
                    if (sliderFocused.value) 3.dp else 2.dp,
                    Color.White,
                    CircleShape
                ),
        )
    }
}
