/*
 * Reports a CAPI failure as an IOException that carries the numeric info code, and turns that code
 * into a localized message.
 */
package com.obbelia.softphone.capi

import android.content.Context
import com.obbelia.softphone.R
import java.io.IOException

/**
 * A CAPI error, carrying the CAPI info code.
 */
class CapiException(
    message: String,
    val info: Int = 0,
    cause: Throwable? = null,
) : IOException(message, cause) {

    /** Human-readable message. */
    fun localized(context: Context): String = when (info) {
        // Info 0, the default, maps to the no-box text. Other codes show as four hex digits, for
        // example 0x2001.
        0x100B, 0 -> context.getString(R.string.phone_end_no_box)
        else -> context.getString(R.string.capi_error, String.format("0x%04X", info))
    }
}
