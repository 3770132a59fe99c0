/*
 * Awaits events forever and passes the negated predicate result for each one to onValue. Only an
 * exception ends it.
 */
package unnamed

class ReceiveLoop(
    val onValue: (Boolean) -> Unit,
) {
    suspend fun run(collector: FlowCollector) {
        var itemState = collector.awaitEvent(StartState.Initial)
        while (true) {
            val value = !Predicates.check(itemState)
            onValue(value)
            itemState = collector.awaitEvent(StartState.Initial)
        }
    }
}
