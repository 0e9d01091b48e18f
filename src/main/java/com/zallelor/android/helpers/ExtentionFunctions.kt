/*
 * Collects extension and top-level helpers used across the app: device checks for OpenGL ES and
 * ARCore, activity navigation and external intents, HTML stripping, dialogs, image tinting, and
 * number and phone formatting. Most of the code converts between date strings and Date values with
 * SimpleDateFormat. The parse helpers default to UTC, while formatTo and toDateLocalTimeZone use
 * the device zone with the Spanish locale from getLocale. toDate chains into formatTo, and
 * inBetween logs through formatTo, so changing getLocale or formatTo's defaults changes their
 * results as well. Each date helper builds a fresh formatter per call, so no formatter state is
 * shared.
 */
package com.zallelor.android.helpers

import android.app.Activity
import android.app.ActivityManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.PorterDuff
import android.net.Uri
import android.os.Bundle
import android.text.Html
import android.text.Spanned
import android.util.Base64
import android.util.Log
import android.widget.ImageView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat

import com.google.ar.core.ArCoreApk

import java.math.RoundingMode
import java.text.DateFormat
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.Objects
import java.util.TimeZone

/**
 * Minimum OpenGL ES version; isSupported parses the device's reported version as a double and
 * compares it against this value.
 */
private const val MIN_OPENGL_VERSION = 3.0

/**
 * Reads the GLES version from the device configuration. A value such as 2.0 is below 3.0, so the
 * activity shows a toast, finishes itself and returns false. A value of 3.0 or 3.2 returns true
 * with no side effect.
 */
fun Activity.isSupported(): Boolean {
    val openGlVersionString = (Objects.requireNonNull(getSystemService(Activity.ACTIVITY_SERVICE)) as ActivityManager)
        .deviceConfigurationInfo
        .glEsVersion
    if (openGlVersionString.toDouble() < MIN_OPENGL_VERSION) {
        Log.e("----**", "Sceneform requires OpenGL ES 3.0 later")
        Toast.makeText(this, "Sceneform requires OpenGL ES 3.0 or later", Toast.LENGTH_LONG).show()
        finish()
        return false
    }
    return true
}

fun Activity.isArSupported(): Boolean {
    // Returns ARCore's isSupported flag, which is also true when ARCore is supported but not
    // installed or too old, so an install step may still be needed.
    val isAvailable = ArCoreApk.getInstance().checkAvailability(this)
    return isAvailable.isSupported

}

fun String?.removeHtmlTags(): String {
    // Parses the text as HTML in legacy mode and keeps only the visible text, so tags drop out and
    // entities such as &amp; become their characters.
    return Html.fromHtml(this, Html.FROM_HTML_MODE_LEGACY).toString()
}

/**
 * Decodes standard Base64 text into bytes, then lets BitmapFactory decode the whole array as an
 * image.
 */
private fun convertBase64ToBitmap(b64: String): Bitmap {
    val imageAsBytes: ByteArray = Base64.decode(b64.toByteArray(), Base64.DEFAULT)
    return BitmapFactory.decodeByteArray(imageAsBytes, 0, imageAsBytes.size)
}

fun Activity.launchFeedback() {
    val appPackageName = packageName
    // The market scheme passes the app's own package name to whichever store app handles that
    // scheme.
    this@launchFeedback.startActivity(
        Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$appPackageName"))
    )
}

fun Activity.navigateTo(bundle: Bundle?, classType: Class<*>) {
    // apply returns the non-null bundle, so the branch after ?: runs only when bundle is null.
    // That branch is a lambda invoked at once, which starts the target without extras and logs the
    // missing bundle.
    bundle?.apply {
        this@navigateTo.startActivity(
            Intent(
                this@navigateTo,
                classType
            ).putExtras(bundle)
        )
    } ?: {
        this@navigateTo.startActivity(Intent(this@navigateTo, classType))
        Logs.p("Bundle is null in ${this@navigateTo.localClassName}")
    }()
}

fun Activity.navigateToAndFinish(bundle: Bundle?, classType: Class<*>) {
    bundle?.apply {
        this@navigateToAndFinish.startActivity(
            Intent(
                this@navigateToAndFinish,
                classType
            )
                .putExtras(bundle)
        )
        // finishAffinity closes this activity and the ones beneath it in the same task, so back
        // navigation cannot return to them.
        finishAffinity()
    } ?: {
        this.startActivity(Intent(this, classType))
        this.finishAffinity()
        Logs.p("Bundle is null in ${this@navigateToAndFinish.localClassName}")
    }()
}

@Throws(ParseException::class)
fun String.toDateNoTimeZone(dateFormat:String = "yyyy-MM-dd HH:mm:ss"): String {
    // Parses with the pattern and formats again with the same pattern in the default zone, which
    // normalises the text; for example, single-digit fields come back zero-padded. Unparseable
    // input throws ParseException.
    val parser = SimpleDateFormat(dateFormat)
    val date =  parser.parse(this)
    val formatter =  SimpleDateFormat(dateFormat)
    return formatter.format(date)
}

fun String.toDateLocalTimeZone(dateFormat: String="yyyy-MM-dd HH:mm:ss", timeZone: TimeZone    = TimeZone.getDefault()): Date {
    // Reads the text as a time in the given zone, by default the device zone, using the Spanish
    // locale.
    val formatter =  SimpleDateFormat(dateFormat, getLocale())
    formatter.timeZone = timeZone
    return  formatter.parse(this)
}

fun getLocale(): Locale {
    // also set the locale on the SimpleDateFormat object
    return  Locale("es")
}

/*
* Date format with particular time zone
* */
fun Date.FormatDate(dateFormat: String="yyyy-MM-dd HH:mm:ss", timeZone: TimeZone = TimeZone.getTimeZone("UTC")): String{
    val parser =  SimpleDateFormat(dateFormat)
    parser.timeZone = timeZone
    return parser.format(this)
}
fun String.toDate(dateFormat: String = "yyyy-MM-dd HH:mm:ss", timeZone: TimeZone = TimeZone.getTimeZone("UTC")): Date {
    // Parses the text in the given zone, UTC by default. It then formats that instant in the
    // device zone through formatTo and reparses it in the device zone. For numeric patterns this
    // yields the same instant, truncated to the pattern's precision.
    val parser =  SimpleDateFormat(dateFormat)
    parser.timeZone = timeZone
    val date =  parser.parse(this)
    val format = SimpleDateFormat(dateFormat)
    val utcDate =  format.parse(date.formatTo(dateFormat))
    return  utcDate

}

/*
 * Date format with particular time zone
 * */
fun Date.formatTo(dateFormat: String, timeZone: TimeZone    = TimeZone.getDefault()): String{
    // The Spanish locale affects only text fields, so MMMM, for example, gives Spanish month
    // names.
    val formatter =  SimpleDateFormat(dateFormat, getLocale())
    formatter.timeZone = timeZone
    return formatter.format(this)
}

@Throws(ParseException::class)
fun String.toUTC(dateFormat:String = "yyyy-MM-dd HH:mm:ss") {
    val sdf = SimpleDateFormat(dateFormat)
    sdf.timeZone = TimeZone.getTimeZone("UTC")
    sdf.parse(this)
}

fun String.toDateGMT(dateFormat:String = "yyyy-MM-dd HH:mm:ss", timeZone: TimeZone = TimeZone.getTimeZone("UTC")): Date {
    // Reads the text as a time in the given zone, UTC by default, and returns that instant
    // unchanged.
    val parser = SimpleDateFormat(dateFormat)
    parser.timeZone = timeZone
    val date =  parser.parse(this)
    return date
}

/*
 * Date format with particular time zone
 * */
fun Date.formatToGMT(dateFormat: String, timeZone: TimeZone    = TimeZone.getTimeZone("UTC")): String{
    val date = this
    // Formats with the default locale in the given zone, UTC by default, unlike formatTo, which
    // uses the device zone and the Spanish locale.
    val formatter =  SimpleDateFormat(dateFormat)
    formatter.timeZone = timeZone
    val result = formatter.format(date)
    return result
}

fun Date.localDateFormat(context: Context) : String{
    // Uses the device's short date pattern from system settings, so the field order, such as day
    // before month, follows the user's locale.
    val defaultFormat = SimpleDateFormat(getLocalDateFormat(context), Locale.getDefault()) // Retrieves the default date format pattern.
    defaultFormat.timeZone = TimeZone.getDefault()
    return defaultFormat.format(this)
}

fun Date.formatToShortDate(): String{
    // Formats only the date, in the default locale's LONG style, which spells out the month.
    return DateFormat.getDateInstance(DateFormat.LONG).format(this)
}

fun Date.formatToShortDateTime(): String{
    // Formats date and time in the default locale's MEDIUM style, in the device zone.
    return DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM).format(this)
}

fun getLocalDateFormat(context: Context): String
{
    // Casts the system date format to SimpleDateFormat to read its pattern; toLocalizedPattern
    // returns that pattern with locale-specific pattern letters.
    val dateFormat = android.text.format.DateFormat.getDateFormat(context) as SimpleDateFormat
    return dateFormat.toLocalizedPattern() // Retrieves the default date format pattern.
}

fun Date.inBetween(startDate: Date, endDate: Date):Boolean{
    Logs.p("startDate - ${startDate.formatTo("yyyy-MM-dd HH:mm:ss")}")
    Logs.p("endDate - ${endDate.formatTo("yyyy-MM-dd HH:mm:ss")}")
    Logs.p("currentDates - ${this.formatTo("yyyy-MM-dd HH:mm:ss")}")
    // Both bounds are exclusive, so a date equal to startDate or endDate gives false.
    return this.after(startDate) && this.before(endDate)
}

fun String.formatToPhone():String{
    var formatedString = ""
    // Needs at least ten characters. The second insert index counts the first dash, so the dashes
    // fall after the third and sixth original characters, and 5551234567 becomes 555-123-4567.
    // Shorter input gives an empty string.
    if (this.length >= 10) {
        var str:StringBuilder = StringBuilder(this)
        str.insert(3, "-")
        str.insert(7, "-")
        formatedString = str.toString()
    }
    return formatedString
}

/*
 * Round of in double decimal
 * */
fun roundOffDecimal(number: Double): Double {
    // '.' as decimal separator so the result can be parsed back
    val df = DecimalFormat("#.##", DecimalFormatSymbols(Locale.US))
    // CEILING rounds toward positive infinity at two places, so 1.231 becomes 1.24 and -1.239
    // becomes -1.23. The # pattern drops trailing zeros.
    df.roundingMode = RoundingMode.CEILING
    return df.format(number).toDouble()
}

/*
 * Round off in two decimal
 * */
fun roundOffDecimalTwoDigit(number: Double): Double {
    // '.' as decimal separator so the result can be parsed back
    val df = DecimalFormat("#.##", DecimalFormatSymbols(Locale.US))
    // Uses the same rounding as roundOffDecimal, so 2.001 becomes 2.01.
    df.roundingMode = RoundingMode.CEILING
    return df.format(number).toDouble()
}

fun String.alertOk(msg:String, context: Context) {
    // The dialog cannot be dismissed with back or an outside tap; only the OK button, which
    // cancels it, closes it.
    val builder = AlertDialog.Builder(context)
    builder.setMessage(msg).setCancelable(false)
        .setNegativeButton("OK") { dialog: DialogInterface, id: Int ->
            dialog.cancel()
        }
    val alert = builder.create()
    alert.setTitle("Alert")
    alert.show()
}

fun ImageView.setSvgColor(context: Context, colorId: Int) {
    //Apply the color filter for the vector image

    setColorFilter(ContextCompat.getColor(context, colorId),PorterDuff.Mode.SRC_IN)
}

fun Activity.navigateToAddressOnMap(address: String?) {
    // Uri.encode escapes spaces and other reserved characters so the address stays a single query
    // value.
    val uri = "http://maps.google.co.in/maps?q=${Uri.encode(address)}"
    this.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(uri)))
}

fun Activity.dialNumber(number: String?) {
    val uri = "tel:$number".trim()
    // ACTION_DIAL opens the dialer with the number filled in but does not place the call.
    this.startActivity(Intent(Intent.ACTION_DIAL, Uri.parse(uri)))
}

fun defaultDateFormat(context: Context): String {
    // Returns the same pattern as getLocalDateFormat.
    val dateFormat = android.text.format.DateFormat.getDateFormat(context) as SimpleDateFormat
    return dateFormat.toLocalizedPattern() // Retrieves the default date format pattern.
}

/**
 * Legacy mode separates block-level elements with blank lines in the resulting styled text.
 */
fun fromHtml(str: String): Spanned =
    Html.fromHtml(
        str,
        Html.FROM_HTML_MODE_LEGACY
    )
