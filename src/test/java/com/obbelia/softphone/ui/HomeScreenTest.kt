/*
 * Exercises the home screen through a set-up MainActivity, with settings saved before the activity
 * is built. home() composes the activity's content in a 411×891 window. phone() runs a launch
 * script on a Device. box() runs local TR-064 and CAPI services around home(). Call tests read
 * PhoneManager's state, which outlives a test, so every placed call is hung up and dismissed.
 * Lists fill asynchronously, so checks wait up to five seconds for their text.
 */
package com.obbelia.softphone.ui

import android.Manifest
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.DesktopComposeUiTest
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.v2.runDesktopComposeUiTest
import com.obbelia.softphone.MainActivity
import com.obbelia.softphone.R
import com.obbelia.softphone.data.CallHistory
import com.obbelia.softphone.data.Favorites
import com.obbelia.softphone.data.HistoryEntry
import com.obbelia.softphone.data.Settings
import com.obbelia.softphone.data.SettingsStore
import com.obbelia.softphone.fritzbox.Tr064Client
import com.obbelia.softphone.phone.PhoneManager
import com.obbelia.softphone.phone.PhoneRoute
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standin.device.Device
import standin.fritzbox.CapiService
import standin.fritzbox.Tr064Service
import java.nio.file.Path

/** The home screen through MainActivity, with the demo box and with the box stand-in. */
@OptIn(ExperimentalTestApi::class)
@RunWith(RobolectricTestRunner::class)
class HomeScreenTest {
    /**
     * This one application is shared by SettingsStore, CallHistory and Favorites, so data written
     * here is what the activity reads.
     */
    private val app = RuntimeEnvironment.getApplication()

    /**
     * By default this is the demo box with setup done. The intent, when given, becomes the
     * activity's launching intent.
     */
    private fun home(intent: Intent? = null, settings: Settings = Settings(boxHost = "demo", setupDone = true), test: DesktopComposeUiTest.() -> Unit) {
        SettingsStore(app).save(settings)
        val controller = if (intent == null) Robolectric.buildActivity(MainActivity::class.java)
        else Robolectric.buildActivity(MainActivity::class.java, intent)
        // setup() runs the activity's creation, which must have stored composeContent.
        // checkNotNull fails the test at once if it did not.
        val content = checkNotNull(controller.setup().get().composeContent)
        runDesktopComposeUiTest(411, 891) {
            setContent { content() }
            test()
        }
    }

    private fun DesktopComposeUiTest.openTab(title: Int) = onNodeWithContentDescription(app.getString(title)).performClick()

    /**
     * Polls until at least one node shows the text, and fails after 5 s.
     */
    private fun DesktopComposeUiTest.waitFor(text: String) =
        waitUntil(timeoutMillis = 5_000) { onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

    @Test
    fun listsShowEntries() {
        // The entry is added before the activity is built. Waiting for it shows that the history
        // has loaded.
        CallHistory(app).add(HistoryEntry("Eigene Nummer", "0301234567", false, true, 1))
        home {
            waitFor("Eigene Nummer")
            openTab(R.string.home_tab_calls)
            onNodeWithText("Max Mustermann").assertExists()
            openTab(R.string.home_tab_phonebook)
            onAllNodesWithText("Praxis Beispiel")[0].assertExists()
        }
        // The chosen list is kept.
        assertEquals("PHONEBOOK", SettingsStore.homeTab(app))
    }

    @Test
    fun typingDigitsShowsSuggestion() = home {
        // Typing digits brings up the suggestions header and a phonebook entry with a matching
        // number.
        onNodeWithText(app.getString(R.string.home_number)).performTextInput("1234560")
        waitFor("Praxis Beispiel")
        onNodeWithText(app.getString(R.string.home_suggestions)).assertExists()
    }

    @Test
    fun starMakesFavourite() = home {
        openTab(R.string.home_tab_phonebook)
        // Index 2 is the third add star in the phonebook list. Its entry's number is expected to
        // be the only stored favourite.
        onAllNodesWithContentDescription(app.getString(R.string.home_fav_add))[2].performClick()
        // Favourites are saved asynchronously, so the store is polled until it has an entry.
        waitUntil(timeoutMillis = 5_000) { Favorites(app).load().isNotEmpty() }
        assertEquals("04711234569", Favorites(app).load().single().number)
        openTab(R.string.home_tab_favorites)
        onNodeWithText("Max Mustermann").assertExists()
        onNodeWithContentDescription(app.getString(R.string.home_fav_remove)).assertExists()
    }

    /** The phone's screen from the start, with the demo box set up unless [settings] say otherwise. */
    private fun phone(steps: String, settings: Settings = Settings(boxHost = "demo", setupDone = true)) {
        SettingsStore(app).save(settings)
        // The script always begins with launch. The steps follow on their own lines, with common
        // indentation trimmed.
        Device().run("launch\n" + steps.trimIndent())
    }

    @Test
    fun pasteKeepsTheDialableCharacters() = phone("clip 030 / 123-45\ntap Paste\nexpect Number: 03012345")

    /** On the SIP route a pasted address is typed with the keyboard, so the dial pad makes way. */
    @Test
    fun pastedSipAddressHidesDialPad() =
        phone("clip sip:bob@example.org\ntap Paste\nexpect Number: bob@example.org\nexpectnot 5", Settings(route = PhoneRoute.SIP, setupDone = true))

    @Test
    fun deviceContactsShowOnceAllowed() = phone("contact Maria Lenz 0897654321 mobile\ntap Contacts\ngrant\nexpect Maria Lenz")

    /** The microphone is asked for first; listening starts once it is granted. */
    @Test
    fun spokenNumberReachesFieldAsDigits() = phone("tap Voice input\ngrant\nsay zero one seven one\nexpect Number: 0171")

    @Test
    fun telIntentFillsField() = home(Intent(Intent.ACTION_VIEW, Uri.parse("tel:0301234567"))) {
        // A tel: URI in the launching intent puts its number into the field.
        waitFor("0301234567")
    }

    @Test
    fun entryAndCallButtonPlaceCalls() {
        // Microphone access is granted to the application before the activity is built and before
        // any call is placed.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        home {
            openTab(R.string.home_tab_calls)
            onNodeWithText("Max Mustermann").performClick()
            endCall("Max Mustermann")
            onNodeWithText(app.getString(R.string.home_number)).performTextInput("04711234560")
            onNodeWithContentDescription(app.getString(R.string.home_call)).performClick()
            endCall("Praxis Beispiel")
        }
    }

    /** The call placed shows [name] on [route]; it is hung up and dismissed so no call leaks into the next test. */
    private fun DesktopComposeUiTest.endCall(name: String, route: PhoneRoute = PhoneRoute.DEMO) {
        // Waits for a call in PhoneManager's shared state and keeps a snapshot of it, so route and
        // name can be compared after dismiss.
        waitUntil(timeoutMillis = 5_000) { PhoneManager.state.value != null }
        val call = PhoneManager.state.value!!
        // The history size is taken before hang-up, so the wait below can see when the ended call
        // has been logged. dismiss follows only after that.
        val calls = CallHistory(app).load().size
        PhoneManager.hangup()
        waitUntil(timeoutMillis = 5_000) { CallHistory(app).load().size > calls }
        PhoneManager.dismiss()
        assertEquals(route to name, call.route to call.name)
    }

    /** The stand-in's TR-064 and CAPI on the box's own ports; the app reaches them as "localhost". */
    private fun box(pin: String = "", test: DesktopComposeUiTest.() -> Unit) {
        // The call list comes from calls.xml and the phone books from two XML files, one private
        // and one work. The services' user and password match the Settings given to home. pin goes
        // in as the fourth settings argument.
        val books = listOf(Path.of("stubs/fritzbox/phonebook-private.xml"), Path.of("stubs/fritzbox/phonebook-work.xml"))
        // TLS_PORT is the port Tr064Client uses, so the app reaches this service as "localhost".
        // use closes the CAPI service and then TR-064 when the test ends, even if it fails.
        Tr064Service(Tr064Client.TLS_PORT, "admin", "geheim", Path.of("stubs/fritzbox/calls.xml"), books).use {
            CapiService(5031).use {
                home(settings = Settings("localhost", "admin", "geheim", pin, setupDone = true), test = test)
            }
        }
    }

    @Test
    fun boxListsFilterAndCall() = box {
        openTab(R.string.home_tab_calls)
        waitFor("Petra Probe")
        // The pin starts empty, and a non-empty boxCertPin must appear in the stored settings
        // after the box is contacted.
        waitUntil(timeoutMillis = 5_000) { SettingsStore(app).load().boxCertPin.isNotEmpty() }
        openTab(R.string.home_tab_phonebook)
        waitFor("Hans Beispiel")
        // Hiding the "Arbeit" book removes its entries from the list and stores it in
        // hiddenPhonebooks.
        onNodeWithContentDescription(app.getString(R.string.phonebooks_title)).performClick()
        onNodeWithText("Arbeit").performClick()
        onNodeWithText(app.getString(R.string.dismiss)).performClick()
        onNodeWithText("Hans Beispiel").assertDoesNotExist()
        assertEquals(setOf("Arbeit"), SettingsStore.hiddenPhonebooks(app))
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        onNodeWithText("Petra Probe").performClick()
        // A call from the box's list is expected on the BOX route, not DEMO.
        endCall("Petra Probe", PhoneRoute.BOX)
    }

    @Test
    fun changedCertificateIsShown() = box(pin = "00:11") {
        openTab(R.string.home_tab_calls)
        waitFor(app.getString(R.string.box_cert_changed))
    }
}
