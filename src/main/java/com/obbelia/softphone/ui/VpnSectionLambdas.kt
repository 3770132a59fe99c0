/*
 * Provides shared composable labels for the VPN section's buttons. Each is a RowScope lambda
 * showing one localized string, and two of them resolve the same resource.
 */
package com.obbelia.softphone.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import com.obbelia.softphone.R

internal object VpnSectionLambdas {
    /**
     * Strings are resolved when the lambda composes, not when the object is created.
     */
    internal val openAppLabel: @Composable RowScope.() -> Unit = {
        Text(text = stringResource(id = R.string.vpn_app_open))
    }

    /**
     * Same string as installGuideLabel; editing guide_vpn_start changes both.
     */
    internal val guideLabel: @Composable RowScope.() -> Unit = {
        Text(text = stringResource(id = R.string.guide_vpn_start))
    }

    /**
     * Uses vpn_app_install, so its wording is kept apart from the guide label that follows.
     */
    internal val installAppLabel: @Composable RowScope.() -> Unit = {
        Text(text = stringResource(id = R.string.vpn_app_install))
    }

    /**
     * Shares its resource with guideLabel; separate wording needs a new string.
     */
    internal val installGuideLabel: @Composable RowScope.() -> Unit = {
        Text(text = stringResource(id = R.string.guide_vpn_start))
    }

    /**
     * Uses phone_open_vpn rather than the vpn_app_open key of openAppLabel, so the two labels can
     * be worded separately.
     */
    internal val openVpnLabel: @Composable RowScope.() -> Unit = {
        Text(text = stringResource(id = R.string.phone_open_vpn))
    }
}
