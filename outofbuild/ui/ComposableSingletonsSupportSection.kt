/*
 * Keeps five function-typed values, each built once by b.b from its own integer key and false, and
 * returns each one from a getter whose name carries the same number. Three take (g, Int) and two
 * take (d0, g, Int). Each body calls h.d first, then does its work only when composer.i returns
 * true, wrapped in h.h and h.g calls that run only when h.c() is true, and otherwise calls
 * composer.f. The bodies that show text look up their string resource through the composer they
 * receive rather than storing it.
 */
package com.obbelia.softphone.ui

import androidx.compose.foundation.layout.d0
import androidx.compose.material3.g0
import androidx.compose.material3.w
import androidx.compose.runtime.g
import androidx.compose.runtime.h
import androidx.compose.runtime.internal.b

import com.obbelia.softphone.R

// Composable lambdas of SupportSection, created once and reused across recompositions.
object `ComposableSingletons$SupportSectionKt` {
  /**
   * The key passed to b.b matches the number in the field name and the number passed to h.h, and
   * the three agree for every field here.
   */
  private var `lambda$-344098408`: (g, Int) -> Unit = b.b(
    -344098408, false
  ) { composer: g, changed: Int ->
    h.d(composer, "C:SupportSection.kt#958ehf")
    // The first argument is false only when the low two bits of changed equal 2, as for changed =
    // 2 or 6, and true for 0, 1 or 3; the second is bit 0, so it is 1 for changed = 1 or 3.
    if (composer.i((changed and 3) != 2, 1 and changed)) {
      if (h.c()) {
        h.h(-344098408, changed, -1, "com.obbelia.softphone.ui.ComposableSingletons\$SupportSectionKt.lambda$-344098408.<anonymous> (SupportSection.kt:98)")
      }
      // Renders nothing.
      if (h.c()) {
        h.g()
      }
    } else {
      composer.f()
    }
  } as (g, Int) -> Unit
    
  private var `lambda$1873699740`: (g, Int) -> Unit = b.b(
    1873699740, false
  ) { composer: g, changed: Int ->
    h.d(composer, "C96@4233L41,96@4228L47:SupportSection.kt#958ehf")
    if (composer.i((changed and 3) != 2, 1 and changed)) {
      if (h.c()) {
        h.h(1873699740, changed, -1, "com.obbelia.softphone.ui.ComposableSingletons\$SupportSectionKt.lambda$1873699740.<anonymous> (SupportSection.kt:96)")
      }
      // Passes the support_diagnose text as the first argument; the rest are null, zero or false,
      // apart from the composer and the trailing ints.
      g0.b(
        androidx.compose.ui.res.b.a(R.string.support_diagnose, composer, 0), null, 0L, null, 0L, null, null, null,
        0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 0, 0, 262142
      )
      if (h.c()) {
        h.g()
      }
    } else {
      composer.f()
    }
  } as (g, Int) -> Unit
    
  private var `lambda$1354407453`: (g, Int) -> Unit = b.b(
    1354407453, false
  ) { composer: g, changed: Int ->
    h.d(composer, "C97@4300L27:SupportSection.kt#958ehf")
    if (composer.i((changed and 3) != 2, 1 and changed)) {
      if (h.c()) {
        h.h(1354407453, changed, -1, "com.obbelia.softphone.ui.ComposableSingletons\$SupportSectionKt.lambda$1354407453.<anonymous> (SupportSection.kt:97)")
      }
      w.a(null, 0L, 0.0f, 0L, 0, 0.0f, composer, 0, 63)
      if (h.c()) {
        h.g()
      }
    } else {
      composer.f()
    }
  } as (g, Int) -> Unit
    
  private var `lambda$1164650012`: (d0, g, Int) -> Unit = b.b(
    1164650012, false
  ) { TextButton: d0, composer: g, changed: Int ->
    h.d(composer, "C149@6754L38,149@6749L44:SupportSection.kt#958ehf")
    // With the extra d0 parameter the mask is 0x11, so changed = 16 gives false, while 0, 1 or 17
    // give true.
    if (composer.i((changed and 0x11) != 16, 1 and changed)) {
      if (h.c()) {
        h.h(1164650012, changed, -1, "com.obbelia.softphone.ui.ComposableSingletons\$SupportSectionKt.lambda$1164650012.<anonymous> (SupportSection.kt:149)")
      }
      g0.b(
        androidx.compose.ui.res.b.a(R.string.support_share, composer, 0), null, 0L, null, 0L, null, null, null, 0L,
        null, null, 0L, 0, false, 0, 0, null, null, composer, 0, 0, 262142
      )
      if (h.c()) {
        h.g()
      }
    } else {
      composer.f()
    }
  } as (d0, g, Int) -> Unit
    
  private var `lambda$579878362`: (d0, g, Int) -> Unit = b.b(
    579878362, false
  ) { TextButton: d0, composer: g, changed: Int ->
    h.d(composer, "C150@6864L31,150@6859L37:SupportSection.kt#958ehf")
    if (composer.i((changed and 0x11) != 16, 1 and changed)) {
      if (h.c()) {
        h.h(579878362, changed, -1, "com.obbelia.softphone.ui.ComposableSingletons\$SupportSectionKt.lambda$579878362.<anonymous> (SupportSection.kt:150)")
      }
      g0.b(
        androidx.compose.ui.res.b.a(R.string.cancel, composer, 0), null, 0L, null, 0L, null, null, null, 0L, null,
        null, 0L, 0, false, 0, 0, null, null, composer, 0, 0, 262142
      )
      if (h.c()) {
        h.g()
      }
    } else {
      composer.f()
    }
  } as (d0, g, Int) -> Unit

  /**
   * A leading minus in a key becomes an underscore in the getter name, so this getter returns
   * lambda$-344098408.
   */
  fun `getLambda$_344098408$app`(): (g, Int) -> Unit {
    return `lambda$-344098408`
  }

  fun `getLambda$1164650012$app`(): (d0, g, Int) -> Unit {
    return `lambda$1164650012`
  }

  fun `getLambda$1354407453$app`(): (g, Int) -> Unit {
    return `lambda$1354407453`
  }

  fun `getLambda$1873699740$app`(): (g, Int) -> Unit {
    return `lambda$1873699740`
  }

  fun `getLambda$579878362$app`(): (d0, g, Int) -> Unit {
    return `lambda$579878362`
  }
    
}
