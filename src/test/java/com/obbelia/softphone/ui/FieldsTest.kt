package com.obbelia.softphone.ui

import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.content.pm.ServiceInfo
import android.os.Bundle
import android.os.Looper
import android.speech.RecognitionService
import android.speech.SpeechRecognizer
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.assert
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.v2.runDesktopComposeUiTest
import com.obbelia.softphone.MainActivity
import com.obbelia.softphone.R
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSpeechRecognizer

/** The fields of the first-run screen and the settings page (English device). */
@OptIn(ExperimentalTestApi::class)
@RunWith(RobolectricTestRunner::class)
class FieldsTest {
    private val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    @Test
    fun spokenNumberReachesFieldAsDigits() {
        val service = ResolveInfo().apply { serviceInfo = ServiceInfo().apply { packageName = "speech"; name = "speech.Service" } }
        shadowOf(activity.packageManager).addResolveInfoForIntent(Intent(RecognitionService.SERVICE_INTERFACE), service)
        runDesktopComposeUiTest(411, 891) {
            setContent { activity.composeContent!!() }
            onNodeWithText(activity.getString(R.string.setup_sip_only)).performClick()
            onNode(hasContentDescription("Voice input") and hasAnyAncestor(hasText("Dial prefix"))).performScrollTo().performClick()
            // The microphone is asked for first; listening starts once it is granted.
            val request = shadowOf(activity).lastRequestedPermission
            activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
            shadowOf(Looper.getMainLooper()).idle()
            val recognizer = ShadowSpeechRecognizer.getLatestSpeechRecognizer()
            shadowOf(recognizer).triggerOnResults(Bundle().apply {
                putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, arrayListOf("zero one seven one"))
            })
            onNode(hasSetTextAction() and hasText("Dial prefix")).assert(hasText("0171"))
        }
    }

    @Test
    fun helpOpensAndOkCloses() = runDesktopComposeUiTest(411, 891) {
        setContent { activity.composeContent!!() }
        val help = activity.getString(R.string.help_box_host)
        onAllNodesWithText("?").onFirst().performClick()
        onNodeWithText(help).assertExists()
        onNodeWithText("OK").performClick()
        onNodeWithText(help).assertDoesNotExist()
    }

    @Test
    fun passwordHidesAndShows() = runDesktopComposeUiTest(411, 891) {
        setContent { activity.composeContent!!() }
        val field = onNode(hasSetTextAction() and hasText("Password"))
        val hidden = hasText("••••••")
        field.performTextInput("geheim")
        field.assert(hidden)
        onNodeWithContentDescription("Show password").performClick()
        field.assert(!hidden)
        onNodeWithContentDescription("Hide password").performClick()
        field.assert(hidden)
    }
}
