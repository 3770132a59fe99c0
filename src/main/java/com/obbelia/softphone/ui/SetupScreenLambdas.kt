/*
 * Holds fixed composable lambdas that render localized labels for setup screen fields and buttons.
 * Keeping them as vals in an object means each use passes the same lambda instance.
 */
package com.obbelia.softphone.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import com.obbelia.softphone.R

internal object SetupScreenLambdas {
    /**
     * No receiver, so it fits slots typed () -> Unit; the text is resolved when the lambda
     * composes.
     */
    internal val hostLabel: @Composable () -> Unit = {
        Text(text = stringResource(id = R.string.box_host))
    }

    internal val userLabel: @Composable () -> Unit = {
        Text(text = stringResource(id = R.string.box_user))
    }

    /**
     * The RowScope receiver lets this fill slots typed RowScope.() -> Unit, such as button
     * content.
     */
    internal val connectLabel: @Composable RowScope.() -> Unit = {
        Text(text = stringResource(id = R.string.setup_connect))
    }

    internal val saveAnywayLabel: @Composable RowScope.() -> Unit = {
        Text(text = stringResource(id = R.string.setup_save_anyway))
    }

    internal val sipOnlyLabel: @Composable RowScope.() -> Unit = {
        Text(text = stringResource(id = R.string.setup_sip_only))
    }
}
