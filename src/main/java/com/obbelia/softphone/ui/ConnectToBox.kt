/*
 * Tests the entered box host, user and password with a single TR-064 call-list request. On success
 * it passes the initial settings, the entered fields and any PIN the client learned to finish; any
 * exception becomes the error text instead. The scope argument is unused.
 */
package com.obbelia.softphone.ui

import android.content.Context
import androidx.compose.runtime.MutableState
import com.obbelia.softphone.data.Settings
import com.obbelia.softphone.data.errorText
import com.obbelia.softphone.fritzbox.FritzCredentials
import com.obbelia.softphone.fritzbox.Tr064Client
import kotlinx.coroutines.CoroutineScope

internal class ConnectToBox(
    private val context: Context,
    private val host: MutableState<String>,
    private val user: MutableState<String>,
    private val password: MutableState<String>,
    private val onDone: (Settings, Boolean) -> Unit,
    private val initial: Settings,
    private val error: MutableState<String>,
    private val testing: MutableState<Boolean>,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        try {
            val client = Tr064Client(
                FritzCredentials(host.value, user.value, password.value),
                null,
            )
            // A successful request proves the credentials; the list itself is unused.
            callListOf(client)
            // With no learned PIN, finish receives an empty string.
            finish(onDone, initial, host, user, password, client.learnedPin ?: "")
        } catch (e: Exception) {
            error.value = context.errorText(e)
        } finally {
            // Runs after success and after failure alike, so the testing indicator always ends.
            testing.value = false
        }
    }
}
