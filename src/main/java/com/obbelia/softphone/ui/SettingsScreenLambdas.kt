/*
 * Defines the settings screen's titles, icons, sections and button contents as composable lambdas
 * held in top-level values, so callers can pass the same lambda object into a content slot on
 * every recomposition. The values typed as RowScope extensions suit slots that lay their children
 * out in a row, such as button content; the rest take no receiver. Each lambda reads its text from
 * string resources when composed, so labels follow the current locale.
 */
package com.obbelia.softphone.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.obbelia.softphone.R
import com.obbelia.softphone.ui.theme.AppIcons

internal val settingsTitleLambda: @Composable () -> Unit = {
    Text(
        text = stringResource(R.string.settings_title)
    )
}

internal val backIconLambda: @Composable () -> Unit = {
    AppIcon(
        icon = AppIcons.arrowBack,
        contentDescription = stringResource(R.string.back),
    )
}

internal val resetCertButtonLambda: @Composable RowScope.() -> Unit = {
    Text(
        text = stringResource(R.string.settings_cert_reset)
    )
}

/**
 * The title is resolved to text here, while help is passed on as a raw resource id for Section to
 * handle.
 */
internal val vpnSectionLambda: @Composable () -> Unit = {
    Section(
        title = stringResource(R.string.vpn_title),
        help = R.string.help_vpn,
    )
}

internal val startSipButtonLambda: @Composable RowScope.() -> Unit = {
    Text(
        text = stringResource(R.string.guide_sip_start)
    )
}

internal val saveButtonLambda: @Composable RowScope.() -> Unit = {
    Text(
        text = stringResource(R.string.settings_save)
    )
}

/**
 * The icon has no content description because the Text beside it carries the label; the 8 dp start
 * padding spaces the text from the icon.
 */
internal val logoutOnlyButtonLambda: @Composable RowScope.() -> Unit = {
    AppIcon(
        icon = AppIcons.logout,
        contentDescription = null
    )
    Text(
        text = stringResource(R.string.settings_logout_only),
        modifier = Modifier.padding(start = 8.dp)
    )
}

/**
 * Same icon-and-text layout as logoutOnlyButtonLambda; only the label resource differs.
 */
internal val logoutButtonLambda: @Composable RowScope.() -> Unit = {
    AppIcon(
        icon = AppIcons.logout,
        contentDescription = null
    )
    Text(
        text = stringResource(R.string.settings_logout),
        modifier = Modifier.padding(start = 8.dp)
    )
}

internal val cancelButtonLambda: @Composable RowScope.() -> Unit = {
    Text(
        text = stringResource(R.string.cancel)
    )
}

internal val batteryButtonLambda: @Composable RowScope.() -> Unit = {
    Text(
        text = stringResource(R.string.settings_battery)
    )
}

internal val fullscreenButtonLambda: @Composable RowScope.() -> Unit = {
    Text(
        text = stringResource(R.string.settings_fullscreen)
    )
}
