package android.databinding;

/**
 * What the data-binding processor generates: the mapper DataBindingUtil loads, holding the app's mapper.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
    DataBinderMapperImpl() {
        // Registers the app package's mapper, which holds the app's binding layouts.
        addMapper(new co.melrenex.pinkbird.DataBinderMapperImpl());
    }
}
