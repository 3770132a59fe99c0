/*
 * Provides reusable composable lambdas for the support section's title, progress indicator and
 * button labels, each held as a single object-level instance.
 */
package com.obbelia.softphone.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import com.obbelia.softphone.R

internal object SupportSectionLambdas {
    // Intentionally empty content slot.
    internal val noConfirmButton: @Composable () -> Unit = {
    }

    /**
     * Passes the resolved support_diagnose string to HeaderTitle rather than to a plain Text.
     */
    internal val diagnoseTitle: @Composable () -> Unit = {
        HeaderTitle(stringResource(id = R.string.support_diagnose))
    }

    /**
     * No progress value is passed, so the indicator spins indeterminately.
     */
    internal val progress: @Composable () -> Unit = {
        CircularProgressIndicator()
    }

    /**
     * RowScope receiver matches button content slots, unlike the receiver-less lambdas above.
     */
    internal val shareLabel: @Composable RowScope.() -> Unit = {
        Text(text = stringResource(id = R.string.support_share))
    }

    internal val cancelLabel: @Composable RowScope.() -> Unit = {
        Text(text = stringResource(id = R.string.cancel))
    }
}
