package com.obbelia.softphone.fritzbox

/** One call of the box's call list; [date] as the box writes it (dd.MM.yy HH:mm), [duration] h:mm. */
data class CallEntry(
    val id: String,
    val type: Type,
    val number: String,
    val name: String,
    val device: String,
    val date: String,
    val duration: String,
) {
    enum class Type { INCOMING, MISSED, OUTGOING, REJECTED }

    /** True when the call went to or came from the box's fax. */
    val isFaxDevice: Boolean get() = device.contains("fax", ignoreCase = true)
}
