/*
 * Provides one shared composable lambda that draws the microphone icon, labelled with the
 * voice_input string and tinted with the theme's primary color.
 */
package com.obbelia.softphone.ui

import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import com.obbelia.softphone.R
import com.obbelia.softphone.ui.theme.AppIcons

internal object VoiceInputLambdas {
    internal val micIcon: @Composable () -> Unit = {
        AppIcon(
            AppIcons.Mic,
            stringResource(id = R.string.voice_input),
            tint = MaterialTheme.colorScheme.primary,
        )
    }
}
