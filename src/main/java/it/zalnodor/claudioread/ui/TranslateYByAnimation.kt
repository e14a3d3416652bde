/*
 * Graphics-layer block that offsets content vertically by distance scaled by how far the
 * animatable is from 1.
 */
package it.zalnodor.claudioread.ui

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.ui.graphics.GraphicsLayerScope

internal class TranslateYByAnimation(
    private val animatable: Animatable<Float, AnimationVector1D>,
    private val distance: Float,
) : (GraphicsLayerScope) -> Unit {
    override fun invoke(scope: GraphicsLayerScope) {
        // Example: distance 100 at value 0.25 gives 75, and at value 1 it gives 0.
        scope.translationY = distance * (1f - animatable.value)
    }
}
