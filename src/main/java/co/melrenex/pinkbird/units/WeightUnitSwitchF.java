package co.melrenex.pinkbird.units;

/**
 * Ordinal lookup table for switch statements over {@link WeightUnit}.
 */
final public class WeightUnitSwitchF {
    public static final int[] $SwitchMap$co$melrenex$pinkbird$units$WeightUnit = new int[WeightUnit.values().length];

    static {
        $SwitchMap$co$melrenex$pinkbird$units$WeightUnit[WeightUnit.POUNDS.ordinal()] = 1;
        // Order is reversed from WeightUnitSwitchE, so POUNDS maps to case 1.
        $SwitchMap$co$melrenex$pinkbird$units$WeightUnit[WeightUnit.KILOGRAMS.ordinal()] = 2;
    }
}
