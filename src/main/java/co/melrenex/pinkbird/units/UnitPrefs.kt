package co.melrenex.pinkbird.units

import co.melrenex.pinkbird.util.PbPrefs

var temperatureUnit: TemperatureUnit
    get() = try {
        val stored = PbPrefs.getString("key_temperature_unit")
        TemperatureUnit.valueOf(stored)
    } catch (e: Exception) {
        TemperatureUnit.default
    }
    set(unit) = PbPrefs.string("key_temperature_unit", unit.name)

var weightUnit: WeightUnit
    get() = try {
        val stored = PbPrefs.getString("key_weight_unit")
        WeightUnit.valueOf(stored)
    } catch (e: Exception) {
        WeightUnit.default
    }
    set(unit) = PbPrefs.string("key_weight_unit", unit.name)

var heightUnit: HeightUnit
    get() = try {
        val stored = PbPrefs.getString("key_height_unit")
        HeightUnit.valueOf(stored)
    } catch (e: Exception) {
        HeightUnit.default
    }
    set(unit) = PbPrefs.string("key_height_unit", unit.name)
