/*
 * Shows a dialog with one checkbox per phonebook, where checked means the book is shown. The
 * caller owns the state. It passes in the hidden names, and each toggle builds a new set and hands
 * it to onChange. A checkbox only moves once the caller passes that set back in. A change that
 * would leave no book visible is dropped.
 */
package com.obbelia.softphone.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.selection.toggleable
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Checkbox
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.dp
import com.obbelia.softphone.R

internal val phonebooksTitle: @Composable () -> Unit = {
    Text(stringResource(R.string.phonebooks_title))
}

internal val phonebooksDoneLabel: @Composable RowScope.() -> Unit = {
    Text(stringResource(R.string.phonebooks_done))
}

@Composable
fun PhonebookFilterDialog(books: List<String>, hidden: Set<String>, onChange: (Set<String>) -> Unit, onDismiss: () -> Unit) {
    val unnamed = stringResource(R.string.phonebooks_unnamed)
    // The only button dismisses the dialog. Each toggle is already applied through onChange, so
    // there is no cancel step.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = { TextButton(onClick = onDismiss) { Text(stringResource(R.string.dismiss)) } },
        title = { Text(stringResource(R.string.phonebooks_title)) },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                Text(
                    stringResource(R.string.phonebooks_hint),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodyMedium,
                )
                // Rows follow the order of books. Because hidden holds names, duplicate names give
                // rows that toggle together.
                for (book in books) {
                    val checked = book !in hidden
                    // The whole row is the toggle target. For example, with books [A, B] and
                    // hidden {A}, unchecking B would give {A, B}, which leaves no book visible. So
                    // onChange is not called and B stays checked.
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .toggleable(
                                value = checked,
                                role = Role.Checkbox,
                                onValueChange = { nowChecked ->
                                    val newHidden = if (nowChecked) hidden - book else hidden + book
                                    // Refuse to hide every book.
                                    if (books.any { it !in newHidden }) onChange(newHidden)
                                },
                            )
                            .padding(vertical = 6.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        // With a null callback the checkbox only displays its state and takes no
                        // clicks of its own, so a tap toggles once through the row.
                        Checkbox(checked = checked, onCheckedChange = null)
                        // A blank name is shown with the fallback label, but its raw string is
                        // still what goes into hidden.
                        Text(book.ifBlank { unnamed }, modifier = Modifier.padding(start = 12.dp))
                    }
                }
            }
        },
    )
}
