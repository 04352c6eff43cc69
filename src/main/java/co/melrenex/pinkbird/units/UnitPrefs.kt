/*
 * Stores the chosen temperature, weight and height units in Prefs by enum name, and falls back to
 * each enum's default when reading fails.
 */
package co.melrenex.pinkbird.units

import co.melrenex.pinkbird.util.Prefs

object UnitPrefs {
var temperatureUnit: TemperatureUnit
    get() = try {
        val stored = Prefs.getString("key_temperature_unit")
        TemperatureUnit.valueOf(stored)
    } catch (e: Exception) {
        TemperatureUnit.default
    }
    set(unit) = Prefs.setString("key_temperature_unit", unit.name)

var weightUnit: WeightUnit
    get() = try {
        val stored = Prefs.getString("key_weight_unit")
        WeightUnit.valueOf(stored)
    } catch (e: Exception) {
        WeightUnit.default
    }
    set(unit) = Prefs.setString("key_weight_unit", unit.name)

var heightUnit: HeightUnit
    get() = try {
        val stored = Prefs.getString("key_height_unit")
        HeightUnit.valueOf(stored)
    } catch (e: Exception) {
        HeightUnit.default
    }
    set(unit) = Prefs.setString("key_height_unit", unit.name)
}
