package android.databinding;

/**
 * The app-wide mapper DataBindingUtil asks: the module's own mapper and, through it, the mappers it
 * depends on. Written by hand in the style of the generated class (no annotation processor runs).
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
  /**
   * Package-private is enough, since DataBindingUtil sits in this same package.
   */
  DataBinderMapperImpl() {
    addMapper(new co.cytero.videoapp.DataBinderMapperImpl());
  }
}
