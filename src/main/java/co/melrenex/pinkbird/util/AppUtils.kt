/*
 * Top-level helpers that rescale Long values by 1000 depending on their size, parse integers with
 * a fallback, look up resources, pick random array elements and format floats. getString resolves
 * against the current tracked context when there is one, while the other resource lookups always
 * use App.context.
 */
package co.melrenex.pinkbird.util

import android.graphics.drawable.Drawable
import android.support.annotation.DimenRes
import android.support.annotation.DrawableRes
import android.support.annotation.StringRes
import android.support.v4.content.ContextCompat
import co.melrenex.pinkbird.application.App
import java.util.Locale
import java.util.Random

/**
 * Only values above the threshold are divided: 1,700,000,000,000 becomes 1,700,000,000, while
 * 1,700,000,000 is returned unchanged.
 */
fun Long.toSeconds() = if(this > 999999999999L) this / 1000 else this

/**
 * Any exception, not just a malformed number, yields 0; "abc" and "3000000000" (beyond Int range)
 * both return 0.
 */
fun parseIntOrZero(value: String) = try {
  Integer.parseInt(value)
} catch (e: Exception){
  0
}

/**
 * Uses the tracker's current context when it has one and falls back to App.context when it returns
 * null.
 */
fun currentContext() = ActivityTracker.getInstance().run { getCurrentContext() ?: App.context }

fun getString(@StringRes resId:Int): String = currentContext().getString(resId)

fun getDimension(@DimenRes dimenId:Int) = App.context.resources.getDimension(dimenId)

fun getDrawable(@DrawableRes resId: Int): Drawable {
  // The !! throws if ContextCompat finds no drawable for the id.
  return ContextCompat.getDrawable(App.context, resId)!!
}

/**
 * An empty array makes Random.nextInt(0) throw IllegalArgumentException.
 */
fun IntArray.randomElement() = this[Random().nextInt(this.size)]

/**
 * The receiver is ignored; the width always comes from App.context's display metrics.
 */
fun Any?.getScreenWidth(): Int {
  val resources = App.context.resources
  val metrics = resources.displayMetrics
  return metrics.widthPixels
}

fun Float.formatFloat(decimal: Int): String {
  // Locale.ENGLISH keeps a dot as the decimal separator, e.g. 3.14159f.formatFloat(2) gives
  // "3.14".
  return String.format(Locale.ENGLISH,"%.${decimal}f", this)
}

/**
 * Values at or below the threshold are multiplied: 1,700,000,000 becomes 1,700,000,000,000, while
 * larger values are returned as given.
 */
fun Long.toMillis() = if(this > 9999999999) this else this * 1000
