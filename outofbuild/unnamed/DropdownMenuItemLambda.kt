/*
 * Content lambda for one menu item that takes a Composer and an Int of change bits. When
 * composer.i, given whether the low two bits differ from 2, returns true, it builds a modifier
 * from MenuSizes.iconMinWidth, a measure policy, the composite key hash, the current locals and
 * the materialized modifier. It writes these into a node through the updater and then runs content
 * inside it. Otherwise it calls composer.f() and emits nothing.
 */
package unnamed

import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier

// Emits a box layout node around the item content.
class DropdownMenuItemLambda(
    @JvmField val content: Function2<Any?, Any?, Any?>,
) : Function2<Any?, Any?, Any?> {
    override fun invoke(p1: Any?, p2: Any?): Any? {
        val composer = p1 as Composer
        val changed = (p2 as Number).toInt()
        // For changed = 2 or 6, the low two bits are 2, so the first argument is false and the low
        // bit is 0; for changed = 3 both parts are true or 1.
        if (composer.i((changed and 3) != 2, changed and 1)) {
            if (androidx.compose.runtime.h.c()) {
                androidx.compose.runtime.h.h(
                    -782441013, changed, -1,
                    "androidx.compose.material3.DropdownMenuItemContent.<anonymous>.<anonymous>.<anonymous> (Menu.kt:484)",
                )
            }
            val modifier = androidx.compose.foundation.layout.g0.a(
                Modifier, MenuSizes.iconMinWidth, androidx.compose.ui.unit.c.h,
            )
            val measurePolicy = androidx.compose.foundation.layout.n.c(androidx.compose.ui.b.a.h(), false)
            val keyHash = androidx.compose.runtime.e.a(composer)
            val locals = composer.u()
            val materialized = androidx.compose.ui.g.c(composer, modifier)
            val node = androidx.compose.ui.node.g.c
            val factory = node.b()
            if (composer.P() == null) {
                androidx.compose.runtime.e.c()
            }
            composer.F()
            if (composer.s()) {
                // Depending on composer.s(), the factory is passed to composer.T, or else
                // composer.x() is called.
                composer.T(factory)
            } else {
                composer.x()
            }
            val updater = androidx.compose.runtime.f0.a(composer)
            val setKeyHash = NodeUpdates.setPolicyAndLocals(node, updater, measurePolicy, updater, locals)
            // The key hash is written only when updater.s() is true or the stored value differs,
            // for example stored 5 against keyHash 7.
            if (updater.s() || updater.j() != keyHash) {
                NodeUpdates.setKeyHash(keyHash, updater, keyHash, setKeyHash)
            }
            androidx.compose.runtime.f0.d(updater, materialized, node.e())
            // Content gets the same composer and 0 as its change bits, so it is not told that
            // anything changed.
            content.invoke(composer, 0)
            composer.M()
            if (androidx.compose.runtime.h.c()) {
                androidx.compose.runtime.h.g()
            }
        } else {
            composer.f()
        }
        return Unit
    }
}
