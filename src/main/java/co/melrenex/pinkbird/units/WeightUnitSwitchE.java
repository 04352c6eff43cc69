package co.melrenex.pinkbird.units;

/**
 * Ordinal lookup table for switch statements over {@link WeightUnit}.
 */
final public class WeightUnitSwitchE {
    /**
     * Ordinal-indexed case numbers: KILOGRAMS 1, POUNDS 2; any other constant stays 0.
     */
    public static final int[] $SwitchMap$co$melrenex$pinkbird$units$WeightUnit = new int[WeightUnit.values().length];

    static {
        $SwitchMap$co$melrenex$pinkbird$units$WeightUnit[WeightUnit.KILOGRAMS.ordinal()] = 1;
        $SwitchMap$co$melrenex$pinkbird$units$WeightUnit[WeightUnit.POUNDS.ordinal()] = 2;
    }
}
