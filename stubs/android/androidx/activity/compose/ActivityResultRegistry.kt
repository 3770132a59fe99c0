// Stand-in for the androidx library (only Google's repository serves it), not part of the app: called members only.
@file:JvmName("StandinActivityResultRegistry")

package androidx.activity.compose

import androidx.activity.ComponentActivity
import androidx.activity.result.contract.ActivityResultContract
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.State
import androidx.compose.ui.platform.LocalContext

/** Stand-in for androidx.activity.compose.ManagedActivityResultLauncher. */
class ManagedActivityResultLauncher<I, O> internal constructor(
    private val activity: ComponentActivity,
    private val contract: ActivityResultContract<I, O>,
    private val onResult: State<(O) -> Unit>,
) {
    fun launch(input: I) {
        activity.requestPermissionsFor(contract, contract.permissions(input)) { onResult.value(it) }
    }
}

/** Stand-in for androidx.activity.compose.rememberLauncherForActivityResult (permission contracts). */
@Composable
fun <I, O> rememberLauncherForActivityResult(
    contract: ActivityResultContract<I, O>,
    onResult: (O) -> Unit,
): ManagedActivityResultLauncher<I, O> {
    val activity = LocalContext.current as ComponentActivity
    val latest = rememberUpdatedState(onResult)
    return remember(contract) { ManagedActivityResultLauncher(activity, contract, latest) }
}
