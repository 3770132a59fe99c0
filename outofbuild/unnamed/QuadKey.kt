/*
 * Key made of four nullable KeyPart slots that are compared and hashed slot by slot, so two keys
 * with equal parts in the same order count as the same map key.
 */
package unnamed

class QuadKey(
    @JvmField val first: KeyPart?,
    @JvmField val second: KeyPart?,
    @JvmField val third: KeyPart?,
    @JvmField val fourth: KeyPart?,
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other != null && other is QuadKey) {
            if (first != other.first) {
                return false
            }
            if (second != other.second) {
                return false
            }
            if (third != other.third) {
                return false
            }
            if (fourth != other.fourth) {
                return false
            }
            return true
        }
        return false
    }

    override fun hashCode(): Int {
        val first = this.first
        // Each step adds the slot's hash, with null as 0, and multiplies by 31. Parts hashing 1,
        // 2, 3 and 4 give ((31 + 2) * 31 + 3) * 31 + 4 = 31810, so swapping two slots usually
        // changes the result.
        val h1 = (first?.hashCode() ?: 0) * 31
        val second = this.second
        val h2 = (h1 + (second?.hashCode() ?: 0)) * 31
        val third = this.third
        val h3 = (h2 + (third?.hashCode() ?: 0)) * 31
        val fourth = this.fourth
        return h3 + (fourth?.hashCode() ?: 0)
    }
}
