/*
 * Represents a height as a unit singleton that carries its own value, either centimeters or
 * decimal feet. withFactor sets that value, and a conversion writes its result into the target
 * constant and returns it, leaving the source unchanged. Display text comes from string resources.
 */
package co.melrenex.pinkbird.units

import android.support.annotation.StringRes

import co.melrenex.pinkbird.R
import co.melrenex.pinkbird.util.formatFloat
import co.melrenex.pinkbird.util.getString

import java.util.Locale

/**
 * The value and resource ids are marked transient, so serializers that honor the flag keep only
 * the constant.
 */
enum class HeightUnit(@Transient var factor: Float,
                      @Transient @StringRes private val formatResId: Int,
                      @Transient @StringRes private val labelResId: Int) {
    CM(0f, R.string.format_cm, R.string.cm) {
        override fun toFeet(): HeightUnit {
            // Overwrites any value FEET held: 170 cm gives 170 × 0.0328084 ≈ 5.577 ft.
            FEET.factor = factor * 0.0328084f
            return FEET
        }

        override fun toCentimeters(): HeightUnit {
            return CM
        }
    },
    FEET(0f, R.string.format_feet_inch, R.string.feet) {
        override fun toFeet(): HeightUnit {
            return FEET
        }

        override fun toCentimeters(): HeightUnit {
            // For example, 5.5 ft gives 5.5 × 30.48 = 167.64 cm, stored on CM.
            CM.factor = factor * 30.48f
            return CM
        }

        override val displayText: String
            get() {
                val feetAndInches = feetAndInches
                return feetAndInches.first.toString() + "'" + feetAndInches.second.toString() + "\""
            }
    };

    abstract fun toFeet(): HeightUnit
    abstract fun toCentimeters(): HeightUnit

    val label: String
        get() = getString(labelResId)

    open val displayText: String
        get() {
            return String.format(getString(formatResId), factor.formatFloat(1), Locale.ENGLISH)
        }

    fun withFactor(factor: Float): HeightUnit {
        this.factor = factor
        return this
    }

    val value: Float
        get() = factor

    /**
     * Both parts are truncated: 170 cm becomes 5.577 ft, so 5 feet and 0.577 × 12 ≈ 6.93, which
     * gives 6 inches. Reading this on CM also overwrites FEET's value.
     */
    val feetAndInches: Pair<Int, Int>
        get() {
            val feet = this.toFeet().factor
            val feetDis = feet.toInt()
            val inchDis = ((feet - feetDis) * 12).toInt()
            return Pair(feetDis, inchDis)
        }

    companion object HeightUnitCompanion {
        val default: HeightUnit
            get() {
                return CM
            }
    }
}
