/*
 * Decides which permission prompts to show at startup and shows them together in a single request.
 * It reads the current Settings state and does nothing before setup is finished or in demo mode. A
 * runtime group (notifications where the system has them as a prompt, plus the microphone) is
 * built only when calls are accepted. A separate local-network entry is added when it is missing.
 * For each non-empty group, the matching "asked" flag in SettingsStore is set before the launch,
 * and later invocations check those flags to skip that group.
 */
package com.obbelia.softphone

import android.Manifest
import android.content.pm.PackageManager
import android.os.Build
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.runtime.State
import com.obbelia.softphone.data.Settings
import com.obbelia.softphone.data.SettingsStore
import com.obbelia.softphone.phone.LocalNetworkAccess
import kotlinx.coroutines.CoroutineScope

/**
 * Startup prompts: runtime permissions only after setup and never in demo mode.
 * Notification and microphone permissions are only asked for when calls are accepted.
 */
class StartupPermissions(
    private val store: SettingsStore,
    private val activity: MainActivity,
    private val startPermissions: ManagedActivityResultLauncher<Array<String>, Map<String, Boolean>>,
    private val settingsState: State<Settings>,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // Reads settingsState.value at call time, so the latest saved settings decide.
        if (!settingsState.value.setupDone || settingsState.value.isDemo) return
        val runtime =
            if (!settingsState.value.acceptCalls || store.permissionsAsked()) {
                emptyList()
            } else {
                buildList {
                    // POST_NOTIFICATIONS is a runtime permission only from API 33 (TIRAMISU);
                    // older systems get just the microphone entry.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        add(Manifest.permission.POST_NOTIFICATIONS)
                    }
                    add(Manifest.permission.RECORD_AUDIO)
                }.filter {
                    activity.checkSelfPermission(it) != PackageManager.PERMISSION_GRANTED
                }
            }
        val local =
            if (LocalNetworkAccess.missing(activity) && !store.localNetworkAsked()) {
                listOf("android.permission.ACCESS_LOCAL_NETWORK")
            } else {
                emptyList()
            }
        // A flag is set only when its group actually goes out, so if everything was already
        // granted, the check runs again on the next start.
        if (runtime.isNotEmpty()) store.setPermissionsAsked()
        if (local.isNotEmpty()) store.setLocalNetworkAsked()
        if (runtime.isNotEmpty() || local.isNotEmpty()) {
            // Both lists go out in one launch, so the launcher's result map covers all of them.
            startPermissions.launch((runtime + local).toTypedArray())
        }
    }
}
