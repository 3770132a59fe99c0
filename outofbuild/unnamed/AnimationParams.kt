/*
 * Holds animation timing, x and y offsets, optional keyframe values and an easing, with equality
 * and hashing written by hand.
 */
package unnamed

class AnimationParams(
    val frameTime: Long,
    val startTime: Long,
    val offsetX: Long,
    val offsetY: Long,
    val endTime: Long,
    val values: FloatArray?,
    val easing: Interpolator
) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null || this::class != other::class) return false

        other as AnimationParams

        return frameTime == other.frameTime &&
                startTime == other.startTime &&
                endTime == other.endTime &&
                offsetX == other.offsetX &&
                offsetY == other.offsetY &&
                values == other.values &&
                easing == other.easing
    }

    /**
     * Mixes the fields in the same order as equals, using the usual 31 multiplier. The array adds
     * its content hash, and a null array adds 0.
     */
    override fun hashCode(): Int {
        var result = frameTime.hashCode()
        result = 31 * result + startTime.hashCode()
        result = 31 * result + endTime.hashCode()
        result = 31 * result + offsetX.hashCode()
        result = 31 * result + offsetY.hashCode()
        result = 31 * result + (values?.contentHashCode() ?: 0)
        result = 31 * result + easing.hashCode()
        return result
    }
}
