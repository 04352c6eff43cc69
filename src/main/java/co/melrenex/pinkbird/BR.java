package co.melrenex.pinkbird;

/**
 * What the data-binding processor generates: ids of the bindable variables.
 */
public class BR {
    /**
     * Id 0 means all variables at once. These ids must match convertBrIdToString.
     */
    public static final int _all = 0;

    public static final int viewModel = 1;
}
