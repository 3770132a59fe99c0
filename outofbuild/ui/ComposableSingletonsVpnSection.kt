/*
 * Holds five (d0, g, Int) values, each built once by b.b and returned through its own getter, and
 * each body passes a single string resource to g0.b. One uses vpn_app_open and one
 * vpn_app_install. Two use guide_vpn_start under different keys, and one uses phone_open_vpn, the
 * same resource the TroubleBanner singleton uses. Each body calls h.d first and works only when
 * composer.i returns true; otherwise it calls composer.f.
 */
package com.obbelia.softphone.ui

import androidx.compose.foundation.layout.d0
import androidx.compose.material3.g0
import androidx.compose.runtime.g
import androidx.compose.runtime.h
import androidx.compose.runtime.internal.b

import com.obbelia.softphone.R

// Composable lambdas of VpnSection, created once and reused across recompositions.
object `ComposableSingletons$VpnSectionKt` {
  /**
   * The key -335859759 appears in the field name, in b.b and in h.h, while the matching getter
   * spells it _335859759.
   */
  private var `lambda$-335859759`: (d0, g, Int) -> Unit = b.b(
    -335859759, false
  ) { Button: d0, composer: g, changed: Int ->
    h.d(composer, "C47@2297L37,47@2292L43:VpnSection.kt#958ehf")
    // 0x11 is 17, so the first argument is false only when bit 0 of changed is clear and bit 4 is
    // set: changed = 16 or 18 gives false, and 17 gives true.
    if (composer.i((changed and 0x11) != 16, 1 and changed)) {
      if (h.c()) {
        h.h(-335859759, changed, -1, "com.obbelia.softphone.ui.ComposableSingletons\$VpnSectionKt.lambda$-335859759.<anonymous> (VpnSection.kt:47)")
      }
      g0.b(
        androidx.compose.ui.res.b.a(R.string.vpn_app_open, composer, 0), null, 0L, null, 0L, null, null, null, 0L,
        null, null, 0L, 0, false, 0, 0, null, null, composer, 0, 0, 262142
      )
      if (h.c()) {
        h.g()
      }
    } else {
      composer.f()
    }
  } as (d0, g, Int) -> Unit
    
  /**
   * Shows the same guide_vpn_start text as lambda$-148067172 below, yet stays a separate value
   * because it has its own key.
   */
  private var `lambda$926994899`: (d0, g, Int) -> Unit = b.b(
    926994899, false
  ) { OutlinedButton: d0, composer: g, changed: Int ->
    h.d(composer, "C49@2431L40,49@2426L46:VpnSection.kt#958ehf")
    if (composer.i((changed and 0x11) != 16, 1 and changed)) {
      if (h.c()) {
        h.h(926994899, changed, -1, "com.obbelia.softphone.ui.ComposableSingletons\$VpnSectionKt.lambda$926994899.<anonymous> (VpnSection.kt:49)")
      }
      g0.b(
        androidx.compose.ui.res.b.a(R.string.guide_vpn_start, composer, 0), null, 0L, null, 0L, null, null, null, 0L,
        null, null, 0L, 0, false, 0, 0, null, null, composer, 0, 0, 262142
      )
      if (h.c()) {
        h.g()
      }
    } else {
      composer.f()
    }
  } as (d0, g, Int) -> Unit
    
  private var `lambda$440562202`: (d0, g, Int) -> Unit = b.b(
    440562202, false
  ) { Button: d0, composer: g, changed: Int ->
    h.d(composer, "C52@2600L40,52@2595L46:VpnSection.kt#958ehf")
    if (composer.i((changed and 0x11) != 16, 1 and changed)) {
      if (h.c()) {
        h.h(440562202, changed, -1, "com.obbelia.softphone.ui.ComposableSingletons\$VpnSectionKt.lambda$440562202.<anonymous> (VpnSection.kt:52)")
      }
      g0.b(
        androidx.compose.ui.res.b.a(R.string.vpn_app_install, composer, 0), null, 0L, null, 0L, null, null, null, 0L,
        null, null, 0L, 0, false, 0, 0, null, null, composer, 0, 0, 262142
      )
      if (h.c()) {
        h.g()
      }
    } else {
      composer.f()
    }
  } as (d0, g, Int) -> Unit
    
  /**
   * Shares guide_vpn_start with lambda$926994899 under a different key, so changing the resource
   * id here leaves that other value as it is.
   */
  private var `lambda$-148067172`: (d0, g, Int) -> Unit = b.b(
    -148067172, false
  ) { OutlinedButton: d0, composer: g, changed: Int ->
    h.d(composer, "C55@2810L40,55@2805L46:VpnSection.kt#958ehf")
    if (composer.i((changed and 0x11) != 16, 1 and changed)) {
      if (h.c()) {
        h.h(-148067172, changed, -1, "com.obbelia.softphone.ui.ComposableSingletons\$VpnSectionKt.lambda$-148067172.<anonymous> (VpnSection.kt:55)")
      }
      g0.b(
        androidx.compose.ui.res.b.a(R.string.guide_vpn_start, composer, 0), null, 0L, null, 0L, null, null, null, 0L,
        null, null, 0L, 0, false, 0, 0, null, null, composer, 0, 0, 262142
      )
      if (h.c()) {
        h.g()
      }
    } else {
      composer.f()
    }
  } as (d0, g, Int) -> Unit
    
  private var `lambda$-505907739`: (d0, g, Int) -> Unit = b.b(
    -505907739, false
  ) { Button: d0, composer: g, changed: Int ->
    h.d(composer, "C71@3431L39,71@3426L45:VpnSection.kt#958ehf")
    if (composer.i((changed and 0x11) != 16, 1 and changed)) {
      if (h.c()) {
        h.h(-505907739, changed, -1, "com.obbelia.softphone.ui.ComposableSingletons\$VpnSectionKt.lambda$-505907739.<anonymous> (VpnSection.kt:71)")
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

  /**
   * The getters come in a different order from the fields, but each returns exactly the field
   * whose number its name carries, with _ standing for a leading minus.
   */
  fun `getLambda$_148067172$app`(): (d0, g, Int) -> Unit {
    return `lambda$-148067172`
  }

  fun `getLambda$_335859759$app`(): (d0, g, Int) -> Unit {
    return `lambda$-335859759`
  }

  fun `getLambda$_505907739$app`(): (d0, g, Int) -> Unit {
    return `lambda$-505907739`
  }

  fun `getLambda$440562202$app`(): (d0, g, Int) -> Unit {
    return `lambda$440562202`
  }

  fun `getLambda$926994899$app`(): (d0, g, Int) -> Unit {
    return `lambda$926994899`
  }
    
}
