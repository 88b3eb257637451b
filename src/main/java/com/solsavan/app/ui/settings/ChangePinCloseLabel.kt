package com.solsavan.app.ui.settings

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import com.solsavan.app.ui.theme.AppStrings

/** Button label content for close. */
internal fun changePinCloseLabel(s: AppStrings): @Composable RowScope.() -> Unit = {
    Text(s.close, color = Color.White)
}
