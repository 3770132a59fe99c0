package com.obbelia.softphone.ui

import com.obbelia.softphone.fritzbox.CallEntry
import com.obbelia.softphone.fritzbox.Tr064Client
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun callListOf(client: Tr064Client): List<CallEntry> = withContext(Dispatchers.IO) { client.callList(1) }
