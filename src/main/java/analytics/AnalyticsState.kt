package analytics

import analytics.FormDataCollector.CollectionStatus
import model.FieldValue
import model.FormData
import model.SessionConfig
import java.util.Hashtable

/**
 * Shared mutable state for the analytics module.
 */
internal object AnalyticsState {

    // ── Configuration ───────────────────────────────────────────────
    var config: SessionConfig? = null

    /** Parsed device data collected during the current session. */
    var formData: FormData? = null

    /** Merchant identifier. */
    var merchantId: String? = "0"

    // ── Mode & state flags ──────────────────────────────────────────
    @JvmField
    var debugMode: Boolean = false

    /** Set when collection starts; cleared again when collection fails. */
    var busy: Boolean = false

    /** The current analytics session ID (auto-generated or merchant-provided). */
    var sessionId: String? = null

    var dataEnabled: Boolean = true

    /** When true, [FormAnalytics.start] sets [busy]. */
    var canSend: Boolean = true

    var trackingEnabled: Boolean = true

    // ── Event tracking ──────────────────────────────────────────────
    /** Per-field values keyed by field identifier. */
    var fieldValues: Hashtable<String, FieldValue> = Hashtable()

    // ── Event data ──────────────────────────────────────────────────
    /** Server URL chosen by [FormAnalytics.setEnvironment]. */
    var serverUrl: String? = null
    /**
     * Passed with !! to the data collector in FormDataCollector.submit, so it must stay non-null.
     * The default 0 matches no case in setEnvironment, which leaves serverUrl null.
     */
    var environment: Int? = 0
    var deviceId: String? = null
    var timestamp: Long? = 0L
    var formName: String? = null

    // ── Status tracking ─────────────────────────────────────────────
    var status: CollectionStatus? = CollectionStatus.NOT_STARTED
}
