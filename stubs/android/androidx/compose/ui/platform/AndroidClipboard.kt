// Stand-in for the androidx library (only Google's repository serves it), not part of the app: called members only.
@file:JvmName("StandinAndroidClipboard")

package androidx.compose.ui.platform

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import androidx.compose.ui.ExperimentalComposeUiApi

@OptIn(ExperimentalComposeUiApi::class)
/** Stand-in for Android's ClipEntry.clipData: the desktop ClipEntry carries Android's ClipData. */
val ClipEntry.clipData: ClipData?
    get() = nativeClipEntry as? ClipData

/** Stand-in for the Android Compose clipboard: Android's ClipboardManager behind Compose's Clipboard. */
@OptIn(ExperimentalComposeUiApi::class)
internal class AndroidClipboard(context: Context) : Clipboard {
    private val manager = context.getSystemService(ClipboardManager::class.java)

    override suspend fun getClipEntry(): ClipEntry? = manager.primaryClip?.let { ClipEntry(it) }

    override suspend fun setClipEntry(clipEntry: ClipEntry?) {
        val data = clipEntry?.clipData
        if (data != null) manager.setPrimaryClip(data) else manager.clearPrimaryClip()
    }
}
