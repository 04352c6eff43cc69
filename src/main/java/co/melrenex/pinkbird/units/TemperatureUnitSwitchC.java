/*
 * The array is indexed by TemperatureUnit ordinal and holds 1 for CELSIUS, 2 for FAHRENHEIT and 0
 * for any other constant, the same mapping as TemperatureUnitSwitchA.
 */
package co.melrenex.pinkbird.units;

/**
 * Ordinal lookup table for switch statements over {@link TemperatureUnit}.
 */
final public class TemperatureUnitSwitchC {
    public static final int[] $SwitchMap$co$melrenex$pinkbird$units$TemperatureUnit = new int[TemperatureUnit.values().length];

    static {
        $SwitchMap$co$melrenex$pinkbird$units$TemperatureUnit[TemperatureUnit.CELSIUS.ordinal()] = 1;
        $SwitchMap$co$melrenex$pinkbird$units$TemperatureUnit[TemperatureUnit.FAHRENHEIT.ordinal()] = 2;
    }
}
