/*
 * Represents a weight as a kilogram or pound singleton that holds a mutable value, with conversion
 * and display text taken from resources. convertTo stores the result on the target constant and
 * returns it, leaving the source as it was. Converting to the same unit returns the receiver.
 */
package co.melrenex.pinkbird.units

import android.support.annotation.StringRes

import co.melrenex.pinkbird.R
import co.melrenex.pinkbird.util.formatFloat
import co.melrenex.pinkbird.util.getString

import java.util.Locale

enum class WeightUnit(@Transient var factor: Float, @Transient @StringRes private val formatResId: Int,
                      @Transient @StringRes private val labelResId: Int) {
    KILOGRAMS(0f, R.string.format_kilogram, R.string.kg) {
        override fun convertTo(unit: WeightUnit): WeightUnit {
            return when (unit) {
                KILOGRAMS -> this
                POUNDS -> {
                    // Overwrites any value POUNDS held: 60 kg gives 60 × 2.2046 ≈ 132.28 lb.
                    POUNDS.factor = factor * 2.2046f
                    POUNDS
                }
            }
        }
    },
    POUNDS(0f, R.string.format_pound, R.string.pound) {
        override fun convertTo(unit: WeightUnit): WeightUnit {
            return when (unit) {
                POUNDS -> this
                KILOGRAMS -> {
                    // Divides by the same factor, so 132.28 lb gives back about 60 kg, apart from
                    // float rounding.
                    KILOGRAMS.factor = factor / 2.2046f
                    KILOGRAMS
                }
            }
        }
    };

    abstract fun convertTo(unit: WeightUnit): WeightUnit

    val label: String
        get() = getString(labelResId)

    open val displayText: String
        get() {
            return String.format(getString(formatResId), factor.formatFloat(1), Locale.ENGLISH)
        }

    fun withFactor(factor: Float): WeightUnit {
        this.factor = factor
        return this
    }

    val value: Float
        get() = factor

    companion object WeightUnitCompanion {
        val default: WeightUnit
            get() {
                return KILOGRAMS
            }
    }
}
