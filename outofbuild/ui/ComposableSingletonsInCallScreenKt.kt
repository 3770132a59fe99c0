/*
 * Holds two shared composable lambdas for the in-call screen. The first builds a box-style layout
 * node by hand on the composer and places a person icon inside it. The second draws the
 * `R.string.close` text as button content. Each lambda first tests its `changed` bits and then
 * either runs its body or calls `composer.f()` instead. When `h.c()` is true, the body is
 * bracketed by `h.h` and `h.g`.
 */
package com.obbelia.softphone.ui

import androidx.compose.foundation.layout.d0
import androidx.compose.foundation.layout.g0
import androidx.compose.foundation.layout.n
import androidx.compose.foundation.layout.p
import androidx.compose.material3.r
import androidx.compose.runtime.e
import androidx.compose.runtime.f0
import androidx.compose.runtime.g
import androidx.compose.runtime.h
import androidx.compose.runtime.internal.b

import com.obbelia.softphone.R
import com.obbelia.softphone.ui.theme.AppIcons

import kotlin.jvm.functions.c
import kotlin.jvm.functions.d

/**
 * Composable lambdas from InCallScreen.kt that capture nothing, created once and shared.
 */
internal object `ComposableSingletons$InCallScreenKt` {

    // Person icon centered in a box.
    internal val `lambda$62053766`: c<g, Int, Unit> =
        b.b(
            62053766,
            false,
        ) { composer: g, changed: Int ->
            h.d(composer, "C92@4800L187:InCallScreen.kt#958ehf")
            // Mask 3 keeps the two low bits of `changed`, and only the value 2 sends control to
            // the else branch. So `changed` = 2 or 6 skips the body, while 0, 1 or 3 run it.
            if (composer.i((changed and 3) != 2, changed and 1)) {
                // The trace start is recorded only when `h.c()` is true, and it is closed by the
                // `h.g()` at the end, which is guarded by the same check.
                if (h.c()) h.h(
                    62053766,
                    changed,
                    -1,
                    "com.obbelia.softphone.ui.ComposableSingletons\$InCallScreenKt.lambda\$62053766.<anonymous> (InCallScreen.kt:92)",
                )
                val tmp0_contentAlignment = androidx.compose.ui.b.a_3.b()
                // Every `h.f` from here down is closed by one `h.e` below, innermost first, so
                // adding or removing one without its partner unbalances the groups.
                h.f(composer, 1042775818, "CC(Box)N(modifier,contentAlignment,propagateMinConstraints,content)71@3424L131:Box.kt#2w3rfo")
                val tmp1_modifier = androidx.compose.ui.h.a_3
                val tmp2_measurePolicy = n.c(tmp0_contentAlignment, false)
                h.f(composer, -1159599143, "CC(Layout)P(!1,2)81@3355L27,84@3521L416:Layout.kt#80mrfh")
                val tmp3_compositeKeyHash = e.b(composer, 0).hashCode()
                val tmp4_compositionLocalMap = composer.u()
                val tmp5_modifier = androidx.compose.ui.g.c(composer, tmp1_modifier)
                val tmp6_changeViewBlock = androidx.compose.ui.node.g.c_2.b()
                h.f(composer, -553112988, "CC(ReusableComposeNode)N(factory,update,content)399@15590L9:Composables.kt#9igjgp")
                // The node is built only after this check; when `P()` is not an
                // `androidx.compose.runtime.a`, `e.c()` is called first.
                if (composer.P() !is androidx.compose.runtime.a) {
                    e.c()
                }
                composer.F()
                // `s()` decides between handing the factory `tmp6_changeViewBlock` to `T` and
                // calling `x()`, and both paths end at the `composer.M()` that closes `F()`.
                if (composer.s()) {
                    composer.T(tmp6_changeViewBlock)
                } else {
                    composer.x()
                }
                // The five setters write the measure policy, the locals map, the hash, the `a()`
                // entry and the modifier onto the node through `f0`, each keyed by its own `c_2`
                // accessor.
                val tmp7 = f0.a(composer)
                f0.d(tmp7, tmp2_measurePolicy, androidx.compose.ui.node.g.c_2.d())
                f0.d(tmp7, tmp4_compositionLocalMap, androidx.compose.ui.node.g.c_2.f())
                f0.b(tmp7, tmp3_compositeKeyHash, androidx.compose.ui.node.g.c_2.c())
                f0.c(tmp7, androidx.compose.ui.node.g.c_2.a())
                f0.d(tmp7, tmp5_modifier, androidx.compose.ui.node.g.c_2.e())
                h.f(composer, 1833054614, "C72@3469L9:Box.kt#2w3rfo")
                val tmp8_this = p.a
                h.f(composer, -1587577247, "C93@4934L11,93@4867L98:InCallScreen.kt#958ehf")
                // The icon gets the person image, null as its second argument, a modifier built by
                // `g0.m` with 48.0f, and its color from `r.a.a(composer, r.b).f()`.
                AppIcon_ww6aTOc(AppIcons.INSTANCE.getPerson(), null, g0.m(androidx.compose.ui.h.a_3, androidx.compose.ui.unit.c.c(48.0f)), r.a.a(composer, r.b).f(), composer, 432, 0)
                h.e(composer)
                h.e(composer)
                // `M()` closes the `F()` opened before the node was built, so it must sit between
                // the two inner `h.e` calls and the three outer ones.
                composer.M()
                h.e(composer)
                h.e(composer)
                h.e(composer)
                if (h.c()) h.g()
            } else {
                composer.f()
            }
        } as c<g, Int, Unit>

    // "Close" label of the filled tonal button.
    internal val `lambda$_1822640941`: d<d0, g, Int, Unit> =
        b.b(
            -1822640941,
            false,
        ) { buttonScope: d0, composer: g, changed: Int ->
            h.d(composer, "C139@8232L30,139@8227L36:InCallScreen.kt#958ehf")
            // Mask 17 tests bits 0 and 4, and only when bit 4 is set and bit 0 is clear does the
            // else branch run. For example, `changed` = 16 skips the body, while 17 or 0 runs it.
            if (composer.i((changed and 17) != 16, changed and 1)) {
                if (h.c()) h.h(-1822640941, changed, -1, "com.obbelia.softphone.ui.ComposableSingletons\$InCallScreenKt.lambda\$-1822640941.<anonymous> (InCallScreen.kt:139)")
                // The label is the `R.string.close` resource looked up with the composer, and
                // every other argument is passed as written here.
                androidx.compose.material3.g0.b(androidx.compose.ui.res.b.a(R.string.close, composer, 0), null, 0L, null, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 0, 0, 262142)
                if (h.c()) h.g()
            } else {
                composer.f()
            }
        } as d<d0, g, Int, Unit>
}
