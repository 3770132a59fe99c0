package unnamed

class BitMaskCollector(
    private val source: BitSetSource,
) {
    suspend fun run(collector: ValueCollector) {
        val upperMask = source.upperMask
        val base = source.base
        val lowerMask = source.lowerMask
        val words = source.extraValues
        if (words != null) {
            // Extra values are emitted first, then lower-mask bits ascending, then upper-mask
            // bits.
            for (word in words) {
                collector.emit(word)
            }
        }
        // Each set bit of the lower mask stands for base + bit, of the upper mask for base + 64 + bit.
        if (lowerMask != 0L) {
            // With base 10 and lowerMask 0b101, this emits 10 and 12.
            for (bit in 0 until 64) {
                if (((1L shl bit) and lowerMask) != 0L) {
                    collector.emit(bit + base)
                }
            }
        }
        if (upperMask == 0L) {
            return
        }
        for (bit in 0 until 64) {
            if (((1L shl bit) and upperMask) != 0L) {
                collector.emit(bit + base + 64L)
            }
        }
    }
}
