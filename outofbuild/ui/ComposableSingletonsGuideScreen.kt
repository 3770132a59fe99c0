/*
 * Holds eight composable lambdas, each created once from an integer key, false and a private
 * function reference through b.b. One body draws AppIcon_ww6aTOc with AppIcons.close and the
 * R.string.close label. The other seven pass a string resource to g0.b and leave every other
 * argument at null, 0 or false. Six of them take a d0 receiver and test changed with the 0x11/0x10
 * mask. The icon and phone_sip_user bodies take only composer and changed and use 0x3/0x2. Every
 * body goes to composer.f when composer.i returns false.
 */
package com.obbelia.softphone.ui

import androidx.compose.foundation.layout.d0
import androidx.compose.material3.g0
import androidx.compose.runtime.g
import androidx.compose.runtime.h
import androidx.compose.runtime.internal.b

import com.obbelia.softphone.R
import com.obbelia.softphone.ui.theme.AppIcons

// Composable lambdas shared by GuideScreen.kt
object `ComposableSingletons$GuideScreenKt` {
    /**
     * The key 222730115 is repeated in the h.h call of closeIconContentBody, so change the two
     * together.
     */
    internal val `lambda$222730115`: (g, Int) -> Unit =
        b.b(222730115, false, ::closeIconContentBody) as (g, Int) -> Unit

    /**
     * Receives a d0 first, matching the outlinedButtonScope parameter of backButtonContentBody,
     * which that body never reads.
     */
    internal val `lambda$806567246`: (d0, g, Int) -> Unit =
        b.b(806567246, false, ::backButtonContentBody) as (d0, g, Int) -> Unit

    /**
     * The field name writes the minus sign of the key -1148041480 as an underscore. The body shows
     * R.string.guide_open_box.
     */
    internal val `lambda$_1148041480`: (d0, g, Int) -> Unit =
        b.b(-1148041480, false, ::openBoxButtonContentBody) as (d0, g, Int) -> Unit

    /**
     * Shows the same R.string.guide_open_box text as lambda$_1148041480, but under its own key
     * 684509325 and its own body, so editing one body leaves the other unchanged.
     */
    internal val `lambda$684509325`: (d0, g, Int) -> Unit =
        b.b(684509325, false, ::openBoxOutlinedButtonContentBody) as (d0, g, Int) -> Unit

    /**
     * This and lambda$222730115 are the only two-parameter lambdas here; neither takes a d0
     * receiver.
     */
    internal val `lambda$538403353`: (g, Int) -> Unit =
        b.b(538403353, false, ::phoneSipUserContentBody) as (g, Int) -> Unit

    /**
     * Backed by sipTestButtonContentBody, whose text is R.string.guide_sip_test_button.
     */
    internal val `lambda$_2116862503`: (d0, g, Int) -> Unit =
        b.b(-2116862503, false, ::sipTestButtonContentBody) as (d0, g, Int) -> Unit

    /**
     * Backed by vpnAppInstallButtonContentBody, which shows R.string.vpn_app_install.
     */
    internal val `lambda$947273743`: (d0, g, Int) -> Unit =
        b.b(947273743, false, ::vpnAppInstallButtonContentBody) as (d0, g, Int) -> Unit

    /**
     * Backed by vpnAppOpenButtonContentBody, which shows R.string.vpn_app_open.
     */
    internal val `lambda$1737808806`: (d0, g, Int) -> Unit =
        b.b(1737808806, false, ::vpnAppOpenButtonContentBody) as (d0, g, Int) -> Unit
}

@Suppress("TestFunctionName")
private fun closeIconContentBody(composer: g, changed: Int) {
    h.d(composer, "C74@3424L30,74@3400L55:GuideScreen.kt#958ehf")
    // With changed = 2 or 6 the low two bits equal 0x2 and the icon is skipped; changed = 0, 1 or
    // 3 reaches AppIcon_ww6aTOc.
    if (composer.i(changed and 0x3 != 0x2, changed and 0x1)) {
        if (h.c()) {
            h.h(222730115, changed, -1, "com.obbelia.softphone.ui.ComposableSingletons\$GuideScreenKt.lambda$222730115.<anonymous> (GuideScreen.kt:74)")
        }
        // The label is resolved from R.string.close with composer on each run that passes the
        // check. After composer come 0x6 and 12, and null and 0L fill the two slots before it.
        AppIcon_ww6aTOc(
            AppIcons.close,
            androidx.compose.ui.res.b.a(R.string.close, composer, 0x0),
            null,
            0L,
            composer,
            0x6,
            12
        )
        if (h.c()) {
            h.g()
        }
    } else {
        composer.f()
    }
}

@Suppress("TestFunctionName")
private fun backButtonContentBody(outlinedButtonScope: d0, composer: g, changed: Int) {
    h.d(composer, "C91@4406L35,91@4401L41:GuideScreen.kt#958ehf")
    // Receiver bodies use the 0x11/0x10 mask: changed = 0x10 skips the text and goes to
    // composer.f, while 0x11 or 0x01 draws it.
    if (composer.i(changed and 0x11 != 0x10, changed and 0x1)) {
        if (h.c()) {
            h.h(806567246, changed, -1, "com.obbelia.softphone.ui.ComposableSingletons\$GuideScreenKt.lambda$806567246.<anonymous> (GuideScreen.kt:91)")
        }
        // The resource id is the only argument that changes across the seven text bodies. Here it
        // is R.string.guide_back, and the trailing 0x0, 0 and 0x3fffe stay the same in each.
        g0.b(
            androidx.compose.ui.res.b.a(R.string.guide_back, composer, 0x0),
            null,
            0L,
            null,
            0L,
            null,
            null,
            null,
            0L,
            null,
            null,
            0L,
            0,
            false,
            0,
            0,
            null,
            null,
            composer,
            0x0,
            0,
            0x3fffe
        )
        if (h.c()) {
            h.g()
        }
    } else {
        composer.f()
    }
}

@Suppress("TestFunctionName")
private fun openBoxButtonContentBody(buttonScope: d0, composer: g, changed: Int) {
    h.d(composer, "C125@5714L39,125@5709L45:GuideScreen.kt#958ehf")
    // This body and openBoxOutlinedButtonContentBody differ only in their key and in the strings
    // passed to h.d and h.h.
    if (composer.i(changed and 0x11 != 0x10, changed and 0x1)) {
        if (h.c()) {
            h.h(-1148041480, changed, -1, "com.obbelia.softphone.ui.ComposableSingletons\$GuideScreenKt.lambda$-1148041480.<anonymous> (GuideScreen.kt:125)")
        }
        g0.b(
            androidx.compose.ui.res.b.a(R.string.guide_open_box, composer, 0x0),
            null,
            0L,
            null,
            0L,
            null,
            null,
            null,
            0L,
            null,
            null,
            0L,
            0,
            false,
            0,
            0,
            null,
            null,
            composer,
            0x0,
            0,
            0x3fffe
        )
        if (h.c()) {
            h.g()
        }
    } else {
        composer.f()
    }
}

@Suppress("TestFunctionName")
private fun openBoxOutlinedButtonContentBody(outlinedButtonScope: d0, composer: g, changed: Int) {
    h.d(composer, "C126@5865L39,126@5860L45:GuideScreen.kt#958ehf")
    if (composer.i(changed and 0x11 != 0x10, changed and 0x1)) {
        if (h.c()) {
            h.h(684509325, changed, -1, "com.obbelia.softphone.ui.ComposableSingletons\$GuideScreenKt.lambda$684509325.<anonymous> (GuideScreen.kt:126)")
        }
        // Resolves the same R.string.guide_open_box as openBoxButtonContentBody, so a change to
        // that resource shows in both buttons.
        g0.b(
            androidx.compose.ui.res.b.a(R.string.guide_open_box, composer, 0x0),
            null,
            0L,
            null,
            0L,
            null,
            null,
            null,
            0L,
            null,
            null,
            0L,
            0,
            false,
            0,
            0,
            null,
            null,
            composer,
            0x0,
            0,
            0x3fffe
        )
        if (h.c()) {
            h.g()
        }
    } else {
        composer.f()
    }
}

@Suppress("TestFunctionName")
private fun phoneSipUserContentBody(composer: g, changed: Int) {
    h.d(composer, "C186@8998L39,186@8993L45:GuideScreen.kt#958ehf")
    // This body uses the two-parameter mask 0x3/0x2 because it has no receiver: changed = 2 skips
    // it and changed = 3 draws it.
    if (composer.i(changed and 0x3 != 0x2, changed and 0x1)) {
        if (h.c()) {
            h.h(538403353, changed, -1, "com.obbelia.softphone.ui.ComposableSingletons\$GuideScreenKt.lambda$538403353.<anonymous> (GuideScreen.kt:186)")
        }
        // Shows R.string.phone_sip_user with the same fixed trailing arguments as the button
        // bodies.
        g0.b(
            androidx.compose.ui.res.b.a(R.string.phone_sip_user, composer, 0x0),
            null,
            0L,
            null,
            0L,
            null,
            null,
            null,
            0L,
            null,
            null,
            0L,
            0,
            false,
            0,
            0,
            null,
            null,
            composer,
            0x0,
            0,
            0x3fffe
        )
        if (h.c()) {
            h.g()
        }
    } else {
        composer.f()
    }
}

@Suppress("TestFunctionName")
private fun sipTestButtonContentBody(buttonScope: d0, composer: g, changed: Int) {
    h.d(composer, "C197@9695L46,197@9690L52:GuideScreen.kt#958ehf")
    // Same receiver mask as the other button bodies: changed = 0x10 leads to composer.f, and 0x11
    // draws the text.
    if (composer.i(changed and 0x11 != 0x10, changed and 0x1)) {
        if (h.c()) {
            h.h(-2116862503, changed, -1, "com.obbelia.softphone.ui.ComposableSingletons\$GuideScreenKt.lambda$-2116862503.<anonymous> (GuideScreen.kt:197)")
        }
        // The text comes from R.string.guide_sip_test_button, resolved with composer and 0x0.
        g0.b(
            androidx.compose.ui.res.b.a(R.string.guide_sip_test_button, composer, 0x0),
            null,
            0L,
            null,
            0L,
            null,
            null,
            null,
            0L,
            null,
            null,
            0L,
            0,
            false,
            0,
            0,
            null,
            null,
            composer,
            0x0,
            0,
            0x3fffe
        )
        if (h.c()) {
            h.g()
        }
    } else {
        composer.f()
    }
}

@Suppress("TestFunctionName")
private fun vpnAppInstallButtonContentBody(buttonScope: d0, composer: g, changed: Int) {
    h.d(composer, "C250@12481L40,250@12476L46:GuideScreen.kt#958ehf")
    // The key 947273743 passed to h.h matches the one given to b.b for lambda$947273743.
    if (composer.i(changed and 0x11 != 0x10, changed and 0x1)) {
        if (h.c()) {
            h.h(947273743, changed, -1, "com.obbelia.softphone.ui.ComposableSingletons\$GuideScreenKt.lambda$947273743.<anonymous> (GuideScreen.kt:250)")
        }
        // Shows R.string.vpn_app_install; only this resource id separates it from
        // vpnAppOpenButtonContentBody.
        g0.b(
            androidx.compose.ui.res.b.a(R.string.vpn_app_install, composer, 0x0),
            null,
            0L,
            null,
            0L,
            null,
            null,
            null,
            0L,
            null,
            null,
            0L,
            0,
            false,
            0,
            0,
            null,
            null,
            composer,
            0x0,
            0,
            0x3fffe
        )
        if (h.c()) {
            h.g()
        }
    } else {
        composer.f()
    }
}

@Suppress("TestFunctionName")
private fun vpnAppOpenButtonContentBody(buttonScope: d0, composer: g, changed: Int) {
    h.d(composer, "C263@13146L37,263@13141L43:GuideScreen.kt#958ehf")
    // The key 1737808806 passed to h.h matches lambda$1737808806, so keep the two in step when
    // either changes.
    if (composer.i(changed and 0x11 != 0x10, changed and 0x1)) {
        if (h.c()) {
            h.h(1737808806, changed, -1, "com.obbelia.softphone.ui.ComposableSingletons\$GuideScreenKt.lambda$1737808806.<anonymous> (GuideScreen.kt:263)")
        }
        // Shows R.string.vpn_app_open with the shared trailing arguments 0x0, 0 and 0x3fffe.
        g0.b(
            androidx.compose.ui.res.b.a(R.string.vpn_app_open, composer, 0x0),
            null,
            0L,
            null,
            0L,
            null,
            null,
            null,
            0L,
            null,
            null,
            0L,
            0,
            false,
            0,
            0,
            null,
            null,
            composer,
            0x0,
            0,
            0x3fffe
        )
        if (h.c()) {
            h.g()
        }
    } else {
        composer.f()
    }
}
