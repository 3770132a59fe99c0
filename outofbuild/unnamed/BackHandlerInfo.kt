/*
 * Data record pairing an owner object with a composite key.
 */
package unnamed

data class BackHandlerInfo(
    val `owner`: Any,
    val compositeKey: Long,
) : BaseInfo()
