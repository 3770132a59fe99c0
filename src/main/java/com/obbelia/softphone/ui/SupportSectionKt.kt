package com.obbelia.softphone.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import com.obbelia.softphone.R

/**
 * Labels resolve at composition, so they follow the current locale.
 */
internal object SupportSectionLambdas {
    // Intentionally empty content slot.
    internal val `lambda$_344098408`: @Composable () -> Unit = {
    }

    internal val `lambda$1873699740`: @Composable () -> Unit = {
        HeaderTitle(stringResource(id = R.string.support_diagnose))
    }

    /**
     * No progress value is passed, so the indicator spins indeterminately.
     */
    internal val `lambda$1354407453`: @Composable () -> Unit = {
        CircularProgressIndicator()
    }

    /**
     * Button labels take RowScope receivers; the other slots take none.
     */
    internal val `lambda$1164650012`: @Composable RowScope.() -> Unit = {
        Text(text = stringResource(id = R.string.support_share))
    }

    internal val `lambda$579878362`: @Composable RowScope.() -> Unit = {
        Text(text = stringResource(id = R.string.cancel))
    }
}
