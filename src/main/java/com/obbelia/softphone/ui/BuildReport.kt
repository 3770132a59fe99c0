/*
 * Runs as a suspend function of a CoroutineScope, which it does not use. The report is built on
 * the IO dispatcher with the application context, and the result is written to the report state
 * back in the caller's context.
 */
package com.obbelia.softphone.ui

import android.content.Context
import androidx.compose.runtime.MutableState
import com.obbelia.softphone.support.Diagnostics
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// Builds the diagnostics report off the main thread, publishes it and clears the busy flag.
internal class BuildReport(
    private val context: Context,
    private val report: MutableState<Diagnostics.Report?>,
    private val building: MutableState<Boolean>,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        report.value = withContext(Dispatchers.IO) {
            Diagnostics.build(context.applicationContext, context.applicationContext.diagnosticSettings())
        }
        // Cleared only after the report has been published, so a screen that watches both states
        // never sees building end with the old report.
        building.value = false
    }
}
