/*
 * Exercises stored state through Robolectric's application context: SettingsStore saving and
 * loading, the rules applied to raw preference values, the PhoneConfig a Settings yields, clearing
 * everything, and the call history and favorites. Several checks read back through newly built
 * store objects, so they see what reached storage rather than an in-memory copy.
 */
package com.obbelia.softphone.data

import android.content.Context
import com.obbelia.softphone.phone.DEFAULT_HIDE_CODE_SIP
import com.obbelia.softphone.phone.PhoneRoute
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class StoresTest {
    private val context: Context = RuntimeEnvironment.getApplication()

    @Test
    fun settingsRoundTripKeepsPasswordsApart() {
        val store = SettingsStore(context)
        val s = Settings(
            " fritz.box ", "anna", "boxpw", "pin", PhoneRoute.SIP, 12, "123", "sip.example.com", "u", "auth",
            "proxy", "sippw", false, "+0049", "0", true, acceptCalls = true, sipDisplayName = "Anna",
            hideNumber = true, hideCodeCapi = "*31#", hideCodeSip = "#31#",
        )
        store.save(s)
        // load returns the sanitized form, not the raw input: the host loses its spaces and
        // "+0049" becomes "49".
        assertEquals(s.sanitized(), store.load())
        assertEquals("fritz.box", store.load().boxHost)
        assertEquals("49", store.load().countryCode)
        // Reads the plain "settings" preference file directly; neither password may appear among
        // its values.
        val plain = context.getSharedPreferences("settings", Context.MODE_PRIVATE).all.values
        assertFalse(plain.contains("boxpw") || plain.contains("sippw"))
    }

    @Test
    fun storedSettingsRules() {
        val prefs = context.getSharedPreferences("settings", Context.MODE_PRIVATE)
        // Never saved: a home server stays unencrypted, others are secure.
        prefs.edit().putString("sip_server", "fritz.box").putString("hide_code_sip", "*#*31#").apply()
        val home = SettingsStore(context).load()
        assertFalse(home.sipSecure)
        // The stored "*#*31#" is not kept; load falls back to DEFAULT_HIDE_CODE_SIP.
        assertEquals(DEFAULT_HIDE_CODE_SIP, home.hideCodeSip)
        // The same preferences are edited further, so only sip_server and route change; an unknown
        // route name falls back to the default route instead of failing.
        prefs.edit().putString("sip_server", "sip.example.com").putString("route", "NONSENSE").apply()
        assertTrue(SettingsStore(context).load().sipSecure)
        assertEquals(Settings().route, SettingsStore(context).load().route)
    }

    @Test
    fun phoneConfigNeedsAWorkingRoute() {
        // A BOX route without a box host, or a SIP route without a password, gives no config at
        // all.
        assertNull(Settings(route = PhoneRoute.BOX).phoneConfig())
        assertNull(Settings(route = PhoneRoute.SIP, sipServer = "s", sipUser = "u").phoneConfig())
        // A box host of "Demo" forces the DEMO route even though SIP was chosen.
        assertEquals(PhoneRoute.DEMO, Settings(boxHost = "Demo", route = PhoneRoute.SIP).phoneConfig()?.route)
        val sip = Settings(route = PhoneRoute.SIP, sipServer = "s", sipUser = "u", sipPassword = "p", hideNumber = true)
            .phoneConfig()!!
        assertTrue(sip.sip!!.isGhost)
        // Hiding the number on the box uses a non-empty hideCodeCapi, here the default "*31#";
        // only an empty code switches to preferCapiToHide.
        val box = Settings(boxHost = "fritz.box", hideNumber = true).phoneConfig()!!
        assertFalse(box.preferCapiToHide)
        assertEquals("*31#", box.hideCode)
        assertTrue(Settings(boxHost = "fritz.box", hideNumber = true, hideCodeCapi = "").phoneConfig()!!.preferCapiToHide)
    }

    @Test
    fun clearAllForgetsHistoryAndFavorites() {
        val store = SettingsStore(context)
        store.save(Settings(boxHost = "demo", boxPassword = "pw", setupDone = true))
        CallHistory(context).add(HistoryEntry("A", "0301234567", false, true, 1L, 5L))
        Favorites(context).toggle("A", "0301234567", "49")
        // clearAll takes the context because it also empties CallHistory and Favorites.
        store.clearAll(context)
        assertEquals(Settings(), store.load())
        assertTrue(CallHistory(context).load().isEmpty())
        assertTrue(Favorites(context).load().isEmpty())
    }

    @Test
    fun historyNewestFirstAndFavoriteToggles() {
        val history = CallHistory(context)
        history.add(HistoryEntry("old", "1", true, false, 1L))
        history.add(HistoryEntry("new", "2", false, true, 2L, 3000L))
        assertEquals(listOf("new", "old"), history.load().map { it.name })
        val favorites = Favorites(context)
        // toggle returns true when it adds and false when it removes; toggling A again removes it,
        // leaving only B.
        assertTrue(favorites.toggle("A", "0301234567", "49"))
        assertTrue(favorites.toggle("B", "0401234567", "49"))
        assertFalse(favorites.toggle("A", "0301234567", "49"))
        assertEquals(listOf(Favorite("B", "0401234567")), favorites.load())
    }
}
