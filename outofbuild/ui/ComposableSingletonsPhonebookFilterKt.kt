/*
 * Supplies two shared composable lambdas for the phonebook filter. One is a header title taken
 * from `R.string.phonebooks_title`, and the other is button text taken from
 * `R.string.phonebooks_done`. Both test their `changed` bits, then either run the body or call
 * `composer.f()`. When `h.c()` holds, they bracket the body with `h.h` and `h.g`.
 */
package com.obbelia.softphone.ui

import androidx.compose.foundation.layout.d0
import androidx.compose.material3.g0
import androidx.compose.runtime.g
import androidx.compose.runtime.h
import androidx.compose.runtime.internal.b

import com.obbelia.softphone.R

import kotlin.jvm.functions.c
import kotlin.jvm.functions.d

/**
 * Composable lambdas from PhonebookFilter.kt that capture nothing, created once and shared.
 */
internal object `ComposableSingletons$PhonebookFilterKt` {

    // Phonebooks header title.
    internal val `lambda$_385334798`: c<g, Int, Unit> =
        b.b(
            -385334798,
            false,
        ) { composer: g, changed: Int ->
            h.d(composer, "C30@1370L41,30@1358L54:PhonebookFilter.kt#958ehf")
            // With mask 3, only a low-bit value of 2 skips to `composer.f()`; the values 0, 1 and
            // 3 render the title.
            if (composer.i((changed and 3) != 2, changed and 1)) {
                if (h.c()) h.h(-385334798, changed, -1, "com.obbelia.softphone.ui.ComposableSingletons\$PhonebookFilterKt.lambda\$-385334798.<anonymous> (PhonebookFilter.kt:30)")
                // `HeaderTitle` receives the resolved string, null as its second argument, and 0
                // and 2 as its trailing ints.
                HeaderTitle(androidx.compose.ui.res.b.a(R.string.phonebooks_title, composer, 0), null, composer, 0, 2)
                if (h.c()) h.g()
            } else {
                composer.f()
            }
        } as c<g, Int, Unit>

    // "Done" label of the text button.
    internal val `lambda$239339179`: d<d0, g, Int, Unit> =
        b.b(
            239339179,
            false,
        ) { buttonScope: d0, composer: g, changed: Int ->
            h.d(composer, "C50@2447L40,50@2442L46:PhonebookFilter.kt#958ehf")
            // Mask 17 checks bits 0 and 4, and only a value such as 16, with bit 4 set and bit 0
            // clear, sends control to `composer.f()`.
            if (composer.i((changed and 17) != 16, changed and 1)) {
                if (h.c()) h.h(239339179, changed, -1, "com.obbelia.softphone.ui.ComposableSingletons\$PhonebookFilterKt.lambda\$239339179.<anonymous> (PhonebookFilter.kt:50)")
                // The button text comes from `R.string.phonebooks_done`, and the remaining
                // arguments are passed as written.
                g0.b(androidx.compose.ui.res.b.a(R.string.phonebooks_done, composer, 0), null, 0L, null, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 0, 0, 262142)
                if (h.c()) h.g()
            } else {
                composer.f()
            }
        } as d<d0, g, Int, Unit>
}
