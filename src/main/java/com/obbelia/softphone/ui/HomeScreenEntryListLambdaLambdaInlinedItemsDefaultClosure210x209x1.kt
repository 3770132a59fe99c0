package com.obbelia.softphone.ui

object HomeScreenEntryListLambdaLambdaInlinedItemsDefaultClosure210x209x1 : Function1<Any?, Nothing?> {
    override fun invoke(p1: Any?): Nothing? {
        return null
    }
}
