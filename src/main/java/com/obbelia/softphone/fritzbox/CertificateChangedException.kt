package com.obbelia.softphone.fritzbox

import com.obbelia.softphone.R
import com.obbelia.softphone.data.UserTextException

/** The box shows another certificate than the one pinned at setup. */
class CertificateChangedException(cause: Throwable) :
    UserTextException(R.string.box_cert_changed, emptyList(), "TR-064 certificate changed", cause)
