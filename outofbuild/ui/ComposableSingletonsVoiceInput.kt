/*
 * Holds one (g, Int) value, built once by b.b and returned by its getter. Its body hands the mic
 * icon from AppIcons and the voice_input text to AppIcon_ww6aTOc, or calls composer.f when
 * composer.i returns false.
 */
package com.obbelia.softphone.ui

import androidx.compose.material3.r
import androidx.compose.runtime.g
import androidx.compose.runtime.h
import androidx.compose.runtime.internal.b

import com.obbelia.softphone.R
import com.obbelia.softphone.ui.theme.AppIcons

// Composable lambdas of VoiceInput, created once and reused across recompositions.
object `ComposableSingletons$VoiceInputKt` {
  private var `lambda$1677992013`: (g, Int) -> Unit = b.b(
    1677992013, false
  ) { composer: g, changed: Int ->
    h.d(composer, "C128@6815L36,128@6874L11,128@6793L110:VoiceInput.kt#958ehf")
    if (composer.i((changed and 3) != 2, 1 and changed)) {
      if (h.c()) {
        h.h(1677992013, changed, -1, "com.obbelia.softphone.ui.ComposableSingletons\$VoiceInputKt.lambda$1677992013.<anonymous> (VoiceInput.kt:128)")
      }
      // The fourth argument is read again from r.a.a(composer, r.b) on every run of the body
      // instead of being stored.
      ComponentsKt.AppIcon_ww6aTOc(
        AppIcons.INSTANCE.getMic(),
        androidx.compose.ui.res.b.a(R.string.voice_input, composer, 0), null, r.a.a(composer, r.b).h(), composer, 6, 4
      )
      if (h.c()) {
        h.g()
      }
    } else {
      composer.f()
    }
  } as (g, Int) -> Unit

  fun `getLambda$1677992013$app`(): (g, Int) -> Unit {
    return `lambda$1677992013`
  }
    
}
