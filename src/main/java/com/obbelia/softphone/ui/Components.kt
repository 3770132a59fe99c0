/*
 * Small reusable Compose building blocks for the softphone UI: header text and buttons, settings
 * cards with titles and hints, labelled radio and switch rows, a password field, a dial pad and a
 * hang-up button. HintSymbol and PasswordField each keep their own remembered flag, for the dialog
 * being open and for the password being visible. Every other component holds no state and reports
 * clicks and value changes through callbacks, so the caller owns the state. WithHelp and the
 * trailing slot of OptionSwitch place a HintSymbol beside a field or switch. OptionRadio and
 * OptionSwitch put the click handling on the whole row and pass null to the inner control, so the
 * row carries the accessibility role and the control only draws.
 */
package com.obbelia.softphone.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.FilledTonalButton
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Switch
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
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.obbelia.softphone.R
import com.obbelia.softphone.ui.theme.AppIcons
import com.obbelia.softphone.ui.theme.hangupRed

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
    // The flag survives recomposition but belongs to this call site. Each HintSymbol therefore has
    // its own dialog, which starts closed.
    var open by remember { mutableStateOf(false) }
    // onOpen fires on each tap before the flag is set. Closing the dialog calls no callback.
    IconButton(
        onClick = {
            onOpen()
            open = true
        }
    ) {
        // A 24dp filled circle in the primary color with a bold ? in onPrimary serves as the icon.
        // The surrounding IconButton supplies the touch target.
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
    // Dismissing outside the dialog and pressing OK both only reset the flag. The description
    // becomes the dialog title and the hint its body.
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

/** Ein Symbol, ohne [tint] in der Inhaltsfarbe. */
@Composable
fun AppIcon(
    icon: ImageVector,
    contentDescription: String?,
    modifier: Modifier = Modifier,
    tint: Color = LocalContentColor.current,
) {
    // When tint is omitted, the current LocalContentColor is used, so the icon follows the content
    // color of the enclosing button or surface. Inside HangupButton, for example, that color is
    // white.
    Icon(icon, contentDescription, modifier, tint)
}

/** Titel in der Kopfzeile einer Seite. */
@Composable
fun HeaderTitle(text: String) {
    Text(text, style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.SemiBold)
}

/** Textknopf in der Kopfzeile; [emphasised] füllt ihn mit der Akzentfarbe. */
@Composable
fun HeaderButton(text: String, onClick: () -> Unit, modifier: Modifier = Modifier, emphasised: Boolean = false) {
    // With emphasised true this is a filled Button, otherwise a flat TextButton. Both get the same
    // modifier and callback.
    if (emphasised) {
        Button(onClick = onClick, modifier = modifier) { Text(text) }
    } else {
        TextButton(onClick = onClick, modifier = modifier) { Text(text) }
    }
}

/** Eine Gruppe von Einstellungen auf einer Karte. */
@Composable
fun GroupCard(content: @Composable ColumnScope.() -> Unit) {
    // The card and the inner column both fill the width. Content runs in ColumnScope with 16dp
    // padding and 8dp gaps between children, so callers only list their rows.
    Card(modifier = Modifier.fillMaxWidth()) {
        Column(
            modifier = Modifier.fillMaxWidth().padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
            content = content,
        )
    }
}

/** Überschrift einer Gruppe. */
@Composable
fun GroupTitle(text: String, modifier: Modifier = Modifier) {
    Text(
        text, modifier = modifier, style = MaterialTheme.typography.titleMedium,
        color = MaterialTheme.colorScheme.primary, fontWeight = FontWeight.SemiBold,
    )
}

/** Unterüberschrift innerhalb einer Gruppe. */
@Composable
fun SubTitle(text: String, modifier: Modifier = Modifier) {
    Text(text, modifier = modifier, style = MaterialTheme.typography.titleSmall, fontWeight = FontWeight.SemiBold)
}

/** Kleiner Hinweistext. */
@Composable
fun HintText(text: String, color: Color = MaterialTheme.colorScheme.onSurfaceVariant) {
    Text(text, color = color, style = MaterialTheme.typography.bodySmall)
}

/** Ein Feld mit dem ?-Symbol daneben, das [help] zu [label] erklärt. */
@Composable
fun WithHelp(label: String, help: String, content: @Composable () -> Unit) {
    // The content box gets weight 1f and takes all the width the help symbol leaves, which keeps
    // the symbol at the end of the row.
    Row(verticalAlignment = Alignment.CenterVertically) {
        Box(Modifier.weight(1f)) { content() }
        // The label is passed as the description, so it becomes the dialog title, and help becomes
        // the dialog body.
        HintSymbol(help, label)
    }
}

/** Eine Auswahl aus mehreren, als Zeile mit Radioknopf. */
@Composable
fun OptionRadio(label: String, selected: Boolean, onSelect: () -> Unit) {
    // Because selectable covers the whole row, the label is tappable too and the row reports the
    // radio role. onSelect runs on every click, even when the option is already selected, so
    // callers must tolerate repeated selection.
    Row(
        modifier = Modifier.fillMaxWidth()
            .selectable(selected = selected, onClick = onSelect, role = Role.RadioButton)
            .padding(vertical = 4.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // onClick = null leaves the radio button purely visual, so a single tap on the row fires
        // only one callback.
        RadioButton(selected = selected, onClick = null)
        Text(label, modifier = Modifier.padding(start = 12.dp))
    }
}

/** Ein Schalter mit Beschriftung und optionalem Element am Ende (etwa dem ?-Symbol). */
@Composable
fun OptionSwitch(
    label: String,
    checked: Boolean,
    onChange: (Boolean) -> Unit,
    trailing: @Composable () -> Unit = {},
) {
    // toggleable passes the inverted value to onChange. Tapping a row whose switch is on calls
    // onChange(false).
    Row(
        modifier = Modifier.fillMaxWidth()
            .toggleable(value = checked, onValueChange = onChange, role = Role.Switch)
            .padding(vertical = 4.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The label takes weight 1f and pushes the trailing content and the switch to the end. The
        // trailing content sits between the label and the switch.
        Text(label, modifier = Modifier.weight(1f))
        trailing()
        Switch(checked = checked, onCheckedChange = null)
    }
}

/** Passwortfeld mit Knopf zum Zeigen und Verbergen. */
@Composable
fun PasswordField(value: String, onChange: (String) -> Unit, label: String, modifier: Modifier = Modifier) {
    // Visibility starts hidden each time the field enters composition and applies to this field
    // only.
    var visible by remember { mutableStateOf(false) }
    // PasswordVisualTransformation masks only the display; onChange still receives the plain text.
    OutlinedTextField(
        value, onChange, modifier,
        label = { Text(label) },
        singleLine = true,
        visualTransformation = if (visible) VisualTransformation.None else PasswordVisualTransformation(),
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password),
        trailingIcon = {
            IconButton(onClick = { visible = !visible }) {
                // The icon shows the current state (open lock when visible, closed lock when
                // hidden). The content description names what a tap will do: hide when visible,
                // show when hidden.
                AppIcon(
                    if (visible) AppIcons.LockOpen else AppIcons.Lock,
                    stringResource(if (visible) R.string.password_hide else R.string.password_show),
                )
            }
        },
    )
}

/** Wähltastatur 1–9, *, 0, #. */
@Composable
fun DialPad(onDigit: (Char) -> Unit, modifier: Modifier = Modifier) {
    Column(modifier = modifier, verticalArrangement = Arrangement.spacedBy(8.dp)) {
        // Each string is one row of keys, and iterating its characters yields three buttons. The
        // row "*0#", for example, gives the keys '*', '0' and '#'.
        for (row in listOf("123", "456", "789", "*0#")) {
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                for (c in row) {
                    // onDigit receives the Char itself, so * and # arrive the same way as digits.
                    // weight 1f gives the three keys of a row equal widths, and their height is
                    // fixed at 56dp.
                    FilledTonalButton(onClick = { onDigit(c) }, modifier = Modifier.weight(1f).height(56.dp)) {
                        Text(c.toString(), fontSize = 24.sp)
                    }
                }
            }
        }
    }
}

/** Der rote Auflegen-Knopf. */
@Composable
fun HangupButton(onClick: () -> Unit) {
    // The button is a fixed 72dp circle in hangupRed. Its white content color reaches the icon
    // through the default tint of AppIcon.
    FloatingActionButton(
        onClick = onClick,
        shape = CircleShape,
        containerColor = hangupRed,
        contentColor = Color.White,
        modifier = Modifier.size(72.dp),
    ) {
        AppIcon(AppIcons.CallEnd, stringResource(R.string.phone_hangup))
    }
}
