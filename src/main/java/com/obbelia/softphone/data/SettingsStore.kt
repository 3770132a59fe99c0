/*
 * Persists the app's settings in a private SharedPreferences file named "settings", while the box
 * and SIP passwords go through SecretStore instead. load rebuilds a Settings object key by key,
 * falling back to the matching field of a default Settings; save writes a sanitized copy back.
 * Both writes use apply(), which updates the in-memory values at once and writes to disk in the
 * background. The companion helpers open the same file by name, so they need no instance. clearAll
 * wipes the preferences, the secrets, the call history and the favorites together.
 */
package com.obbelia.softphone.data

import android.content.Context
import android.content.SharedPreferences

import com.obbelia.softphone.phone.PhoneRoute
import com.obbelia.softphone.phone.SipSecurity

class SettingsStore(context: Context) {

    // SharedPreferences für alles außer den Passwörtern, die liegen im SecretStore
    private val prefs = context.applicationContext
        .getSharedPreferences("settings", Context.MODE_PRIVATE)
    private val secrets = SecretStore(context)

    fun load(): Settings {
        // A fresh Settings gives the fallback for every key that was never written, so a first
        // start yields a Settings made entirely of defaults, apart from sipSecure and the
        // passwords, which come from their own sources.
        val defaults = Settings()
        return Settings(
            boxHost = prefs.getString("box_host", defaults.boxHost)!!,
            boxUser = prefs.getString("box_user", defaults.boxUser)!!,
            boxPassword = secrets.load("box_password"),
            boxCertPin = prefs.getString("box_cert_pin", defaults.boxCertPin)!!,
            route = runCatching {
                // If the stored name matches no PhoneRoute constant, valueOf throws; runCatching
                // turns that into the default route instead of a crash.
                PhoneRoute.valueOf(prefs.getString("route", defaults.route.name)!!)
            }.getOrDefault(defaults.route),
            controller = prefs.getInt("controller", defaults.controller),
            callingNumber = prefs.getString("calling", defaults.callingNumber)!!,
            sipServer = prefs.getString("sip_server", defaults.sipServer)!!,
            sipUser = prefs.getString("sip_user", defaults.sipUser)!!,
            sipAuthUser = prefs.getString("sip_auth_user", defaults.sipAuthUser)!!,
            sipProxy = prefs.getString("sip_proxy", defaults.sipProxy)!!,
            sipPassword = secrets.load("sip_password"),
            sipSecure = if (prefs.contains("sip_secure")) {
                // Once save has run, the stored flag is used as it stands; the true fallback
                // applies only if the key vanishes between contains and getBoolean.
                prefs.getBoolean("sip_secure", true)
            } else {
                // Noch nie gespeichert: nur Heimserver-Konten bleiben unverschlüsselt
                val addr = prefs.getString("sip_proxy", "").orEmpty()
                    .ifBlank { prefs.getString("sip_server", "").orEmpty() }
                !SipSecurity.isHomeServer(addr)
            },
            countryCode = prefs.getString("country", defaults.countryCode)!!,
            dialPrefix = prefs.getString("dial_prefix", defaults.dialPrefix)!!,
            setupDone = prefs.getBoolean("setup_done", defaults.setupDone),
            acceptCalls = prefs.getBoolean("accept_calls", defaults.acceptCalls),
            sipDisplayName = prefs.getString("sip_name", defaults.sipDisplayName)!!,
            hideNumber = prefs.getBoolean("hide_number", defaults.hideNumber),
            hideCodeCapi = prefs.getString("hide_code_capi", defaults.hideCodeCapi)!!,
            // Ein gespeichertes "*#*31#" wird bei SIP durch den Standardcode ersetzt
            hideCodeSip = prefs.getString("hide_code_sip", defaults.hideCodeSip)!!
                .let { if (it == "*#*31#") defaults.hideCodeSip else it }
        )
    }

    fun save(settings: Settings) {
        // What gets stored is the result of sanitized(), so a later load can return values that
        // differ from the object passed in.
        val s = settings.sanitized()
        // All plain keys go into one editor batch, and the old "hide_code" key is removed in the
        // same batch, so only the split CAPI and SIP codes remain.
        prefs.edit()
            .putString("box_host", s.boxHost)
            .putString("box_user", s.boxUser)
            .putString("route", s.route.name)
            .putInt("controller", s.controller)
            .putString("calling", s.callingNumber)
            .putString("sip_server", s.sipServer)
            .putString("sip_user", s.sipUser)
            .putString("sip_auth_user", s.sipAuthUser)
            .putString("sip_proxy", s.sipProxy)
            .putString("country", s.countryCode)
            .putString("dial_prefix", s.dialPrefix)
            .putBoolean("setup_done", s.setupDone)
            .putBoolean("accept_calls", s.acceptCalls)
            .putString("box_cert_pin", s.boxCertPin)
            .putBoolean("sip_secure", s.sipSecure)
            .putString("sip_name", s.sipDisplayName)
            .putBoolean("hide_number", s.hideNumber)
            .putString("hide_code_capi", s.hideCodeCapi)
            .putString("hide_code_sip", s.hideCodeSip)
            .remove("hide_code")
            .apply()
        // The passwords are saved after the preference batch and through a separate store, so the
        // two stores are not updated as one unit.
        secrets.save("box_password", s.boxPassword)
        secrets.save("sip_password", s.sipPassword)
    }

    // Merkt sich, ob schon nach den Berechtigungen gefragt wurde
    fun permissionsAsked() = prefs.getBoolean("incoming_permissions_asked", false)
    /**
     * In this class the flag is only ever set to true; only clearAll resets it.
     */
    fun setPermissionsAsked() =
        prefs.edit().putBoolean("incoming_permissions_asked", true).apply()

    // Dasselbe für das lokale Netzwerk
    fun localNetworkAsked() = prefs.getBoolean("local_network_asked", false)
    fun setLocalNetworkAsked() =
        prefs.edit().putBoolean("local_network_asked", true).apply()

    // Alles vergessen, inklusive Anrufliste und Favoriten
    fun clearAll(context: Context) {
        // clear() empties the whole "settings" file, so the companion's home tab, hidden
        // phonebooks and country are lost too.
        prefs.edit().clear().apply()
        secrets.clear()
        CallHistory(context).clear()
        Favorites(context).clear()
    }

    companion object {
        // Zuletzt ausgewählter Hauptreiter
        fun homeTab(context: Context): String? =
            context.applicationContext.getSharedPreferences("settings", Context.MODE_PRIVATE)
                .getString("home_tab", null)

        fun setHomeTab(context: Context, name: String) {
            context.applicationContext.getSharedPreferences("settings", Context.MODE_PRIVATE)
                .edit().putString("home_tab", name).apply()
        }

        // Ausgeblendete Telefonbücher
        fun hiddenPhonebooks(context: Context): Set<String> =
            context.applicationContext.getSharedPreferences("settings", Context.MODE_PRIVATE)
                .getStringSet("hidden_phonebooks", null)?.toSet() ?: emptySet()

        /**
         * The set is copied into a new HashSet before it is stored, and hiddenPhonebooks copies on
         * read with toSet(). Callers therefore never share the set instance that SharedPreferences
         * holds.
         */
        fun setHiddenPhonebooks(context: Context, names: Set<String>) {
            context.applicationContext.getSharedPreferences("settings", Context.MODE_PRIVATE)
                .edit().putStringSet("hidden_phonebooks", HashSet(names)).apply()
        }

        // Länderkennzahl ohne Settings-Objekt, Standard "49"
        fun countryOf(context: Context): String =
            context.applicationContext.getSharedPreferences("settings", Context.MODE_PRIVATE)
                .getString("country", "49").orEmpty().ifEmpty { "49" }
    }
}
