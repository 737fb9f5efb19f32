package analytics

import analytics.FormDataCollector.CollectionStatus
import android.content.Context
import android.view.View
import android.widget.AdapterView
import collector.DataCollector.CollectorError

/**
 * Public entry point for the form analytics SDK.
 */
abstract class FormAnalytics : View.OnTouchListener, View.OnClickListener, View.OnFocusChangeListener,
    View.OnKeyListener, AdapterView.OnItemClickListener, AdapterView.OnItemSelectedListener {

    companion object {

        /**
         * Starts device data collection for the current session.
         *
         * Runs a [FormDataCollector]; when collection fails, [onFailure] is invoked
         * and the busy flag is cleared.
         */
        @JvmStatic
        internal fun start(
            context: Context,
            onCompletion: (String?) -> Unit,
            onFailure: (String?, CollectorError) -> Unit
        ) {
            // Success never clears busy here; only the failure callback resets it. When canSend is
            // false, busy keeps whatever value it had.
            if (AnalyticsState.canSend) {
                AnalyticsState.busy = true
            }
            val collector = FormDataCollector(context)
            collector.submit(
                { sessionId -> onCompletion(sessionId) },
                { sessionId, error ->
                    onFailure(sessionId, error)
                    // Cleared after onFailure returns, so the failure callback still sees busy as
                    // true if it was set.
                    AnalyticsState.busy = false
                }
            )
        }

        /**
         * Sets the server environment.
         *
         * @param environment 1 (test), 2 (production) or 999999 (development);
         * any other value clears the server URL.
         */
        @JvmStatic
        internal fun setEnvironment(environment: Int) {
            // Stored even for unrecognized values, which the collector still receives while
            // serverUrl becomes null.
            AnalyticsState.environment = environment
            AnalyticsState.serverUrl = when (environment) {
                1 -> "https://dxp-test.formservice.example/formAnalytics/"
                2 -> "https://dxp.formservice.example/formAnalytics/"
                999999 -> "https://dxp-dev.formservice.example/formAnalytics/"
                else -> null
            }
        }

        /**
         * Sets the merchant identifier.
         *
         * @param merchantId The merchant ID used for device data collection.
         */
        @JvmStatic
        internal fun setMerchantId(merchantId: String) {
            AnalyticsState.merchantId = merchantId
        }

        /**
         * Sets a custom session identifier.
         *
         * If not set, a session ID will be auto-generated internally when
         * [start] is first called.
         *
         * @param sessionId The session identifier.
         */
        internal fun setSessionId(sessionId: String) {
            // Overwrites any earlier ID. An empty string counts as unset, so the next submit
            // replaces it with a generated ID.
            AnalyticsState.sessionId = sessionId
        }

        /**
         * Returns the current status of the analytics collection.
         */
        @JvmStatic
        internal val status: CollectionStatus?
            get() = AnalyticsState.status

        /**
         * Returns the current session identifier.
         *
         * @return The session ID, or null if not set.
         */
        internal val sessionId: String?
            get() = AnalyticsState.sessionId
    }
}
