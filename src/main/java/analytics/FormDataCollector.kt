package analytics

import android.content.Context
import collector.DataCollector
import collector.DataCollector.CollectorError
import events.EventSender
import model.FormData
import util.Logger
import java.util.Hashtable

/**
 * Collects device data through [DataCollector] for the current analytics session
 * and stores the parsed result in [AnalyticsState.formData].
 */
internal class FormDataCollector(
    val context: Context
) {

    /**
     * Validates the session and merchant identifiers, then starts device data collection.
     *
     * On completion the collected device data is parsed and handed to an [EventSender];
     * on failure the status is set to [CollectionStatus.FAILED] with the error.
     */
    fun submit(
        onCompletion: (String?) -> Unit,
        onFailure: (String?, CollectorError) -> Unit
    ) {
        // Build the data collector
        val dataCollector = DataCollector.getInstance()
        dataCollector.setContext(context)

        // Initialize session if not already set
        if (AnalyticsState.sessionId.isNullOrEmpty()) {
            // Both null and empty IDs are replaced here, so INVALID_SESSION only results from an
            // ID that is present but fails pattern 2.
            FormAnalytics.setSessionId(Logger.generateSessionId())
        }

        // Validate session ID format (pattern: 2) and merchant ID (pattern: 1)
        if (AnalyticsState.sessionId != null &&
            Logger.validate(2, AnalyticsState.sessionId!!)) {
            // Checked only after the session ID passes, so a bad session ID is reported even when
            // the merchant ID is also bad.
            if (AnalyticsState.merchantId != null &&
                Logger.validate(1, AnalyticsState.merchantId!!)) {

                dataCollector.setMerchantId(AnalyticsState.merchantId!!)
                // Throws if environment was set to null; the default 0 is passed through
                // unchanged.
                dataCollector.setEnvironment(AnalyticsState.environment!!)

                // Set location policy: collect if fine-location permission is granted, skip otherwise
                val locationPolicy = if (Logger.hasPermission(
                        context,
                        "android.permission.ACCESS_FINE_LOCATION"
                    )
                ) {
                    DataCollector.LocationPolicy.COLLECT
                } else {
                    DataCollector.LocationPolicy.SKIP
                }
                dataCollector.setLocationPolicy(locationPolicy)

                // Collection in progress
                AnalyticsState.status = CollectionStatus.INPROGRESS

                // Submit data collection
                dataCollector.collect(FormAnalytics.sessionId,
                    object : DataCollector.CollectorCallback {
                        override fun onSuccess(sessionId: String?) {
                            // Set before parsing, so status reads COMPLETED even when parsing
                            // fails or no device data came back.
                            AnalyticsState.status = CollectionStatus.COMPLETED

                            // Parse collected device data into AnalyticsState.formData
                            if (dataCollector.getDeviceData() != null) {
                                val deviceData = dataCollector.getDeviceData()
                                parseDeviceData(deviceData)

                                // Built only when device data exists; onCompletion below runs
                                // either way.
                                EventSender(Logger.getAppContext(), context)
                            }
                            onCompletion(sessionId)
                        }

                        override fun onError(sessionId: String?, error: DataCollector.CollectorError) {
                            AnalyticsState.status = CollectionStatus.FAILED
                            // The error lives on the shared FAILED enum constant, so it persists
                            // into later runs until another failure overwrites it.
                            AnalyticsState.status?.error = error
                            onFailure(sessionId, error)
                        }
                    })
            } else {
                // Merchant ID failed validation - don't call data collector
                AnalyticsState.status = CollectionStatus.FAILED
                AnalyticsState.status?.error = CollectorError.INVALID_MERCHANT
                onFailure(
                    AnalyticsState.sessionId,
                    CollectorError.INVALID_MERCHANT
                )
            }
        } else {
            // Session ID failed validation - don't call data collector
            AnalyticsState.status = CollectionStatus.FAILED
            AnalyticsState.status?.error = CollectorError.INVALID_SESSION
            onFailure(
                AnalyticsState.sessionId,
                CollectorError.INVALID_SESSION
            )
        }
    }

    /**
     * Parses the internal collector's [Hashtable] of device attributes and maps them
     * to typed fields on [AnalyticsState.formData].
     */
    private fun parseDeviceData(deviceData: Hashtable<String, String>) {
        try {
            // A fresh FormData replaces the old one first. If a step throws, fields set before it
            // keep their values and later ones stay null.
            AnalyticsState.formData = FormData()
            AnalyticsState.formData!!.also { fd ->
                fd.city = deviceData["city"]
                fd.country = deviceData["country"]
                fd.deviceCookie = deviceData["dc"]
                // Malformed numbers become null rather than throwing: "12.5" gives 12.5, "abc"
                // gives null.
                fd.deviceCookieEt = deviceData["dc_et"]?.toDoubleOrNull()
                fd.fingerprintEt = deviceData["fingerprint_et"]?.toDoubleOrNull()
                fd.geocodingEt = deviceData["geocoding_et"]?.toDoubleOrNull()
                // toBoolean is true only for "true" in any letter case; "yes" or "1" give false,
                // and a missing key gives null.
                fd.fst = deviceData["fst"]?.toBoolean()
                fd.isoCountryCode = deviceData["iso_country_code"]
                fd.ln = deviceData["ln"]
                fd.lnEt = deviceData["ln_et"]?.toDoubleOrNull()
                // A fractional value such as "1.5" gives null, not 1.
                fd.ltm = deviceData["ltm"]?.toLongOrNull()
                fd.lat = deviceData["lat"]?.toDoubleOrNull()
                fd.lon = deviceData["lon"]?.toDoubleOrNull()
                fd.mdl = deviceData["mdl"]
                fd.mdlEt = deviceData["mdl_et"]?.toDoubleOrNull()
                fd.odc = deviceData["odc"]
                fd.odcEt = deviceData["odc_et"]?.toDoubleOrNull()
                fd.orgName = deviceData["org_name"]
                fd.os = deviceData["os"]
                fd.osEt = deviceData["os_et"]?.toDoubleOrNull()
                // Parsed as a number, so leading zeros drop ("02134" becomes 2134) and values
                // containing letters become null.
                fd.postalCode = deviceData["postal_code"]?.toLongOrNull()
                fd.region = deviceData["region"]
                fd.sa = deviceData["sa"]
                fd.saEt = deviceData["sa_et"]?.toDoubleOrNull()
                fd.st = deviceData["st"]
                fd.sv = deviceData["sv"]
                fd.street = deviceData["street"]
                fd.systemEt = deviceData["system_et"]?.toDoubleOrNull()
                fd.ta = deviceData["ta"]
                fd.tf = deviceData["tf"]
                fd.t0 = deviceData["t0"]
                fd.locationEt = deviceData["location_et"]?.toDoubleOrNull()
                fd.taEt = deviceData["ta_et"]?.toDoubleOrNull()
                fd.tfEt = deviceData["tf_et"]?.toDoubleOrNull()
                fd.t0Et = deviceData["t0_et"]?.toDoubleOrNull()
                fd.e = deviceData["e"]?.toLongOrNull()
                fd.eEt = deviceData["e_et"]?.toDoubleOrNull()
                fd.dmm = deviceData["dmm"]
                fd.dmmEt = deviceData["dmm_et"]?.toDoubleOrNull()
            }
        } catch (e: NumberFormatException) {
            // Errors are logged and swallowed, so the caller's onCompletion still runs with
            // whatever fields were filled.
            Logger.logError(javaClass.simpleName, e)
        } catch (e: NullPointerException) {
            Logger.logError(javaClass.simpleName, e)
        } catch (e: Exception) {
            Logger.logError(javaClass.simpleName, e)
        }
    }

    /**
     * Status of form analytics data collection.
     */
    enum class CollectionStatus(private val label: String) {
        /** Data collection is in progress. */
        INPROGRESS("INPROGRESS"),

        /** Data collection failed — check [error] for the cause. */
        FAILED("FAILED"),

        /** Data collection completed successfully. */
        COMPLETED("COMPLETED"),

        /** Data collection has not started for this session. */
        NOT_STARTED("NOT_STARTED");

        /** Error recorded when collection fails. */
        var error: CollectorError? = null
    }
}
