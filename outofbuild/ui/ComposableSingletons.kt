/*
 * Supplies twelve ready-made composable lambdas for the settings screen, each built once with b.b
 * under a fixed integer key and kept as a val of a Kotlin object, so every caller reads the same
 * instance. Every lambda follows the same sequence. It passes a location string naming
 * SettingsScreen.kt to h.d and tests its changed flags through composer.i, returning after
 * composer.f when that test fails. It calls h.h and later h.g only while h.c() is true, and in
 * between emits its content with labels resolved from R.string through
 * androidx.compose.ui.res.b.a. Function2 lambdas take a composer and flags, while Function3
 * lambdas also receive a u or d0 scope first.
 */
package com.obbelia.softphone.ui

import androidx.compose.foundation.layout.b0
import androidx.compose.foundation.layout.d0
import androidx.compose.foundation.layout.e0
import androidx.compose.foundation.layout.g0
import androidx.compose.foundation.layout.u
import androidx.compose.foundation.layout.y
import androidx.compose.runtime.e
import androidx.compose.runtime.f0
import androidx.compose.runtime.g
import androidx.compose.runtime.h
import androidx.compose.runtime.internal.b

import com.obbelia.softphone.R
import com.obbelia.softphone.ui.theme.AppIcons

/**
 * Each field name is the b.b key written after lambda$, with a leading underscore in place of a
 * minus sign. For example, lambda$_185117437 holds key -185117437, while lambda$1273369781 keeps
 * its positive key unchanged.
 */
internal object `ComposableSingletons$SettingsScreenKt` {
    /**
     * Emits only the header: HeaderTitle receives the resolved settings_title text and null as its
     * second argument. The trailing 2 matches the other calls here that pass null in that slot,
     * such as the theme SubTitle.
     */
    internal val `lambda$_185117437`: Function2<g, Int, Unit> =
        b.b(-185117437, false) { composer: g, changed: Int ->
            h.d(composer, "C140@7754L39,140@7742L52:SettingsScreen.kt#958ehf")
            // Two-argument lambdas mask changed with 3. With changed = 2, the first argument is
            // false because 2 and 3 = 2; with changed = 0 or 1 it is true. When composer.i returns
            // false, composer.f runs and nothing below is emitted, including the h.h and h.g
            // calls.
            if (!composer.i((changed and 3) != 2, changed and 1)) {
                composer.f()
                return@b
            }
            // h.h receives the same key given to b.b, the changed flags and a readable name for
            // this lambda. It and the closing h.g are each guarded by their own h.c() test.
            if (h.c()) {
                h.h(-185117437, changed, -1, "com.obbelia.softphone.ui.ComposableSingletons\$SettingsScreenKt.lambda$-185117437.<anonymous> (SettingsScreen.kt:140)")
            }
            HeaderTitle(androidx.compose.ui.res.b.a(R.string.settings_title, composer, 0), null, composer, 0, 2)
            if (h.c()) {
                h.g()
            }
        } as Function2<g, Int, Unit>

    /**
     * Builds the language and theme block. It emits a row made of a language SubTitle and
     * LanguageToggle, then, outside that row, a theme SubTitle and ThemeChooser, in call order.
     */
    internal val `lambda$_204943776`: Function3<u, g, Int, Unit> =
        b.b(-204943776, false) { scope: u, composer: g, changed: Int ->
            h.d(composer, "C155@8728L239,159@8997L39,159@8988L49,160@9058L14:SettingsScreen.kt#958ehf")
            // Three-argument lambdas mask with 0x11 (17) and compare against 16. With changed =
            // 16, 16 and 17 = 16, so false is passed; with changed = 17 the result is 17, so true
            // is passed together with changed and 1 = 1.
            if (!composer.i((changed and 0x11) != 16, changed and 1)) {
                composer.f()
                return@b
            }
            if (h.c()) {
                h.h(-204943776, changed, -1, "com.obbelia.softphone.ui.ComposableSingletons\$SettingsScreenKt.lambda$-204943776.<anonymous> (SettingsScreen.kt:155)")
            }
            // Row holding the language label and the language toggle
            val modifier = g0.d(androidx.compose.ui.h.a, 0.0f, 1, null)
            val verticalAlignment = androidx.compose.ui.b.a.e()
            // Opens the first of five h.f groups around the row. Each is balanced by an h.e call
            // after the content in reverse order, so adding or removing one side without the other
            // leaves the groups unbalanced.
            h.f(composer, 844473419, "CC(Row)N(modifier,horizontalArrangement,verticalAlignment,content)99@5125L58,100@5188L131:Row.kt#2w3rfo")
            // measurePolicy combines a horizontal arrangement value with verticalAlignment before
            // the node exists. It is written into the node by the first f0.d call after creation.
            val measurePolicy = b0.a(androidx.compose.foundation.layout.g.a.d(), verticalAlignment, composer, 48)
            h.f(composer, -1159599143, "CC(Layout)P(!1,2)81@3355L27,84@3521L416:Layout.kt#80mrfh")
            // compositeKeyHash, locals and materialized are all read here, before the node is
            // created or reused, and are written into it only after the T/x branch.
            val compositeKeyHash = e.b(composer, 0).hashCode()
            val locals = composer.u()
            val materialized = androidx.compose.ui.g.c(composer, modifier)
            val factory = androidx.compose.ui.node.g.c.b()
            h.f(composer, -553112988, "CC(ReusableComposeNode)N(factory,update,content)399@15590L9:Composables.kt#9igjgp")
            // The node steps below only start after this check on composer.P(); e.c() runs when
            // that value is not an androidx.compose.runtime.a.
            if (composer.P() !is androidx.compose.runtime.a) {
                e.c()
            }
            composer.F()
            // The factory from androidx.compose.ui.node.g.c.b() is handed over only when
            // composer.s() is true, through composer.T. Otherwise composer.x() runs and the
            // factory goes unused for this pass.
            if (composer.s()) {
                composer.T(factory)
            } else {
                composer.x()
            }
            // The updater is taken from the composer after the T/x branch, so the writes below
            // target the node chosen there. Each f0.d or f0.b write pairs a value computed above
            // with its own member of androidx.compose.ui.node.g.c, and f0.c is the one call that
            // takes no such value.
            val updater = f0.a(composer)
            f0.d(updater, measurePolicy, androidx.compose.ui.node.g.c.d())
            f0.d(updater, locals, androidx.compose.ui.node.g.c.f())
            f0.b(updater, compositeKeyHash, androidx.compose.ui.node.g.c.c())
            f0.c(updater, androidx.compose.ui.node.g.c.a())
            f0.d(updater, materialized, androidx.compose.ui.node.g.c.e())
            h.f(composer, 1456264949, "C101@5233L9:Row.kt#2w3rfo")
            // e0.a serves as the d0 receiver for d0.b, which builds SubTitle's modifier from 1.0f
            // and false. LanguageToggle gets null, so only the label carries that modifier.
            val it: d0 = e0.a
            h.f(composer, 787642957, "C156@8840L42,156@8831L73,157@8929L16:SettingsScreen.kt#958ehf")
            // This SubTitle passes its own modifier and ends with 0, whereas the theme SubTitle
            // after the row passes null and ends with 2.
            SubTitle(
                androidx.compose.ui.res.b.a(R.string.settings_language, composer, 0),
                d0.b(it, androidx.compose.ui.h.a, 1.0f, false, 2, null),
                composer,
                0,
                0,
            )
            LanguageToggle(null, composer, 0, 1)
            // The first two h.e calls close the SettingsScreen.kt and Row.kt content groups.
            // composer.M then matches the earlier composer.F, and the last three close the
            // ReusableComposeNode, Layout and Row groups, exactly reversing the opening order.
            h.e(composer)
            h.e(composer)
            composer.M()
            h.e(composer)
            h.e(composer)
            h.e(composer)
            // Because these calls come after the row's groups are closed, the theme SubTitle and
            // ThemeChooser are emitted below the whole row rather than inside it.
            SubTitle(androidx.compose.ui.res.b.a(R.string.settings_theme, composer, 0), null, composer, 0, 2)
            ThemeChooser(composer, 0)
            if (h.c()) {
                h.g()
            }
        } as Function3<u, g, Int, Unit>

    /**
     * Emits a single androidx.compose.material3.g0.b call with the settings_cert_reset text, with
     * every other argument null, zero or false. The same shape recurs in the guide, cancel,
     * battery and fullscreen lambdas, where only the resource id differs.
     */
    internal val `lambda$_796248388`: Function3<d0, g, Int, Unit> =
        b.b(-796248388, false) { scope: d0, composer: g, changed: Int ->
            h.d(composer, "C177@10334L44,177@10329L50:SettingsScreen.kt#958ehf")
            if (!composer.i((changed and 0x11) != 16, changed and 1)) {
                composer.f()
                return@b
            }
            if (h.c()) {
                h.h(-796248388, changed, -1, "com.obbelia.softphone.ui.ComposableSingletons\$SettingsScreenKt.lambda$-796248388.<anonymous> (SettingsScreen.kt:177)")
            }
            // Every g0.b call here that passes null as the second argument ends with 262142 and
            // passes 0 before it. The two logout-related calls that pass a y.j modifier instead
            // end with 262140, exactly 2 less, and pass 48.
            androidx.compose.material3.g0.b(
                androidx.compose.ui.res.b.a(R.string.settings_cert_reset, composer, 0),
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
                0,
                0,
                262142,
            )
            if (h.c()) {
                h.g()
            }
        } as Function3<d0, g, Int, Unit>

    /**
     * Section receives the vpn_title text already resolved but the help text as the raw id
     * R.string.help_vpn, unlike HelpButton further down, which gets both strings resolved.
     */
    internal val `lambda$1273369781`: Function2<g, Int, Unit> =
        b.b(1273369781, false) { composer: g, changed: Int ->
            h.d(composer, "C183@10591L34,183@10583L62:SettingsScreen.kt#958ehf")
            if (!composer.i((changed and 3) != 2, changed and 1)) {
                composer.f()
                return@b
            }
            if (h.c()) {
                h.h(1273369781, changed, -1, "com.obbelia.softphone.ui.ComposableSingletons\$SettingsScreenKt.lambda$1273369781.<anonymous> (SettingsScreen.kt:183)")
            }
            Section(androidx.compose.ui.res.b.a(R.string.vpn_title, composer, 0), R.string.help_vpn, composer, 0, 0)
            if (h.c()) {
                h.g()
            }
        } as Function2<g, Int, Unit>

    /**
     * Same shape as the cert reset lambda, with guide_sip_start as the text.
     */
    internal val `lambda$_611007042`: Function3<d0, g, Int, Unit> =
        b.b(-611007042, false) { scope: d0, composer: g, changed: Int ->
            h.d(composer, "C198@11971L40,198@11966L46:SettingsScreen.kt#958ehf")
            if (!composer.i((changed and 0x11) != 16, changed and 1)) {
                composer.f()
                return@b
            }
            if (h.c()) {
                h.h(-611007042, changed, -1, "com.obbelia.softphone.ui.ComposableSingletons\$SettingsScreenKt.lambda$-611007042.<anonymous> (SettingsScreen.kt:198)")
            }
            androidx.compose.material3.g0.b(
                androidx.compose.ui.res.b.a(R.string.guide_sip_start, composer, 0),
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
                0,
                0,
                262142,
            )
            if (h.c()) {
                h.g()
            }
        } as Function3<d0, g, Int, Unit>

    /**
     * Both strings are resolved before HelpButton is called: the first from settings_hide_number
     * and the second from help_hide_number.
     */
    internal val `lambda$1300429155`: Function2<g, Int, Unit> =
        b.b(1300429155, false) { composer: g, changed: Int ->
            h.d(composer, "C235@15399L45,235@15446L41,235@15388L100:SettingsScreen.kt#958ehf")
            if (!composer.i((changed and 3) != 2, changed and 1)) {
                composer.f()
                return@b
            }
            if (h.c()) {
                h.h(1300429155, changed, -1, "com.obbelia.softphone.ui.ComposableSingletons\$SettingsScreenKt.lambda$1300429155.<anonymous> (SettingsScreen.kt:235)")
            }
            HelpButton(androidx.compose.ui.res.b.a(R.string.settings_hide_number, composer, 0), androidx.compose.ui.res.b.a(R.string.help_hide_number, composer, 0), composer, 0)
            if (h.c()) {
                h.g()
            }
        } as Function2<g, Int, Unit>

    /**
     * Hands its whole content to SupportSection, passing 0 as the only flag argument.
     */
    internal val `lambda$_116271739`: Function3<u, g, Int, Unit> =
        b.b(-116271739, false) { scope: u, composer: g, changed: Int ->
            h.d(composer, "C270@17468L16:SettingsScreen.kt#958ehf")
            if (!composer.i((changed and 0x11) != 16, changed and 1)) {
                composer.f()
                return@b
            }
            if (h.c()) {
                h.h(-116271739, changed, -1, "com.obbelia.softphone.ui.ComposableSingletons\$SettingsScreenKt.lambda$-116271739.<anonymous> (SettingsScreen.kt:270)")
            }
            SupportSection(composer, 0)
            if (h.c()) {
                h.g()
            }
        } as Function3<u, g, Int, Unit>

    /**
     * Emits the logout icon followed by the settings_logout_only text. The text's y.j modifier
     * takes 8.0f, converted through androidx.compose.ui.unit.c.c, as its first value and 0.0f for
     * the other three.
     */
    internal val `lambda$2106294678`: Function3<d0, g, Int, Unit> =
        b.b(2106294678, false) { scope: d0, composer: g, changed: Int ->
            h.d(composer, "C277@17812L30,278@17872L45,278@17867L83:SettingsScreen.kt#958ehf")
            if (!composer.i((changed and 0x11) != 16, changed and 1)) {
                composer.f()
                return@b
            }
            if (h.c()) {
                h.h(2106294678, changed, -1, "com.obbelia.softphone.ui.ComposableSingletons\$SettingsScreenKt.lambda$2106294678.<anonymous> (SettingsScreen.kt:277)")
            }
            // AppIcon_ww6aTOc gets AppIcons.logout, then null, null and 0L, ending with 48 and 12.
            // The settings_logout lambda repeats this call unchanged.
            AppIcon_ww6aTOc(
                AppIcons.logout,
                null,
                null,
                0L,
                composer,
                48,
                12,
            )
            androidx.compose.material3.g0.b(
                androidx.compose.ui.res.b.a(R.string.settings_logout_only, composer, 0),
                y.j(androidx.compose.ui.h.a, androidx.compose.ui.unit.c.c(8.0f), 0.0f, 0.0f, 0.0f, 14, null),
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
                48,
                0,
                262140,
            )
            if (h.c()) {
                h.g()
            }
        } as Function3<d0, g, Int, Unit>

    /**
     * Identical to the previous lambda except that the text comes from settings_logout instead of
     * settings_logout_only, so changing the icon or spacing means editing both.
     */
    internal val `lambda$1581240653`: Function3<d0, g, Int, Unit> =
        b.b(1581240653, false) { scope: d0, composer: g, changed: Int ->
            h.d(composer, "C281@18106L30,282@18166L40,282@18161L78:SettingsScreen.kt#958ehf")
            if (!composer.i((changed and 0x11) != 16, changed and 1)) {
                composer.f()
                return@b
            }
            if (h.c()) {
                h.h(1581240653, changed, -1, "com.obbelia.softphone.ui.ComposableSingletons\$SettingsScreenKt.lambda$1581240653.<anonymous> (SettingsScreen.kt:281)")
            }
            AppIcon_ww6aTOc(
                AppIcons.logout,
                null,
                null,
                0L,
                composer,
                48,
                12,
            )
            androidx.compose.material3.g0.b(
                androidx.compose.ui.res.b.a(R.string.settings_logout, composer, 0),
                y.j(androidx.compose.ui.h.a, androidx.compose.ui.unit.c.c(8.0f), 0.0f, 0.0f, 0.0f, 14, null),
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
                48,
                0,
                262140,
            )
            if (h.c()) {
                h.g()
            }
        } as Function3<d0, g, Int, Unit>

    /**
     * Text-only lambda resolving R.string.cancel; like the others of this shape, it passes null
     * instead of a modifier.
     */
    internal val `lambda$_1542599998`: Function3<d0, g, Int, Unit> =
        b.b(-1542599998, false) { scope: d0, composer: g, changed: Int ->
            h.d(composer, "C298@19048L31,298@19043L37:SettingsScreen.kt#958ehf")
            if (!composer.i((changed and 0x11) != 16, changed and 1)) {
                composer.f()
                return@b
            }
            if (h.c()) {
                h.h(-1542599998, changed, -1, "com.obbelia.softphone.ui.ComposableSingletons\$SettingsScreenKt.lambda$-1542599998.<anonymous> (SettingsScreen.kt:298)")
            }
            androidx.compose.material3.g0.b(
                androidx.compose.ui.res.b.a(R.string.cancel, composer, 0),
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
                0,
                0,
                262142,
            )
            if (h.c()) {
                h.g()
            }
        } as Function3<d0, g, Int, Unit>

    /**
     * Text-only lambda showing the settings_battery string with default values in every other
     * slot.
     */
    internal val `lambda$28299256`: Function3<d0, g, Int, Unit> =
        b.b(28299256, false) { scope: d0, composer: g, changed: Int ->
            h.d(composer, "C334@20775L41,334@20770L47:SettingsScreen.kt#958ehf")
            if (!composer.i((changed and 0x11) != 16, changed and 1)) {
                composer.f()
                return@b
            }
            if (h.c()) {
                h.h(28299256, changed, -1, "com.obbelia.softphone.ui.ComposableSingletons\$SettingsScreenKt.lambda$28299256.<anonymous> (SettingsScreen.kt:334)")
            }
            androidx.compose.material3.g0.b(
                androidx.compose.ui.res.b.a(R.string.settings_battery, composer, 0),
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
                0,
                0,
                262142,
            )
            if (h.c()) {
                h.g()
            }
        } as Function3<d0, g, Int, Unit>

    /**
     * Text-only lambda showing the settings_fullscreen string; it has the same argument layout as
     * the cert reset, guide, cancel and battery lambdas.
     */
    internal val `lambda$_866219418`: Function3<d0, g, Int, Unit> =
        b.b(-866219418, false) { scope: d0, composer: g, changed: Int ->
            h.d(composer, "C344@21380L44,344@21375L50:SettingsScreen.kt#958ehf")
            if (!composer.i((changed and 0x11) != 16, changed and 1)) {
                composer.f()
                return@b
            }
            if (h.c()) {
                h.h(-866219418, changed, -1, "com.obbelia.softphone.ui.ComposableSingletons\$SettingsScreenKt.lambda$-866219418.<anonymous> (SettingsScreen.kt:344)")
            }
            androidx.compose.material3.g0.b(
                androidx.compose.ui.res.b.a(R.string.settings_fullscreen, composer, 0),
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
                0,
                0,
                262142,
            )
            if (h.c()) {
                h.g()
            }
        } as Function3<d0, g, Int, Unit>
}
