package com.obbelia.softphone.ui.theme

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.automirrored.filled.Logout
import androidx.compose.material.icons.automirrored.filled.VolumeUp
import androidx.compose.material.icons.filled.CallEnd
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Dialpad
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.LockOpen
import androidx.compose.material.icons.filled.Mic
import androidx.compose.material.icons.filled.MicOff
import androidx.compose.material.icons.filled.Phone
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.remember
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import com.obbelia.softphone.AppLanguage
import com.obbelia.softphone.AppTheme

/** Grün für Annehmen, Aktiv und Sicher. */
val CallGreen = Color(0xFF2E7D32)

/** Orange für Warnungen (unverschlüsselt, Hinweise). */
val WarningOrange = Color(0xFFE65100)

/** Rot für Auflegen und Abweisen. */
val hangupRed = Color(0xFFC62828)

/** Die Symbole der App. */
object AppIcons {
    val Lock = Icons.Filled.Lock
    val LockOpen = Icons.Filled.LockOpen
    val Warning = Icons.Filled.Warning
    val Mic = Icons.Filled.Mic
    val MicOff = Icons.Filled.MicOff
    val VolumeUp = Icons.AutoMirrored.Filled.VolumeUp
    val Dialpad = Icons.Filled.Dialpad
    val Phone = Icons.Filled.Phone
    val CallEnd = Icons.Filled.CallEnd
    val close = Icons.Filled.Close
    val logout = Icons.AutoMirrored.Filled.Logout
    val arrowBack = Icons.AutoMirrored.Filled.ArrowBack
}

private val light = lightColorScheme(
    primary = Color(0xFF1565C0),
    secondary = Color(0xFF00695C),
    error = Color(0xFFB3261E),
)

private val dark = darkColorScheme(
    primary = Color(0xFF90CAF9),
    secondary = Color(0xFF80CBC4),
    error = Color(0xFFF2B8B5),
)

/** Die angewandte Sprache: ein neuer Wert zeichnet alle Texte neu, ohne Zustand zu verlieren. */
private val LocalLanguage = staticCompositionLocalOf { "" }

/** Material-3-Farben hell oder dunkel nach [AppTheme]; die Sprache nach [AppLanguage]. */
@Composable
fun SoftphoneTheme(content: @Composable () -> Unit) {
    val context = LocalContext.current
    val isDark = when (AppTheme.stored(context)) {
        "dark" -> true
        "light" -> false
        else -> isSystemInDarkTheme()
    }
    // Before the first text is read, so a stored choice shows from the start.
    remember(context) { AppLanguage.apply(context) }
    MaterialTheme(colorScheme = if (isDark) dark else light) {
        CompositionLocalProvider(LocalLanguage provides AppLanguage.applied.value, content = content)
    }
}
