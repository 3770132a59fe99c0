package com.obbelia.softphone.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.obbelia.softphone.R

/**
 * Wiederverwendbare UI-Bausteine.
 */

/**
 * Kleines ?-Symbol im Kreis: Tippen blendet einen Dialog mit dem Erklärtext
 * ein, der mit OK geschlossen wird.
 * [onOpen] wird bei jedem Öffnen aufgerufen.
 */
@Composable
fun HintSymbol(hint: String, description: String, onOpen: () -> Unit = {}) {
    // The flag lives only as long as this call stays in the composition; remember does not restore
    // it after the activity is recreated.
    var open by remember { mutableStateOf(false) }
    // onOpen runs on every tap, before the dialog is shown, even if it was opened before.
    IconButton(
        onClick = {
            onOpen()
            open = true
        }
    ) {
        // A 24 dp circle drawn inside the larger touch target of the IconButton.
        Surface(
            modifier = Modifier.size(24.dp),
            shape = CircleShape,
            color = MaterialTheme.colorScheme.primary
        ) {
            Box(contentAlignment = Alignment.Center) {
                Text(
                    "?",
                    color = MaterialTheme.colorScheme.onPrimary,
                    fontSize = 15.sp,
                    fontWeight = FontWeight.Bold
                )
            }
        }
    }
    // Tapping outside, Back and OK all clear the same flag, so the dialog disappears on the next
    // recomposition.
    if (open) {
        AlertDialog(
            onDismissRequest = { open = false },
            title = { Text(description) },
            text = { Text(hint) },
            confirmButton = {
                TextButton(onClick = { open = false }) {
                    Text(stringResource(R.string.ok))
                }
            }
        )
    }
}
