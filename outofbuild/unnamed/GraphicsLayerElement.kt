/*
 * Describes a graphics layer through a shape, brush, elevation, scale and layer offset, builds a
 * NodeCoordinator from them and pushes new values into one that already exists. update first
 * snapshots the coordinator's old settings, then overwrites them, then compares to decide whether
 * the layer must be recreated; refresh runs afterwards in every case. hashCode folds the same
 * values in a fixed order.
 */
package unnamed

import android.view.View
import androidx.compose.ui.unit.Dp

class GraphicsLayerElement(
    @JvmField val shape: Shape,
    @JvmField val brush: Brush,
    @JvmField val elevation: Float,
    @JvmField val scale: Float,
    @JvmField val layerOffset: LayerOffset,
) : ModifierNodeElement() {

    override fun equals(other: Any?): Boolean {
        return this === other
    }
    
    override fun create(): LayoutTarget {
        return NodeCoordinator(
            shape,
            brush,
            elevation,
            scale,
            layerOffset
        )
    }

    override fun update(node: LayoutTarget) {
        // The cast assumes the node came from create; any other LayoutTarget throws
        // ClassCastException.
        val coordinator = node as NodeCoordinator

        // These snapshots must be taken before the assignments below, since the comparison after
        // them needs the old values.
        val previousFactor = coordinator.factor
        val previousSize = coordinator.packedSize
        val previousElevation = coordinator.elevation
        val previousUseDefault = coordinator.useDefault
        val previousScale = coordinator.scale
        val previousEnabled = coordinator.enabled
        val previousOffset = coordinator.layerOffset
        val previousView: View? = coordinator.view
        val previousDensity = coordinator.density
        
        coordinator.shape = shape
        // Factor, default flag and enabled flag get the same fixed values on each update, so the
        // check below only differs for them if the coordinator held something else before.
        coordinator.factor = Float.NaN
        coordinator.useDefault = true
        // Two NaN halves packed into one long: an unspecified size
        coordinator.packedSize = 9205357640488583168L
        coordinator.elevation = elevation
        coordinator.scale = scale
        coordinator.enabled = true
        coordinator.brush = brush
        coordinator.layerOffset = layerOffset

        // View and density are read fresh from the node tree, so a change of view or density also
        // leads to recreate.
        val view = NodeViews.viewOf(coordinator)
        val density = NodeTree.layoutNodeOf(coordinator).density
        // The rebuild check runs only while a handle is set; without one, only refresh runs.
        if (coordinator.handle != null) {
            // Any single difference is enough to recreate, for example elevation going from 4f to
            // 8f.
            if ((!Float.NaN.isNaN() || !previousFactor.isNaN()) && Float.NaN != previousFactor && !layerOffset.isActive()
                || 9205357640488583168L != previousSize
                || Dp(elevation) != Dp(previousElevation)
                || Dp(scale) != Dp(previousScale)
                || true != previousUseDefault
                || true != previousEnabled
                || layerOffset != previousOffset
                || view != previousView
                || density != previousDensity
            ) {
                coordinator.recreate()
            }
        }
        coordinator.refresh()
    }

    override fun hashCode(): Int {
        // Starts from shape's hash times 961 (31 squared) and mixes each further value with
        // multiplier 31.
        var result = HashMix.mixLong(
            HashMix.mixBoolean(HashMix.mixFloat(Float.NaN, shape.hashCode() * 961, 31), 31, true),
            31,
            9205357640488583168L
        )
        result = HashMix.mixFloat(elevation, result, 31)
        result = HashMix.mixBoolean(HashMix.mixFloat(scale, result, 31), 31, true)
        result = (brush.hashCode() + result) * 31
        return layerOffset.hashCode() + result
    }
}
