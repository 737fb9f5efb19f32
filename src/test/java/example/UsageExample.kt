/*
 * Walks through the public calls in the order an app makes them and prints each result instead of
 * asserting. The analytics part configures the session, starts once with valid IDs, then once with
 * a bad merchant ID. The scanner part reuses the frame and corners of the scanner tests, so the
 * printed values can be checked against those tests.
 */
package example

import analytics.AnalyticsState
import analytics.FormAnalytics
import app.scanner.DocumentCrop
import app.scanner.EngineLoader
import app.scanner.FrameHolder
import nu.pattern.OpenCV
import org.junit.Test
import org.junit.runner.RunWith
import org.opencv.core.Mat
import org.opencv.core.Point
import org.opencv.core.Size
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import server.AnalyticsServer
import java.util.concurrent.TimeUnit

/**
 * Does an app's part: runs the form analytics SDK against the stand-in server, then the scanner's
 * helpers, and prints what comes back. Run it with `mvn -B test -Dtest=UsageExample`.
 */
@RunWith(RobolectricTestRunner::class)
class UsageExample {

    @Test
    fun run() {
        val app = RuntimeEnvironment.getApplication()
        val server = AnalyticsServer()
        FormAnalytics.setEnvironment(1)
        // Must come after setEnvironment, which overwrites serverUrl.
        AnalyticsState.serverUrl = server.url()
        FormAnalytics.setMerchantId("123456")
        FormAnalytics.setSessionId("example-session")
        FormAnalytics.start(app, { println("completed: $it") }, { id, error -> println("failed: $id $error") })
        println("status: ${FormAnalytics.status}, session: ${FormAnalytics.sessionId}")
        AnalyticsState.formData?.let { println("os ${it.os}, model ${it.mdl}, language ${it.ln}") }
        // The body is sent from another thread, so this waits up to ten seconds and prints null if
        // nothing came.
        println("server received: ${server.bodies.poll(10, TimeUnit.SECONDS)}")
        server.stop()

        // Two digits fail the six-digit check, so start calls the failure callback with
        // INVALID_MERCHANT.
        FormAnalytics.setMerchantId("12")
        FormAnalytics.start(app, { println("completed: $it") }, { id, error -> println("failed: $id $error") })
        println("status: ${FormAnalytics.status}, error: ${FormAnalytics.status?.error}")

        OpenCV.loadLocally()
        val frame = Mat(1000, 1000, 0)
        val corners = arrayOf(Point(90.0, 10.0), Point(90.0, 70.0), Point(10.0, 70.0), Point(10.0, 10.0))
        val crop = DocumentCrop(null, corners, Size(600.0, 800.0))
        // As in the crop test, this gives 750 x 1000 at x 125.
        val region = crop.crop(frame)
        val offset = Point()
        region.locateROI(Size(), offset)
        println("crop: ${region.size().width} x ${region.size().height} at x ${offset.x}")
        // Height 400 against the crop's 800 halves each corner, giving (45, 5), (45, 35), (5, 35),
        // (5, 5).
        println("scaled corners: " + crop.scaleCorners(Size(300.0, 400.0)).joinToString { "(${it.x}, ${it.y})" })
        println("bundle: ${crop.toBundle()}")
        // Prints false, as the engine test expects for a null callback.
        println("initEngine: ${EngineLoader.initEngine("org.opencv.engine", app, null)}")
        println("engine available: ${EngineLoader.isEngineAvailable("org.opencv.engine", app)}")
        // Release empties the frame, so the next line prints 0.0 x 0.0.
        FrameHolder(frame).withOverlay(Mat(1000, 1000, 0)).release()
        println("frame after release: ${frame.size().width} x ${frame.size().height}")
    }
}
