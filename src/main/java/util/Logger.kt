/*
 * Gathers stateless helpers used across the analytics code: a random session ID, checks for
 * merchant and session IDs, a permission test, the collector's application context and error
 * logging to Android's log.
 */
package util

import android.content.Context
import android.content.pm.PackageManager
import android.util.Log
import collector.DataCollector
import java.util.UUID

/**
 * Helpers shared by the analytics module: session IDs, input validation, permissions and logging.
 */
internal object Logger {

    /** A new random session ID: 32 hex characters. */
    fun generateSessionId(): String = UUID.randomUUID().toString().replace("-", "")

    /**
     * Whether [value] matches the given pattern: 1 a merchant ID (six digits), 2 a session ID
     * (1 to 32 letters, digits, '-' or '_'). An unknown pattern never matches.
     */
    fun validate(pattern: Int, value: String): Boolean = when (pattern) {
        // matches needs the whole string to fit, so "123456" passes while "1234567" and "0" fail.
        1 -> value.matches(Regex("\\d{6}"))
        // "bad id!" fails on its space and '!', and a 33-character ID fails on length.
        2 -> value.matches(Regex("[A-Za-z0-9_-]{1,32}"))
        else -> false
    }

    /**
     * True when the calling process or this app holds the permission.
     */
    fun hasPermission(context: Context, permission: String): Boolean =
        context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED

    /** The application context of the context that the collector was given. */
    fun getAppContext(): Context? = DataCollector.getInstance().getContext()?.applicationContext

    fun logError(tag: String, e: Throwable) {
        Log.e(tag, e.message, e)
    }
}
