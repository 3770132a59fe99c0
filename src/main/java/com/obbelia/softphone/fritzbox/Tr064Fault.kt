package com.obbelia.softphone.fritzbox

import com.obbelia.softphone.R
import com.obbelia.softphone.data.UserTextException

/** A SOAP fault of the box: UPnP error [code] with its [description]. */
class Tr064Fault(val code: Int, val description: String) :
    UserTextException(R.string.calls_err_fault, listOf(code, description), "TR-064 fault $code $description")
