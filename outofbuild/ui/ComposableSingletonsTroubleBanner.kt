/*
 * Holds one (d0, g, Int) value, built once by b.b under key -1486640054 and returned by the single
 * getter. Its body passes the phone_open_vpn text to g0.b when composer.i returns true and calls
 * composer.f otherwise.
 */
package com.obbelia.softphone.ui

import androidx.compose.foundation.layout.d0
import androidx.compose.material3.g0
import androidx.compose.runtime.g
import androidx.compose.runtime.h
import androidx.compose.runtime.internal.b

import com.obbelia.softphone.R

// Composable lambdas of TroubleBanner, created once and reused across recompositions.
object `ComposableSingletons$TroubleBannerKt` {
  private var `lambda$-1486640054`: (d0, g, Int) -> Unit = b.b(
    -1486640054, false
  ) { TextButton: d0, composer: g, changed: Int ->
    h.d(composer, "C50@2755L39,50@2750L45:TroubleBanner.kt#958ehf")
    // 0x11 is 17, so changed = 16 makes the first argument false, while 0 or 17 make it true.
    if (composer.i((changed and 0x11) != 16, 1 and changed)) {
      if (h.c()) {
        h.h(-1486640054, changed, -1, "com.obbelia.softphone.ui.ComposableSingletons\$TroubleBannerKt.lambda$-1486640054.<anonymous> (TroubleBanner.kt:50)")
      }
      g0.b(
        androidx.compose.ui.res.b.a(R.string.phone_open_vpn, composer, 0), null, 0L, null, 0L, null, null, null, 0L,
        null, null, 0L, 0, false, 0, 0, null, null, composer, 0, 0, 262142
      )
      if (h.c()) {
        h.g()
      }
    } else {
      composer.f()
    }
  } as (d0, g, Int) -> Unit

  fun `getLambda$_1486640054$app`(): (d0, g, Int) -> Unit {
    return `lambda$-1486640054`
  }
    
}
