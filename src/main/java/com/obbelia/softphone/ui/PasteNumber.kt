package com.obbelia.softphone.ui

import androidx.compose.ui.platform.Clipboard
import androidx.compose.ui.platform.clipData
import com.obbelia.softphone.phone.SipAddress
import kotlinx.coroutines.CoroutineScope

/** Paste a number (or SIP address) from the clipboard into the dialled field. */
internal class PasteNumber(
    private val clipboard: Clipboard,
    private val onTyped: (String) -> Unit,
    private val onAddress: (() -> Unit)?,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val raw = clipboard.getClipEntry()?.clipData?.let { cd ->
            if (cd.itemCount > 0) cd.getItemAt(0)?.text?.toString() else null
        }
        // A SIP address is only taken when an address handler is present;
        // otherwise only the dialable characters are kept.
        val address = raw?.let { SipAddress.parse(it) }
            ?.takeIf { onAddress != null && SipAddress.looksLike(it) }
        val digits = (raw ?: "").filter { it.isDigit() || it in "+*#" }.take(40)
        if (address != null) {
            onTyped(address.take(120))
            onAddress?.invoke()
        } else if (digits.any { it.isDigit() }) onTyped(digits)
    }
}
