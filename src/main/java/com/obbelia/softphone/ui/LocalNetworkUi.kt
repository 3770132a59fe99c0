package com.obbelia.softphone.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import com.obbelia.softphone.R

/**
 * RowScope receiver fits a button content slot; text is resolved at composition, so it follows
 * locale changes.
 */
internal val allowButtonLabel: @Composable RowScope.() -> Unit = {
    Text(stringResource(R.string.local_network_allow))
}
