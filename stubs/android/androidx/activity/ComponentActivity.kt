// Stand-in for the androidx library (only Google's repository serves it), not part of the app: called members only.
package androidx.activity

import android.app.Activity
import android.content.pm.PackageManager
import androidx.activity.result.contract.ActivityResultContract
import androidx.compose.runtime.Composable

/**
 * Stand-in for androidx.activity.ComponentActivity (an AAR on Google's repository only).
 * It keeps the content given to setContent so that a host can compose it headlessly, hands the
 * back key to the innermost enabled BackHandler and routes permission results to the launcher
 * that asked.
 */
open class ComponentActivity : Activity() {
    var composeContent: (@Composable () -> Unit)? = null
        internal set

    /** Enabled back callbacks, innermost last. */
    internal val backCallbacks = mutableListOf<BackCallback>()

    private val pending = mutableMapOf<Int, (Array<String>, IntArray) -> Unit>()
    private var nextRequest = 1

    internal class BackCallback(var enabled: Boolean, var onBack: () -> Unit)

    @Suppress("OVERRIDE_DEPRECATION")
    override fun onBackPressed() {
        val callback = backCallbacks.lastOrNull { it.enabled }
        if (callback != null) callback.onBack() else finish()
    }

    /** Asks for [permissions]; [onResult] gets Android's answer in onRequestPermissionsResult. */
    internal fun <O> requestPermissionsFor(
        contract: ActivityResultContract<*, O>,
        permissions: Array<String>,
        onResult: (O) -> Unit,
    ) {
        val code = nextRequest++
        pending[code] = { names, grants -> onResult(contract.parseResult(names, grants)) }
        requestPermissions(permissions, code)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        pending.remove(requestCode)?.invoke(permissions, grantResults)
    }

    internal companion object {
        fun granted(grants: IntArray, i: Int) = grants.getOrNull(i) == PackageManager.PERMISSION_GRANTED
    }
}
