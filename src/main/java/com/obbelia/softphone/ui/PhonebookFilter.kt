package com.obbelia.softphone.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import com.obbelia.softphone.R

/**
 * No RowScope receiver, so this fits a plain title slot rather than a button.
 */
internal val phonebooksTitle: @Composable () -> Unit = {
    Text(stringResource(R.string.phonebooks_title))
}

/**
 * Typed as button content, unlike the title above.
 */
internal val phonebooksDoneLabel: @Composable RowScope.() -> Unit = {
    Text(stringResource(R.string.phonebooks_done))
}
