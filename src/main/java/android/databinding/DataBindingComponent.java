package android.databinding;

/**
 * What the data-binding processor generates when the app declares no instance binding adapters.
 */
public interface DataBindingComponent {
}
