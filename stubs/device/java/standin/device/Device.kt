// Stand-in for the phone (device), not part of the app: the phone's screen, its launcher and its
// system dialogs. It starts MainActivity in Robolectric, hosts its Compose content headless at a
// phone's size and follows a script of steps (see stubs/device/run).
package standin.device

import android.telecom.TelecomManager
import android.app.Activity
import android.app.Application
import android.app.Notification
import android.app.NotificationManager
import android.app.Service
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.content.pm.ServiceInfo
import android.net.Uri
import android.os.Bundle
import android.os.Looper
import android.provider.ContactsContract
import android.speech.RecognitionService
import android.speech.SpeechRecognizer
import androidx.activity.ComponentActivity
import androidx.compose.runtime.Composable
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.toAwtImage
import androidx.compose.ui.layout.boundsInWindow
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.SkikoComposeUiTest
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.v2.runSkikoComposeUiTest
import androidx.compose.ui.unit.Density
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowSpeechRecognizer
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.Duration
import javax.imageio.ImageIO
import kotlin.time.Duration.Companion.hours

/**
 * The phone: [run] follows a script, one step a line, and prints what the phone shows besides the
 * screen (toasts, notifications, activities started outside the app, permission requests).
 * Call it from a Robolectric test; a failing step prints the visible texts and throws [StepFailed].
 */
class Device(
    private val out: (String) -> Unit = ::println,
    private val activityClass: String = System.getProperty("device.activity", "com.obbelia.softphone.MainActivity"),
    private val dir: File = File(System.getProperty("device.dir", ".")),
) {
    /** A step that did not hold. */
    class StepFailed(message: String, cause: Throwable? = null) : AssertionError(message, cause)

    @OptIn(ExperimentalTestApi::class)
    fun run(script: String) = runSkikoComposeUiTest(
        size = Size(WIDTH_PX.toFloat(), HEIGHT_PX.toFloat()),
        density = Density(DENSITY),
        testTimeout = 24.hours,
    ) {
        Session(this).run(script)
    }

    @OptIn(ExperimentalTestApi::class)
    private inner class Session(private val ui: SkikoComposeUiTest) {
        private val app: Application = RuntimeEnvironment.getApplication()
        private val looper = shadowOf(Looper.getMainLooper())
        private var controller: ActivityController<out Activity>? = null
        private val screen = mutableStateOf<Pair<Activity, @Composable () -> Unit>?>(null)
        private var toasts = 0
        private val notifications = mutableMapOf<String, String>()
        private var permissionRequest: Intent? = null
        private val services = mutableMapOf<String, ServiceController<out Service>>()
        private var startId = 0
        private var looperTime = 0L
        private var contacts: ContactsStandIn? = null

        private val activity get() = controller?.get()

        fun run(script: String) {
            // The phone's own dialer, which takes emergency numbers handed over by the app.
            shadowOf(app.getSystemService(TelecomManager::class.java)).setDefaultDialerPackage("com.android.dialer")
            // The phone's speech recognition service, which `say` speaks to.
            val speech = ResolveInfo().apply { serviceInfo = ServiceInfo().apply { packageName = "standin.speech"; name = "standin.speech.Service" } }
            shadowOf(app.packageManager).addResolveInfoForIntent(Intent(RecognitionService.SERVICE_INTERFACE), speech)
            ui.setContent { screen.value?.let { (a, content) -> key(a) { content() } } }
            looperTime = ui.mainClock.currentTime
            for (line in script.lines().map { it.trim() }) {
                if (line.isEmpty() || line.startsWith("#")) continue
                out("> $line")
                try {
                    step(line.substringBefore(' '), line.substringAfter(' ', "").trim())
                    settle()
                } catch (e: Throwable) {
                    val message = if (e is StepFailed) e.message else e.toString()
                    out("FAILED: $message")
                    if (e !is StepFailed) e.printStackTrace()
                    runCatching { visibleTexts().forEach(out) }
                    throw e as? StepFailed ?: StepFailed("$line: $e", e)
                }
            }
        }

        private fun step(command: String, arg: String) {
            settle()
            when (command) {
                "launch" -> launch(arg)
                "tap" -> find(arg, clickable = true).performClick()
                "longtap" -> find(arg).performTouchInput { longClick() }
                "type" -> type(arg)
                @Suppress("DEPRECATION")
                "back" -> activity?.onBackPressed()
                "clip" -> app.getSystemService(ClipboardManager::class.java).setPrimaryClip(ClipData.newPlainText("text", arg))
                "contact" -> contact(arg)
                "say" -> say(arg)
                "grant" -> answer(true)
                "deny" -> answer(false)
                "wait" -> pass(arg.toLongOrNull() ?: fail("wait needs milliseconds"))
                "shot" -> shot(arg)
                "texts" -> visibleTexts().forEach(out)
                "expect" -> if (!showsSoon(arg)) fail("'$arg' is not on the screen")
                "expectnot" -> if (shows(arg)) fail("'$arg' is on the screen")
                else -> fail("unknown step '$command'")
            }
        }

        /** `launch [URI]`: the launcher's intent, or ACTION_VIEW of [uri]. */
        private fun launch(uri: String) = start(
            if (uri.isEmpty()) Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
            else Intent(Intent.ACTION_VIEW, Uri.parse(uri)),
        )

        /** Starts the activity with [intent]; a running one (singleTop) gets it through onNewIntent. */
        private fun start(intent: Intent) {
            intent.setClassName(app.packageName, activityClass)
            val running = controller
            if (running != null) {
                if (intent.action != Intent.ACTION_MAIN) running.newIntent(intent)
                return
            }
            val started = Robolectric.buildActivity(load<Activity>(activityClass), intent).setup()
            controller = started
            val content = (started.get() as? ComponentActivity)?.composeContent
            screen.value = content?.let { started.get() to it }
        }

        @Suppress("UNCHECKED_CAST")
        private fun <T> load(name: String) = Class.forName(name, true, javaClass.classLoader) as Class<T>

        /**
         * The node whose text or content description is [text], else the first that contains it;
         * with [clickable], a match that takes a click comes first, as a finger hits the button and not its caption.
         */
        private fun find(text: String, clickable: Boolean = false) =
            node(clickable) { it.labels().contains(text) } ?: node(clickable) { n -> n.labels().any { it.contains(text) } }
                ?: fail("nothing on the screen matches '$text'")

        /** Whether [text] is on the screen, scrolled into view if need be. */
        private fun shows(text: String): Boolean {
            if (visibleTexts().any { it.contains(text) }) return true
            node { n -> n.labels().any { it.contains(text) } } ?: return false
            settle()
            return visibleTexts().any { it.contains(text) }
        }

        /** Whether [text] is on the screen now or within [LOOK_MS], as a person looks for a moment (work off the main thread shows later). */
        private fun showsSoon(text: String): Boolean {
            var looked = 0L
            while (!shows(text)) {
                if (looked >= LOOK_MS) return false
                pass(FRAME_MS)
                settle()
                looked += FRAME_MS
            }
            return true
        }

        /** `type LABEL TEXT`: the longest leading words that label an editable field (exact, else contained). */
        private fun type(arg: String) {
            val cuts = (arg.indices.filter { arg[it] == ' ' } + arg.length).reversed()
            for (exact in listOf(true, false)) for (cut in cuts) {
                val label = arg.substring(0, cut)
                val field = node { n ->
                    SemanticsActions.SetText in n.config && n.labels().any { if (exact) it == label else it.contains(label) }
                } ?: continue
                field.performTextReplacement(arg.substring(cut).removePrefix(" "))
                return
            }
            fail("no editable field is labelled like '$arg'")
        }

        /** The topmost visible node that [matches] (one that takes a click first, if [clickable]), else the first one scrolled into view. */
        private fun node(clickable: Boolean = false, matches: (SemanticsNode) -> Boolean): SemanticsNodeInteraction? {
            val found = ui.onAllNodes(SemanticsMatcher("any") { true }).fetchSemanticsNodes().filter(matches)
            // The topmost match, as a finger would hit it: what is drawn later (dialogs, overlays) lies on top.
            val node = found.lastOrNull { it.visible() && (!clickable || SemanticsActions.OnClick in it.config) }
                ?: found.lastOrNull { it.visible() } ?: found.firstOrNull() ?: return null
            val interaction = ui.onNode(SemanticsMatcher("node ${node.id}") { it.id == node.id })
            if (!node.visible() && generateSequence(node.parent) { it.parent }.any { SemanticsActions.ScrollBy in it.config }) {
                interaction.performScrollTo()
            }
            return interaction
        }

        /** `contact NAME NUMBER [TYPE]`: a phone number in the phone's address book; TYPE as Phone.TYPE_… (default mobile). */
        private fun contact(arg: String) {
            val words = arg.split(' ').filter { it.isNotEmpty() }.toMutableList()
            val type = if (words.size > 2 && words.last().none { it.isDigit() }) words.removeAt(words.lastIndex) else "mobile"
            if (words.size < 2) fail("contact needs a name and a number")
            val typeCode = runCatching { ContactsContract.CommonDataKinds.Phone::class.java.getField("TYPE_" + type.uppercase()).getInt(null) }
                .getOrElse { fail("unknown phone type '$type'") }
            val book = contacts ?: Robolectric.setupContentProvider(ContactsStandIn::class.java, ContactsContract.AUTHORITY).also { contacts = it }
            book.add(words.dropLast(1).joinToString(" "), words.last(), typeCode)
        }

        /** `say TEXT`: the listening speech recognizer hears TEXT as its best result. */
        private fun say(text: String) {
            val recognizer = ShadowSpeechRecognizer.getLatestSpeechRecognizer()
            val listening = recognizer?.let { shadowOf(it) }?.takeIf { !it.isDestroyed && it.lastRecognizerIntent != null }
                ?: fail("no speech recognizer is listening")
            listening.triggerOnResults(Bundle().apply { putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, arrayListOf(text)) })
        }

        /** Answers the pending permission request as the system's permission dialog would; none is pending when the app had the permission already. */
        private fun answer(grant: Boolean) {
            val request = permissionRequest ?: return out("no permission request is pending")
            val perms = request.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES) ?: emptyArray()
            if (grant) shadowOf(app).grantPermissions(*perms) else shadowOf(app).denyPermissions(*perms)
            permissionRequest = null
            reply(request, perms, if (grant) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED)
        }

        /** The permission dialog's result, handed back to the activity that asked. */
        private fun reply(request: Intent, perms: Array<String>, result: Int) {
            val data = Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, perms)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, IntArray(perms.size) { result })
            activity?.let { shadowOf(it).receiveResult(request, Activity.RESULT_OK, data) }
        }

        /** Lets [ms] pass in frames: the Compose clock, the main looper's clock and real time for other threads. */
        private fun pass(ms: Long) {
            val start = System.nanoTime()
            var passed = 0L
            while (passed < ms) {
                val frame = minOf(FRAME_MS, ms - passed)
                ui.mainClock.advanceTimeBy(frame, ignoreFrameDuration = true)
                runLooper()
                observe()
                passed += frame
                val ahead = passed - (System.nanoTime() - start) / 1_000_000
                if (ahead > 0) Thread.sleep(ahead)
            }
        }

        private fun shot(name: String) {
            val file = File(name).let { if (it.isAbsolute) it else File(dir, name) }
            file.absoluteFile.parentFile.mkdirs()
            val image = ui.captureToImage().toAwtImage()
            ImageIO.write(image, "png", file)
            out("wrote ${file.absolutePath} (${image.width}x${image.height})")
        }

        /** Runs what is due now (composition, effects, the main looper) until all is quiet. */
        private fun settle() {
            repeat(100) {
                ui.waitForIdle()
                val busy = !looper.isIdle
                runLooper()
                if (!observe() && !busy) return
            }
        }

        /** Runs the main looper's due tasks, its clock following the Compose clock (which animations move on). */
        private fun runLooper() {
            val now = ui.mainClock.currentTime
            if (now > looperTime) looper.idleFor(Duration.ofMillis(now - looperTime)) else looper.idle()
            looperTime = maxOf(looperTime, now)
        }

        /** Reports what the phone shows outside the app's screen; true if something changed. */
        private fun observe(): Boolean {
            var changed = false
            while (true) {
                val intent = shadowOf(app).nextStartedActivity ?: break
                if (intent.action == PackageManager.ACTION_REQUEST_PERMISSIONS) {
                    val perms = intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES) ?: emptyArray()
                    if (perms.all { app.checkSelfPermission(it) == PackageManager.PERMISSION_GRANTED }) {
                        // The system answers at once when everything asked for is granted already.
                        reply(intent, perms, PackageManager.PERMISSION_GRANTED)
                    } else {
                        permissionRequest = intent
                        out("permission: " + perms.joinToString(", "))
                    }
                } else if (intent.component?.className == activityClass) {
                    start(intent)
                } else {
                    out("started: ${intent.action} ${intent.dataString ?: "-"} ${intent.`package` ?: intent.component?.packageName ?: "-"}")
                }
                changed = true
            }
            // The app's own services run as Android runs them: created once, onStartCommand for each start.
            while (true) {
                val intent = shadowOf(app).nextStartedService ?: break
                val name = intent.component?.takeIf { it.packageName == app.packageName }?.className ?: continue
                val service = services.getOrPut(name) { Robolectric.buildService(load<Service>(name), intent).create() }
                service.get().onStartCommand(intent, 0, ++startId)
                changed = true
            }
            val shown = shadowOf(app).shownToasts
            while (toasts < shown.size) {
                val shadow = Shadow.extract<ShadowToast>(shown[toasts++])
                out("toast: " + ShadowToast::class.java.getDeclaredField("text").apply { isAccessible = true }.get(shadow))
            }
            val active = shadowOf(app.getSystemService(NotificationManager::class.java)).activeNotifications
            notifications.keys.retainAll(active.map { "${it.tag}/${it.id}" }.toSet())
            for (posted in active) {
                val extras = posted.notification.extras
                val text = "${extras.getCharSequence(Notification.EXTRA_TITLE)} | ${extras.getCharSequence(Notification.EXTRA_TEXT)}"
                val key = "${posted.tag}/${posted.id}"
                if (notifications[key] != text) {
                    notifications[key] = text
                    out("notification: $text")
                }
            }
            while (true) {
                val intent = shadowOf(app).nextStoppedService ?: break
                services.remove(intent.component?.className)?.destroy()
                changed = true
            }
            services.values.filter { shadowOf(it.get()).isStoppedBySelf }.forEach {
                services.remove(it.get().javaClass.name)
                it.destroy()
                changed = true
            }
            if (activity?.isFinishing == true) {
                controller?.pause()?.stop()?.destroy()
                controller = null
                screen.value = null
                changed = true
            }
            return changed
        }

        /** The visible texts in screen order; a field as `label: value`, a description as `[description]`. */
        private fun visibleTexts(): List<String> {
            val lines = mutableListOf<String>()
            fun walk(node: SemanticsNode) {
                val config = node.config
                val value = config.getOrNull(SemanticsProperties.EditableText)
                if (value != null) {
                    if (node.visible()) lines += node.children.flatMap { it.allTexts() }.joinToString(" ") + ": $value"
                    return
                }
                if (node.visible()) {
                    config.getOrNull(SemanticsProperties.Text)?.forEach { lines += it.text }
                    config.getOrNull(SemanticsProperties.ContentDescription)?.forEach { lines += "[$it]" }
                }
                node.children.forEach(::walk)
            }
            ui.onAllNodes(isRoot(), useUnmergedTree = true).fetchSemanticsNodes().forEach(::walk)
            return lines
        }

        private fun fail(message: String): Nothing = throw StepFailed(message)
    }

    private companion object {
        // A phone of 411 x 891 dp at 420 dpi (density 2.625).
        const val WIDTH_PX = 1080
        const val HEIGHT_PX = 2340
        const val DENSITY = 2.625f
        const val FRAME_MS = 16L
        const val LOOK_MS = 2000L

        fun SemanticsNode.labels(): List<String> =
            config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } +
                config.getOrNull(SemanticsProperties.ContentDescription).orEmpty() +
                listOfNotNull(config.getOrNull(SemanticsProperties.EditableText)?.text)

        fun SemanticsNode.allTexts(): List<String> =
            config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } + children.flatMap { it.allTexts() }

        /** Placed, and some of it inside the window after its parents' clipping. */
        fun SemanticsNode.visible(): Boolean {
            if (!layoutInfo.isPlaced || !layoutInfo.coordinates.isAttached) return false
            val bounds = layoutInfo.coordinates.boundsInWindow()
            return bounds.width > 0f && bounds.height > 0f
        }
    }
}
