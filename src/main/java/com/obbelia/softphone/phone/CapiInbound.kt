package com.obbelia.softphone.phone

import com.obbelia.softphone.capi.CapiClient
import com.obbelia.softphone.capi.CapiMessage

/**
 * Ein eingehender Ruf: der CAPI-Client, über den er ankam, und die
 * zugehörige Indication.
 */
class CapiInbound(val client: CapiClient, val indication: CapiMessage)
