/*
 * Maps each TemperatureUnit ordinal to a case number in the order opposite to its neighbours:
 * FAHRENHEIT to 1 and CELSIUS to 2. Any other constant's slot stays 0.
 */
package co.melrenex.pinkbird.units;

/**
 * Ordinal lookup table for switch statements over {@link TemperatureUnit}.
 */
final public class TemperatureUnitSwitchB {
    public static final int[] $SwitchMap$co$melrenex$pinkbird$units$TemperatureUnit = new int[TemperatureUnit.values().length];

    static {
        $SwitchMap$co$melrenex$pinkbird$units$TemperatureUnit[TemperatureUnit.FAHRENHEIT.ordinal()] = 1;
        $SwitchMap$co$melrenex$pinkbird$units$TemperatureUnit[TemperatureUnit.CELSIUS.ordinal()] = 2;
    }
}
