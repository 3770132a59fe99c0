package com.obbelia.softphone.ui

import android.content.Context
import androidx.compose.runtime.MutableState
import com.obbelia.softphone.data.Settings
import com.obbelia.softphone.data.errorText
import com.obbelia.softphone.fritzbox.FritzCredentials
import com.obbelia.softphone.fritzbox.Tr064Client
import kotlinx.coroutines.CoroutineScope

internal class SetupScreenSetupScreenClosure2x2x1x1(
    private val context: Context,
    private val hostDelegate: MutableState<String>,
    private val userDelegate: MutableState<String>,
    private val passwordDelegate: MutableState<String>,
    private val onDone: (Settings, Boolean) -> Unit,
    private val initial: Settings,
    private val errorDelegate: MutableState<String>,
    private val testingDelegate: MutableState<Boolean>,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        try {
            val client = Tr064Client(
                FritzCredentials(hostDelegate.value, userDelegate.value, passwordDelegate.value),
                null,
            )
            // A successful request proves the credentials; the list itself is unused.
            callListOf(client)
            finish(onDone, initial, hostDelegate, userDelegate, passwordDelegate, client.learnedPin ?: "")
        } catch (e: Exception) {
            errorDelegate.value = context.errorText(e)
        } finally {
            testingDelegate.value = false
        }
    }
}
