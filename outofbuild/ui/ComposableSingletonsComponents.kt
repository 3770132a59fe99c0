/*
 * Holds three composable lambdas, each built once by passing an integer key, false and a private
 * function reference to b.b, then casting the result to a function type. surfaceContentBody passes
 * lambda$722139427 into a0.a, so drawing it also runs boxedTextContentBody. That body builds a
 * layout node from a measure policy, local map, key hash and modifier, and places the "?" text
 * inside it. textButtonContentBody stands apart and shows the R.string.ok text. Each body emits
 * content only when composer.i accepts its changed bits, and otherwise calls composer.f.
 */
package com.obbelia.softphone.ui

import androidx.compose.foundation.layout.d0
import androidx.compose.foundation.layout.g0
import androidx.compose.foundation.layout.n
import androidx.compose.material3.a0
import androidx.compose.material3.r
import androidx.compose.runtime.e
import androidx.compose.runtime.f0
import androidx.compose.runtime.g
import androidx.compose.runtime.h
import androidx.compose.runtime.internal.b

import com.obbelia.softphone.R

// Composable lambdas shared by Components.kt
object `ComposableSingletons$ComponentsKt` {
    /**
     * The key 722139427 reappears in the h.h call of boxedTextContentBody, so change the two
     * together.
     */
    internal val `lambda$722139427`: (g, Int) -> Unit =
        b.b(722139427, false, ::boxedTextContentBody) as (g, Int) -> Unit

    /**
     * The key is the negative number -62150904, and the field name writes its minus sign as an
     * underscore.
     */
    internal val `lambda$_62150904`: (g, Int) -> Unit =
        b.b(-62150904, false, ::surfaceContentBody) as (g, Int) -> Unit

    /**
     * Takes a d0 receiver as its first argument, which matches the three-parameter shape of
     * textButtonContentBody.
     */
    internal val `lambda$331342112`: (d0, g, Int) -> Unit =
        b.b(331342112, false, ::textButtonContentBody) as (d0, g, Int) -> Unit
}

@Suppress("TestFunctionName")
private fun surfaceContentBody(composer: g, changed: Int) {
    h.d(composer, "C156@7808L11,156@7757L326:Components.kt#958ehf")
    // The first argument is false when the low two bits of changed equal 0x2: changed = 2 or 6
    // gives false, while 0, 1 or 3 gives true. When composer.i returns false, the body falls
    // through to composer.f and draws nothing.
    if (composer.i(changed and 0x3 != 0x2, changed and 0x1)) {
        if (h.c()) {
            h.h(-62150904, changed, -1, "com.obbelia.softphone.ui.ComposableSingletons\$ComponentsKt.lambda$-62150904.<anonymous> (Components.kt:156)")
        }
        val shape = androidx.compose.foundation.shape.b.b()
        // Both values are computed on every run that passes the check; color is l() on what r.a.a
        // returns for composer and r.b.
        val color = r.a.a(composer, r.b).l()
        // lambda$722139427 is the content argument, so boxedTextContentBody runs inside this call.
        // The modifier is g0.m on androidx.compose.ui.h.a_3 with 24.0f, and 0xC00006 and 0x78 are
        // the integers that follow composer.
        a0.a(
            g0.m(androidx.compose.ui.h.a_3, androidx.compose.ui.unit.c.c(24.0f)),
            shape,
            color,
            0L,
            0.0f,
            0.0f,
            null,
            `ComposableSingletons$ComponentsKt`.`lambda$722139427`,
            composer,
            0xC00006,
            0x78
        )
        if (h.c()) {
            h.g()
        }
    } else {
        composer.f()
    }
}

@Suppress("TestFunctionName")
private fun boxedTextContentBody(composer: g, changed: Int) {
    h.d(composer, "C157@7887L186:Components.kt#958ehf")
    if (composer.i(changed and 0x3 != 0x2, changed and 0x1)) {
        if (h.c()) {
            h.h(722139427, changed, -1, "com.obbelia.softphone.ui.ComposableSingletons\$ComponentsKt.lambda$722139427.<anonymous> (Components.kt:157)")
        }
        // Box layout node holding the "?" text
        val contentAlignment = androidx.compose.ui.b.a_3.b()
        h.f(composer, 1042775818, "CC(Box)N(modifier,contentAlignment,propagateMinConstraints,content)71@3424L131:Box.kt#2w3rfo")
        val modifier = androidx.compose.ui.h.a_3
        val measurePolicy = n.c(contentAlignment, false)
        h.f(composer, -1159599143, "CC(Layout)P(!1,2)81@3355L27,84@3521L416:Layout.kt#80mrfh")
        val compositeKeyHash = e.b(composer, 0).hashCode()
        val localMap = composer.u()
        val materializedModifier = androidx.compose.ui.g.c(composer, modifier)
        val factory = androidx.compose.ui.node.g.c_2.b()
        h.f(composer, -553112988, "CC(ReusableComposeNode)N(factory,update,content)399@15590L9:Composables.kt#9igjgp")
        // e.c() runs only when composer.P() is not an androidx.compose.runtime.a; node setup
        // continues either way.
        if (composer.P() !is androidx.compose.runtime.a) {
            e.c()
        }
        composer.F()
        // Creates a node from factory when composer.s() is true and otherwise calls composer.x(),
        // so the updater writes below run on both paths.
        if (composer.s()) {
            composer.T(factory)
        } else {
            composer.x()
        }
        // Writes the measure policy, local map, key hash and modifier through separate setters
        // from androidx.compose.ui.node.g.c_2. The f0.c call between them passes no value.
        val updater = f0.a(composer)
        f0.d(updater, measurePolicy, androidx.compose.ui.node.g.c_2.d())
        f0.d(updater, localMap, androidx.compose.ui.node.g.c_2.f())
        f0.b(updater, compositeKeyHash, androidx.compose.ui.node.g.c_2.c())
        f0.c(updater, androidx.compose.ui.node.g.c_2.a())
        f0.d(updater, materializedModifier, androidx.compose.ui.node.g.c_2.e())
        h.f(composer, 1833054614, "C72@3469L9:Box.kt#2w3rfo")
        h.f(composer, -1168690827, "C158@8026L11,158@7946L113:Components.kt#958ehf")
        // The text uses size 15 and weight g.f.a(). Its color is f() on the same r.a.a(composer,
        // r.b) result whose l() colored the surface.
        val fontSize = androidx.compose.ui.unit.e.d(15)
        val fontWeight = androidx.compose.ui.text.font.g.f.a()
        androidx.compose.material3.g0.b(
            "?",
            null,
            r.a.a(composer, r.b).f(),
            null,
            fontSize,
            null,
            fontWeight,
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
            0x186006,
            0,
            0x3ffaa
        )
        // These five h.e calls pair with the five h.f calls above, and composer.M pairs with
        // composer.F, so any call added or removed on one side needs its partner.
        h.e(composer)
        h.e(composer)
        composer.M()
        h.e(composer)
        h.e(composer)
        h.e(composer)
        if (h.c()) {
            h.g()
        }
    } else {
        composer.f()
    }
}

@Suppress("TestFunctionName")
private fun textButtonContentBody(textButtonScope: d0, composer: g, changed: Int) {
    h.d(composer, "C167@8372L27,167@8367L33:Components.kt#958ehf")
    // The mask here is 0x11 against 0x10: changed = 0x10 or 0x30 skips the body, while 0x11 or
    // 0x00 draws the text.
    if (composer.i(changed and 0x11 != 0x10, changed and 0x1)) {
        if (h.c()) {
            h.h(331342112, changed, -1, "com.obbelia.softphone.ui.ComposableSingletons\$ComponentsKt.lambda$331342112.<anonymous> (Components.kt:167)")
        }
        androidx.compose.material3.g0.b(
            androidx.compose.ui.res.b.a(R.string.ok, composer, 0x0),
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
