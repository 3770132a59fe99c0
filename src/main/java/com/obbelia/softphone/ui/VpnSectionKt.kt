package com.obbelia.softphone.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import com.obbelia.softphone.R

/**
 * Every entry takes a RowScope receiver, fitting button content slots.
 */
internal object VpnSectionLambdas {
    internal val `lambda$_514612498`: @Composable RowScope.() -> Unit = {
        Text(text = stringResource(id = R.string.vpn_app_open))
    }

    /**
     * Same string as lambda$_1724228157; editing guide_vpn_start changes both.
     */
    internal val `lambda$_280205652`: @Composable RowScope.() -> Unit = {
        Text(text = stringResource(id = R.string.guide_vpn_start))
    }

    internal val `lambda$1225245317`: @Composable RowScope.() -> Unit = {
        Text(text = stringResource(id = R.string.vpn_app_install))
    }

    /**
     * Shares its resource with lambda$_280205652; separate wording needs a new string.
     */
    internal val `lambda$_1724228157`: @Composable RowScope.() -> Unit = {
        Text(text = stringResource(id = R.string.guide_vpn_start))
    }

    internal val `lambda$_505907739`: @Composable RowScope.() -> Unit = {
        Text(text = stringResource(id = R.string.phone_open_vpn))
    }
}
