/*
 * Drives FormAnalytics.start under Robolectric and checks the shared AnalyticsState it leaves
 * behind. Success and failure callbacks are recorded into two lists. start calls them before it
 * returns, so each test asserts right after the call. AnalyticsState is global, so every test
 * begins from the reset below. Only the send test waits, because the body is posted on another
 * thread to a local AnalyticsServer.
 */
package analytics

import analytics.FormDataCollector.CollectionStatus
import android.Manifest
import android.app.Application
import android.location.Location
import android.location.LocationManager
import android.os.Build
import collector.DataCollector.CollectorError
import com.google.gson.JsonParser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import server.AnalyticsServer
import java.util.Locale
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class FormAnalyticsTest {

    private val app: Application = RuntimeEnvironment.getApplication()
    private val completions = mutableListOf<String?>()
    private val failures = mutableListOf<Pair<String?, CollectorError>>()

    @Before
    fun resetState() {
        // AnalyticsState outlives each test, so every field is reset to keep tests independent of
        // their order. Merchant "0" is invalid, so tests that expect success set their own
        // merchant ID.
        AnalyticsState.merchantId = "0"
        AnalyticsState.sessionId = null
        AnalyticsState.environment = 0
        AnalyticsState.serverUrl = null
        AnalyticsState.formData = null
        AnalyticsState.busy = false
        AnalyticsState.canSend = true
        AnalyticsState.status = CollectionStatus.NOT_STARTED
    }

    /**
     * The default failure handler records the session ID and the error; tests pass their own
     * handler to look at state during the callback.
     */
    private fun start(onFailure: (String?, CollectorError) -> Unit = { id, error -> failures.add(id to error) }) =
        FormAnalytics.start(app, { completions.add(it) }, onFailure)

    @Test
    fun setEnvironmentChoosesTheServerUrl() {
        // 1 and 2 pick fixed URLs, and an unknown value such as 999999 falls back to the dev URL.
        // 3 leaves the URL null, and environment is stored in every case.
        FormAnalytics.setEnvironment(1)
        assertEquals("https://dxp-test.formservice.example/formAnalytics/", AnalyticsState.serverUrl)
        FormAnalytics.setEnvironment(2)
        assertEquals("https://dxp.formservice.example/formAnalytics/", AnalyticsState.serverUrl)
        FormAnalytics.setEnvironment(999999)
        assertEquals("https://dxp-dev.formservice.example/formAnalytics/", AnalyticsState.serverUrl)
        FormAnalytics.setEnvironment(3)
        assertNull(AnalyticsState.serverUrl)
        assertEquals(3, AnalyticsState.environment)
    }

    @Test
    fun startCollectsTheDeviceData() {
        FormAnalytics.setMerchantId("123456")
        FormAnalytics.setSessionId("session-1")
        start()
        // Callbacks have already run by the time start returns, and busy stays true after a
        // success.
        assertEquals(CollectionStatus.COMPLETED, FormAnalytics.status)
        assertEquals("session-1", FormAnalytics.sessionId)
        assertEquals(listOf("session-1"), completions)
        assertTrue(AnalyticsState.busy)
        val formData = AnalyticsState.formData!!
        assertEquals(Build.VERSION.RELEASE, formData.os)
        assertEquals(Build.MODEL, formData.mdl)
        assertEquals(Locale.getDefault().language, formData.ln)
    }

    @Test
    fun startGeneratesAMissingSessionId() {
        FormAnalytics.setMerchantId("123456")
        // Both null and empty count as missing. The generated ID is 32 lowercase hex characters,
        // like a UUID without dashes.
        for (unset in listOf(null, "")) {
            AnalyticsState.sessionId = unset
            start()
            assertTrue(FormAnalytics.sessionId!!.matches(Regex("[0-9a-f]{32}")))
            assertEquals(CollectionStatus.COMPLETED, FormAnalytics.status)
        }
        assertTrue(failures.isEmpty())
    }

    @Test
    fun startReportsInvalidIds() {
        FormAnalytics.setMerchantId("123456")
        FormAnalytics.setSessionId("bad id!")
        var busyInside = false
        // Captures busy inside the callback: it is true there, false again once start returns, and
        // no form data is kept.
        start { id, error -> busyInside = AnalyticsState.busy; failures.add(id to error) }
        assertTrue(busyInside)
        assertFalse(AnalyticsState.busy)
        assertNull(AnalyticsState.formData)
        assertEquals(CollectorError.INVALID_SESSION, FormAnalytics.status!!.error)

        // One character over the 32 allowed.
        FormAnalytics.setSessionId("a".repeat(33))
        start()
        // The default merchant ID "0" is refused, and so is one of seven digits.
        FormAnalytics.setSessionId("a".repeat(32))
        AnalyticsState.merchantId = "0"
        start()
        FormAnalytics.setMerchantId("1234567")
        start()
        // Status keeps the last failure. The failure list also shows that merchant errors report
        // the current session ID.
        assertEquals(CollectionStatus.FAILED, FormAnalytics.status)
        assertEquals(CollectorError.INVALID_MERCHANT, FormAnalytics.status!!.error)
        assertEquals(
            listOf(
                "bad id!" to CollectorError.INVALID_SESSION,
                "a".repeat(33) to CollectorError.INVALID_SESSION,
                "a".repeat(32) to CollectorError.INVALID_MERCHANT,
                "a".repeat(32) to CollectorError.INVALID_MERCHANT
            ),
            failures
        )
        assertTrue(completions.isEmpty())
    }

    @Test
    fun startCollectsTheLocationOnlyWithPermission() {
        // Robolectric's location shadow then serves this fix as the GPS provider's last known
        // location.
        val location = Location(LocationManager.GPS_PROVIDER)
        location.latitude = 52.5
        location.longitude = 13.4
        location.time = 1700000000000
        shadowOf(app.getSystemService(LocationManager::class.java)).simulateLocation(location)
        FormAnalytics.setMerchantId("123456")
        start()
        // Without a location permission, form data is still collected but lat stays null.
        assertNull(AnalyticsState.formData!!.lat)

        // Once the permission is granted, the same fix is copied into lat, lon and ltm.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        start()
        val formData = AnalyticsState.formData!!
        assertEquals(52.5, formData.lat!!, 0.0)
        assertEquals(13.4, formData.lon!!, 0.0)
        assertEquals(1700000000000, formData.ltm)
    }

    @Test
    fun startSendsTheDataToTheServer() {
        val server = AnalyticsServer()
        try {
            // setEnvironment overwrites serverUrl, so the server's URL must be set after it.
            FormAnalytics.setEnvironment(1)
            AnalyticsState.serverUrl = server.url()
            FormAnalytics.setMerchantId("123456")
            FormAnalytics.setSessionId("session-1")
            start()
            // The body is posted on a separate thread, so poll waits up to ten seconds for it.
            val body = JsonParser.parseString(server.bodies.poll(10, TimeUnit.SECONDS)).asJsonObject
            assertEquals("session-1", body["sessionId"].asString)
            assertEquals("123456", body["merchantId"].asString)
            assertEquals(Build.MODEL, body["mdl"].asString)

            // The environment change replaces the local server's URL, so a null after a one-second
            // wait shows that nothing reached the server.
            FormAnalytics.setEnvironment(0)
            start()
            assertNull(server.bodies.poll(1, TimeUnit.SECONDS))
        } finally {
            // Frees the port even when an assertion fails.
            server.stop()
        }
    }
}
