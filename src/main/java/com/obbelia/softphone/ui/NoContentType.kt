/*
 * Returns null for any item, giving every list row one content type.
 */
package com.obbelia.softphone.ui

object NoContentType : Function1<Any?, Nothing?> {
    override fun invoke(item: Any?): Nothing? {
        return null
    }
}
