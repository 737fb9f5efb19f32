/*
 * Holds one session's device attributes as nullable properties, all starting null. EventSender
 * turns an instance into its JSON body with Gson, which by default omits null properties, so only
 * attributes that were set are sent.
 */
package model

/**
 * Device data collected for an analytics session, one property per collected attribute.
 */
class FormData {
    var city: String? = null
    var country: String? = null
    var deviceCookie: String? = null
    /**
     * Each Et property is a Double, so it can hold fractional milliseconds such as 2.5.
     */
    var deviceCookieEt: Double? = null
    var fingerprintEt: Double? = null
    var geocodingEt: Double? = null
    var fst: Boolean? = null
    var isoCountryCode: String? = null
    var ln: String? = null
    var lnEt: Double? = null
    /**
     * Milliseconds since the epoch, as Location.getTime gives them; the tests expect 1700000000000
     * here.
     */
    var ltm: Long? = null
    var lat: Double? = null
    var lon: Double? = null
    var mdl: String? = null
    var mdlEt: Double? = null
    var odc: String? = null
    var odcEt: Double? = null
    var orgName: String? = null
    var os: String? = null
    var osEt: Double? = null
    var postalCode: Long? = null
    var region: String? = null
    var sa: String? = null
    var saEt: Double? = null
    var st: String? = null
    var sv: String? = null
    var street: String? = null
    var systemEt: Double? = null
    var ta: String? = null
    var tf: String? = null
    var t0: String? = null
    var locationEt: Double? = null
    var taEt: Double? = null
    var tfEt: Double? = null
    var t0Et: Double? = null
    var e: Long? = null
    var eEt: Double? = null
    var dmm: String? = null
    var dmmEt: Double? = null
}
