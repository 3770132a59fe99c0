package com.obbelia.softphone.phone

import android.content.Context
import android.content.pm.PackageManager

/** Die Laufzeitfreigabe für das lokale Netz, wo die Plattform sie kennt. */
object LocalNetworkAccess {
    const val PERMISSION = "android.permission.ACCESS_LOCAL_NETWORK"

    /** Fehlt nur, wo die Plattform die Freigabe hat und sie nicht erteilt ist. */
    fun missing(context: Context): Boolean {
        val known = try {
            context.packageManager.getPermissionInfo(PERMISSION, 0)
            true
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }
        return known && context.checkSelfPermission(PERMISSION) != PackageManager.PERMISSION_GRANTED
    }
}
