// Stand-in for the phone (device), not part of the app: the start of `stubs/device/run SCRIPT`.
package standin.device

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.io.File

/**
 * Runs the script named by -Ddevice.script (not picked up by Surefire unless named with -Dtest).
 * A failed step is written to -Ddevice.status for the run script, so Maven prints no test report.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp-port-420dpi")
class DeviceRun {
    @Test
    fun run() {
        val script = File(checkNotNull(System.getProperty("device.script")) { "-Ddevice.script=FILE missing" })
        val status = System.getProperty("device.status")
        try {
            Device().run(script.readText())
        } catch (e: Device.StepFailed) {
            if (status == null) throw e
            File(status).writeText("failed\n")
        }
    }
}
