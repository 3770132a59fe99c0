/*
 * Tracks one or two presses inside a PointerScope and reports them through the given callbacks, as
 * a suspend lambda that keeps its place in step. The first down is consumed, a PressScopeTask is
 * launched and onResult, unless it is the no-press sentinel, gets a PressCallbackTask. The code
 * then waits for a long press when onProgress is set, or else for up or cancel. A long press calls
 * onProgress and ends the gesture. A plain release with onLoaded set waits up to doubleTapTimeout
 * for a second down and handles it the same way. onLoaded then fires on the second release, while
 * onFailed fires with the first up's position when no second press completes.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "UNCHECKED_CAST")

package unnamed

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class DeferredLoadContinuation(
    @JvmField val scope: CoroutineScope,
    @JvmField val onResult: Function3<Any?, Any?, Any?, Any?>,
    @JvmField val onProgress: Function1<Any?, Any?>?,
    @JvmField val onLoaded: Function1<Any?, Any?>?,
    @JvmField val onFailed: Function1<Any?, Any?>,
    @JvmField val request: PressScope,
    completion: Continuation<Any?>?,
) : ScopedSuspendLambda(completion), Function2<Any?, Any?, Any?> {
    /**
     * Holds the second down only across the suspension at step 7.
     */
    @JvmField
    var resultPage: PointerChange? = null

    /**
     * Reused slot whose content depends on step: the reset job at 2, the first down at 3, the
     * first up at 5 and 6, and the second job at 7.
     */
    @JvmField
    var pendingJob: Any? = null

    /**
     * Reused slot: the reset job at 3, the press job at 5 and the first up at 7.
     */
    @JvmField
    var loadedPage: Any? = null

    /**
     * Resume label: 0 on first entry, 1 to 8 for each suspension point, and anything else fails.
     */
    @JvmField
    var step: Byte = 0

    /**
     * Holds the PointerScope at steps 1, 2, 3, 5 and 7, and a Job at 4, 6 and 8, so each resume
     * branch casts it to the type its step stored.
     */
    @JvmField
    var job: Any? = null

    override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> =
        DeferredLoadContinuation(
            scope, onResult, onProgress, onLoaded, onFailed, request,
            completion as Continuation<Any?>,
        ).apply {
            // The first invoke argument is the PointerScope, which label 0 reads back from this
            // field.
            this.job = value
        } as Continuation<Unit>

    override fun invoke(o: Any?, o1: Any?): Any? =
        (create(o, o1 as Continuation<*>) as DeferredLoadContinuation).invokeSuspend(Result.success(Unit))

    public override fun invokeSuspend(result: Result<Any?>): Any? {
        val suspended = COROUTINE_SUSPENDED
        // The nested run blocks act as jump targets: a resume branch restores its locals from the
        // fields, takes the awaited value from result, and return@lN goes on at the code just
        // after block lN.
        val label = step.toInt()
        val scope = this.scope
        val onLoaded = this.onLoaded
        val success = WaitResultSuccess.instance
        val onResult = this.onResult
        val onFailed = this.onFailed
        val onProgress = this.onProgress
        val request = this.request
        lateinit var secondJob: Job
        var firstUp: PointerChange? = null
        var secondUp: PointerChange? = null
        // Labels 0 to 4 handle the first press, 5 the wait for a second down, 6 to 8 the second press.
        run l1@{
            run l2@{
                lateinit var secondDown: PointerChange
                lateinit var pointerScope: PointerScope
                var secondPressResult: Any? = null
                run l3@{
                    var secondUpResult: Any? = null
                    run l4@{
                        lateinit var pressJob: Job
                        var secondDownResult: Any? = null
                        run l5@{
                            lateinit var resetJob: Job
                            run l6@{
                                run l7@{
                                    lateinit var down: PointerChange
                                    var firstPressResult: Any? = null
                                    run l8@{
                                        var upResult: Any? = null
                                        run l9@{
                                            var downResult: Any? = null
                                            when (label) {
                                                0 -> {
                                                    result.getOrThrow()
                                                    pointerScope = job as PointerScope
                                                    job = pointerScope
                                                    step = 1
                                                    // step is set before the call, so a suspension
                                                    // resumes at label 1 with the down in result.
                                                    downResult = TapGestures.awaitFirstDown(pointerScope, this, 3)
                                                    if (downResult === suspended) {
                                                        return suspended
                                                    }
                                                }

                                                1 -> {
                                                    pointerScope = job as PointerScope
                                                    downResult = result.getOrThrow()
                                                }

                                                2 -> {
                                                    resetJob = pendingJob as Job
                                                    pointerScope = job as PointerScope
                                                    upResult = result.getOrThrow()
                                                    return@l9
                                                }

                                                3 -> {
                                                    resetJob = loadedPage as Job
                                                    down = pendingJob as PointerChange
                                                    pointerScope = job as PointerScope
                                                    firstPressResult = result.getOrThrow()
                                                    return@l8
                                                }

                                                4 -> {
                                                    resetJob = job as Job
                                                    result.getOrThrow()
                                                    return@l7
                                                }

                                                5 -> {
                                                    pressJob = loadedPage as Job
                                                    firstUp = pendingJob as PointerChange
                                                    pointerScope = job as PointerScope
                                                    secondDownResult = result.getOrThrow()
                                                    return@l5
                                                }

                                                6 -> {
                                                    firstUp = pendingJob as PointerChange
                                                    secondJob = job as Job
                                                    secondUpResult = result.getOrThrow()
                                                    return@l4
                                                }

                                                7 -> {
                                                    secondDown = resultPage!!
                                                    firstUp = loadedPage as PointerChange
                                                    secondJob = pendingJob as Job
                                                    pointerScope = job as PointerScope
                                                    secondPressResult = result.getOrThrow()
                                                    return@l3
                                                }

                                                8 -> {
                                                    secondJob = job as Job
                                                    result.getOrThrow()
                                                    return@l2
                                                }

                                                else -> {
                                                    // Any label outside 0 to 8 means resume was called
                                                    // on an object whose invoke never ran.
                                                    ThrowHelper.illegalState("call to 'resume' before 'invoke' with coroutine")
                                                    return null
                                                }
                                            }
                                            val firstDown = downResult as PointerChange
                                            firstDown.consume()
                                            // Undispatched start runs the task's body in this
                                            // thread until its first suspension, so that part has
                                            // run by the time launch returns; its Job is then
                                            // passed to the later launchAwaiting calls.
                                            resetJob = scope.launch(
                                                start = CoroutineStart.UNDISPATCHED,
                                                block = PressScopeTask(request, null, 1) as suspend CoroutineScope.() -> Unit,
                                            )
                                            down = firstDown
                                            // Compared by identity, so only a callback other than
                                            // the sentinel object gets a PressCallbackTask.
                                            if (onResult !== TapGestures.NO_PRESS_GESTURE) {
                                                TapGestures.launchAwaiting(
                                                    scope, resetJob,
                                                    PressCallbackTask(onResult, request, down, null, 1),
                                                )
                                            }
                                            // With onProgress set, the down and reset job are
                                            // saved because label 3 needs both after a long-press
                                            // wait.
                                            if (onProgress != null) {
                                                job = pointerScope
                                                pendingJob = down
                                                loadedPage = resetJob
                                                step = 3
                                                firstPressResult = TapGestures.waitForLongPress(
                                                    pointerScope, PointerPass.Main, this,
                                                )
                                                if (firstPressResult === suspended) {
                                                    return suspended
                                                }
                                                return@l8
                                            }
                                            // Without onProgress, a null up from this wait means
                                            // the press was cancelled, and firstUp stays null.
                                            job = pointerScope
                                            pendingJob = resetJob
                                            step = 2
                                            upResult = TapGestures.waitForUpOrCancel(
                                                pointerScope, PointerPass.Main, this,
                                            )
                                            if (upResult === suspended) {
                                                return suspended
                                            }
                                        }
                                        firstUp = upResult as PointerChange?
                                        return@l6
                                    }
                                    // success means the press lasted long enough; released gives
                                    // the up change and cancelled gives null, and both then go on
                                    // like a plain tap.
                                    val pressResult = firstPressResult as WaitResult
                                    if (pressResult != success) {
                                        if (pressResult is WaitResultReleased) {
                                            firstUp = pressResult.change
                                            return@l6
                                        }
                                        if (pressResult is WaitResultCanceled) {
                                            firstUp = null
                                            return@l6
                                        }
                                        ThrowHelper.noWhenBranchMatched()
                                        return null
                                    }
                                    // A long press reports the first down's position, consumes
                                    // events until up and then ends without looking for a second
                                    // press.
                                    onProgress!!.invoke(OffsetBox(down.position))
                                    job = resetJob
                                    pendingJob = null
                                    loadedPage = null
                                    step = 4
                                    if (TapGestures.consumeUntilUp(pointerScope, this) === suspended) {
                                        return suspended
                                    }
                                }
                                TapGestures.launchAwaiting(scope, resetJob, PressEndTask(request, null, 2))
                                return Unit
                            }
                            // Both branches launch a PressEndTask after the reset job, but only a
                            // real up is consumed; a cancelled press returns right after.
                            if (firstUp == null) {
                                pressJob = TapGestures.launchAwaiting(scope, resetJob, PressEndTask(request, null, 3))
                            } else {
                                firstUp!!.consume()
                                pressJob = TapGestures.launchAwaiting(scope, resetJob, PressEndTask(request, null, 4))
                            }
                            if (firstUp == null) {
                                return Unit
                            }
                            // Without onLoaded there is nothing to wait for, so onFailed fires at
                            // once with the up position.
                            if (onLoaded == null) {
                                onFailed.invoke(OffsetBox(firstUp!!.position))
                                return Unit
                            }
                            job = pointerScope
                            pendingJob = firstUp
                            loadedPage = pressJob
                            step = 5
                            // A null result means no second down came within doubleTapTimeout; for
                            // example, tap, release and no further touch ends in onFailed at the
                            // first up's position.
                            secondDownResult = pointerScope.awaitWithTimeout(
                                pointerScope.viewConfig().doubleTapTimeout(),
                                SecondDownTask(firstUp!!, null),
                                this,
                            )
                            if (secondDownResult === suspended) {
                                return suspended
                            }
                        }
                        val secondPress = secondDownResult as PointerChange?
                        if (secondPress == null) {
                            onFailed.invoke(OffsetBox(firstUp!!.position))
                            return Unit
                        }
                        secondDown = secondPress
                        // The second press's job is launched with the first press job, so
                        // JobFollowUpTask can work with it.
                        secondJob = scope.launch(
                            start = CoroutineStart.UNDISPATCHED,
                            block = JobFollowUpTask(pressJob, request, null, 3) as suspend CoroutineScope.() -> Unit,
                        )
                        if (onResult !== TapGestures.NO_PRESS_GESTURE) {
                            TapGestures.launchAwaiting(
                                scope, secondJob,
                                PressCallbackTask(onResult, request, secondDown, null, 2),
                            )
                        }
                        // This mirrors the first press: a long-press wait with onProgress, or else
                        // a plain wait for up or cancel.
                        if (onProgress != null) {
                            job = pointerScope
                            pendingJob = secondJob
                            loadedPage = firstUp
                            resultPage = secondDown
                            step = 7
                            secondPressResult = TapGestures.waitForLongPress(
                                pointerScope, PointerPass.Main, this,
                            )
                            if (secondPressResult === suspended) {
                                return suspended
                            }
                            return@l3
                        }
                        job = secondJob
                        pendingJob = firstUp
                        loadedPage = null
                        step = 6
                        secondUpResult = TapGestures.waitForUpOrCancel(
                            pointerScope, PointerPass.Main, this,
                        )
                        if (secondUpResult === suspended) {
                            return suspended
                        }
                    }
                    secondUp = secondUpResult as PointerChange?
                    return@l1
                }
                // On the second press, a long press reports the second down's position, consumes
                // events until up and ends without calling onLoaded.
                val longPressResult = secondPressResult as WaitResult
                if (longPressResult != success) {
                    if (longPressResult is WaitResultReleased) {
                        secondUp = longPressResult.change
                    } else {
                        if (longPressResult !is WaitResultCanceled) {
                            ThrowHelper.noWhenBranchMatched()
                            return null
                        }
                        secondUp = null
                    }
                    return@l1
                }
                onProgress!!.invoke(OffsetBox(secondDown.position))
                job = secondJob
                pendingJob = null
                loadedPage = null
                resultPage = null
                step = 8
                if (TapGestures.consumeUntilUp(pointerScope, this) === suspended) {
                    return suspended
                }
            }
            TapGestures.launchAwaiting(scope, secondJob, PressEndTask(request, null, 7))
            return Unit
        }
        // Trace with onProgress null: labels 0, 1, 2, 5 and 6 yield down, up, second down and
        // second up, so the second up is consumed and onLoaded gets its position. A cancelled
        // second press instead calls onFailed with the first up's position.
        val lastUp = secondUp
        if (lastUp != null) {
            lastUp.consume()
            TapGestures.launchAwaiting(scope, secondJob, PressEndTask(request, null, 5))
            onLoaded!!.invoke(OffsetBox(lastUp.position))
        } else {
            TapGestures.launchAwaiting(scope, secondJob, PressEndTask(request, null, 6))
            onFailed.invoke(OffsetBox(firstUp!!.position))
        }
        return Unit
    }
}
