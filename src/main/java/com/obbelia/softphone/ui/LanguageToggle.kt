/*
 * Shows the effective language code as a compact badge that opens a dropdown of every entry in
 * AppLanguage.ALL, and calls AppLanguage.set only when the user picks a language other than the
 * current one. One remembered boolean drives the menu: the badge's click and its accessibility
 * click both open it, and dismissing or picking an item closes it.
 */
package com.obbelia.softphone.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Text
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.onClick
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.dp
import com.obbelia.softphone.AppLanguage
import com.obbelia.softphone.R

/**
 * A button that opens a small menu to pick the app language.
 *
 * The button is labeled with the *current* language. Selecting another language calls
 * [AppLanguage.set].
 */
@Composable
fun LanguageToggle(modifier: Modifier = Modifier) {
    val context = LocalContext.current
    val current = AppLanguage.effective(context)
    // Both strings are resolved here because stringResource is composable and cannot be called
    // inside the semantics lambda below.
    val description = stringResource(R.string.lang_current)
    val switchAction = stringResource(R.string.lang_switch_action)
    // Uses remember, not rememberSaveable, so the open flag resets if the activity is recreated.
    var open by remember { mutableStateOf(false) }
    // The outer density is captured before the override so only fontScale changes: a system scale
    // of 2.0 becomes 1.3, while 1.0 stays 1.0.
    val density = LocalDensity.current

    // The font scale is capped at 1.3 inside the badge and its menu.
    CompositionLocalProvider(
        LocalDensity provides Density(density.density, density.fontScale.coerceAtMost(1.3f)),
    ) {
        // The menu anchors to this Box, and CenterEnd pushes the badge to the trailing edge.
        Box(
            modifier = modifier,
            contentAlignment = Alignment.CenterEnd,
        ) {
            // For a current value of "en", the label reads "EN ▾"; the 48dp minimum height keeps
            // the touch target usable.
            Text(
                text = "${current.uppercase()} ▾",
                style = MaterialTheme.typography.labelLarge,
                color = MaterialTheme.colorScheme.primary,
                fontWeight = FontWeight.Medium,
                // The badge is one tappable control: its own semantics are cleared and replaced by
                // the description, role and click label, so TalkBack reads it as a single stop.
                modifier = Modifier
                    .heightIn(min = 48.dp)
                    .clip(RoundedCornerShape(12.dp))
                    .clickable(role = Role.DropdownList, onClickLabel = switchAction, onClick = { open = true })
                    .clearAndSetSemantics {
                        contentDescription = description
                        role = Role.DropdownList
                        // clearAndSetSemantics drops the clickable's own action, so the click is
                        // declared again here; returning true reports it as handled.
                        onClick(label = switchAction) {
                            open = true
                            true
                        }
                    }
                    .wrapContentHeight(Alignment.CenterVertically)
                    .padding(horizontal = 10.dp),
                maxLines = 1,
            )
            DropdownMenu(expanded = open, onDismissRequest = { open = false }) {
                // The menu lists languages in the order of ALL, comparing each against the same
                // current value the badge shows.
                AppLanguage.ALL.forEach { lang ->
                    val selected = lang == current
                    // Unselected rows are padded with spaces so their names line up roughly with
                    // the checked row. Picking the current language just closes the menu, and
                    // selected exposes the choice to accessibility services.
                    DropdownMenuItem(
                        text = {
                            Text(
                                (if (selected) "✓  " else "     ") + stringResource(AppLanguage.nameRes(lang)),
                                fontWeight = if (selected) FontWeight.Bold else FontWeight.Normal,
                            )
                        },
                        onClick = {
                            open = false
                            if (!selected) AppLanguage.set(context, lang)
                        },
                        modifier = Modifier.semantics { this.selected = selected },
                    )
                }
            }
        }
    }
}
