/*
 * Gathers a few device attributes into a fresh string table on each collect call and publishes it
 * through getDeviceData once the table is complete. The one shared instance carries the settings
 * that collect reads, so callers set them before calling it. The context is needed only when the
 * location policy is COLLECT. Each attribute is followed by a timing entry whose clock starts
 * where the previous entry's stopped. The location step picks the newest fix across all enabled
 * providers. The shown collect path only ever calls onSuccess.
 */
package collector;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;

import java.util.Hashtable;
import java.util.Locale;

/**
 * Collects the device's data for an analytics session. Each attribute is stored under its key,
 * with the milliseconds that its part took under the key plus "_et".
 */
public class DataCollector {

    public enum LocationPolicy { COLLECT, SKIP }

    public enum CollectorError { INVALID_MERCHANT, INVALID_SESSION }

    public interface CollectorCallback {
        void onSuccess(String sessionId);

        void onError(String sessionId, CollectorError error);
    }

    /**
     * Created eagerly when the class loads; every caller shares this one object and its settings.
     */
    private static final DataCollector instance = new DataCollector();

    private Context context;
    private String merchantId;
    private int environment;
    /**
     * SKIP by default, so location is read only after setLocationPolicy(COLLECT).
     */
    private LocationPolicy locationPolicy = LocationPolicy.SKIP;
    /**
     * Null until the first collect finishes; each later call replaces the whole table rather than
     * updating it in place.
     */
    private Hashtable<String, String> deviceData;

    public static DataCollector getInstance() {
        return instance;
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setMerchantId(String merchantId) {
        this.merchantId = merchantId;
    }

    public void setEnvironment(int environment) {
        this.environment = environment;
    }

    public void setLocationPolicy(LocationPolicy locationPolicy) {
        this.locationPolicy = locationPolicy;
    }

    public Hashtable<String, String> getDeviceData() {
        return deviceData;
    }

    // Collects synchronously, then reports the session ID to the callback.
    public void collect(String sessionId, CollectorCallback callback) {
        // A new table is built per call and published only at the end, so a reader of
        // getDeviceData never sees a half-filled one. Hashtable refuses null values, so each put
        // needs a non-null string.
        Hashtable<String, String> data = new Hashtable<>();
        // Each putElapsed returns its own clock reading, which becomes the start of the next step,
        // so an entry's time covers only the work since the previous entry.
        long start = System.nanoTime();
        data.put("os", Build.VERSION.RELEASE);
        start = putElapsed(data, "os_et", start);
        data.put("mdl", Build.MODEL);
        start = putElapsed(data, "mdl_et", start);
        data.put("ln", Locale.getDefault().getLanguage());
        start = putElapsed(data, "ln_et", start);
        // Without a fix the coordinates are left out, but location_et is still written.
        if (locationPolicy == LocationPolicy.COLLECT) {
            Location location = lastKnownLocation();
            if (location != null) {
                data.put("lat", String.valueOf(location.getLatitude()));
                data.put("lon", String.valueOf(location.getLongitude()));
                data.put("ltm", String.valueOf(location.getTime()));
            }
            // The returned reading is not kept because nothing is timed after this step.
            putElapsed(data, "location_et", start);
        }
        deviceData = data;
        callback.onSuccess(sessionId);
    }

    // The newest fix among the enabled providers, or null when there is none.
    private Location lastKnownLocation() {
        // Needs setContext to have been called first; with a null context this line throws.
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location newest = null;
        for (String provider : manager.getProviders(true)) {
            Location location = manager.getLastKnownLocation(provider);
            // Only a strictly later time wins, so with two fixes both at time 100 the first
            // provider's fix stays.
            if (location != null && (newest == null || location.getTime() > newest.getTime())) {
                newest = location;
            }
        }
        return newest;
    }

    /**
     * Stores the nanoseconds since start as milliseconds with a fraction: 2,500,000 ns gives
     * "2.5". It returns the current reading so the next step can chain from it.
     */
    private static long putElapsed(Hashtable<String, String> data, String key, long start) {
        long now = System.nanoTime();
        data.put(key, String.valueOf((now - start) / 1e6));
        return now;
    }
}
