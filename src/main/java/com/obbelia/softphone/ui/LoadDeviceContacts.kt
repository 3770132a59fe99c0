/*
 * Function object that HomeScreen passes to withContext(Dispatchers.IO) to load device contacts
 * through PhoneContacts with the settings' country code.
 */
package com.obbelia.softphone.ui

import android.content.Context
import com.obbelia.softphone.data.DeviceContact
import com.obbelia.softphone.data.PhoneContacts
import kotlinx.coroutines.CoroutineScope

internal class LoadDeviceContacts(
    private val context: Context,
    private val country: String
) : suspend (CoroutineScope) -> List<DeviceContact> {

    override suspend operator fun invoke(coroutineScope: CoroutineScope): List<DeviceContact> {
        return PhoneContacts.load(context, country)
    }
}
