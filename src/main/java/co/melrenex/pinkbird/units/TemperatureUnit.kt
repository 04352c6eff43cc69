/*
 * Represents a temperature as a Celsius or Fahrenheit singleton that holds a mutable value, and
 * formats it for display. convertTo writes the converted value into the target constant and
 * returns that constant. Converting to the same unit returns the receiver unchanged. The starting
 * values, 0 and 32, are the same freezing point in each scale, and isDefault checks for them.
 */
package co.melrenex.pinkbird.units

import android.support.annotation.StringRes

import co.melrenex.pinkbird.R
import co.melrenex.pinkbird.util.formatFloat
import co.melrenex.pinkbird.util.getString

import java.util.Locale

enum class TemperatureUnit(@Transient var factor: Float, @Transient @StringRes private val formatResId: Int,
                           @Transient @StringRes private val labelResId: Int) {
    CELSIUS(0f, R.string.format_celsius, R.string.celsius) {
        override fun convertTo(unit: TemperatureUnit): TemperatureUnit {
            return when (unit) {
                CELSIUS -> this
                FAHRENHEIT -> {
                    // For example, 37 °C gives 37 × 1.8 + 32 = 98.6 °F.
                    FAHRENHEIT.factor = factor * 1.8f + 32
                    FAHRENHEIT
                }
            }
        }
    },
    FAHRENHEIT(32f, R.string.format_fahrenheit, R.string.fahrenheit) {
        override fun convertTo(unit: TemperatureUnit): TemperatureUnit {
            return when (unit) {
                FAHRENHEIT -> this
                CELSIUS -> {
                    // Reverses the Celsius formula: 98.6 °F gives (98.6 − 32) / 1.8 = 37 °C.
                    CELSIUS.factor = (factor - 32f) / 1.8f
                    CELSIUS
                }
            }
        }
    };

    abstract fun convertTo(unit: TemperatureUnit): TemperatureUnit

    val label: String
        get() = getString(labelResId)

    open val displayText: String
        get() {
            return String.format(getString(formatResId), factor.formatFloat(1), Locale.ENGLISH)
        }

    fun withFactor(factor: Float): TemperatureUnit {
        this.factor = factor
        return this
    }

    val value: Float
        get() = factor

    /**
     * True only while the value exactly equals the constant's starting value, so any other
     * reading, even 0.1 °C, counts as set.
     */
    val isDefault: Boolean
        get() {
            return when (this) {
                CELSIUS -> factor == 0f
                FAHRENHEIT -> factor == 32f
            }
        }

    companion object TemperatureUnitCompanion {
        val default: TemperatureUnit
            get() {
                return CELSIUS
            }
    }
}
