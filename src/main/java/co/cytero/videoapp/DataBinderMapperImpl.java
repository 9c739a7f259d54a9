/*
 * Maps layout resource ids and view tags to binding objects for the two layouts handled here, and
 * maps property ids back to names. getDataBinder turns a layout id into a local constant through
 * INTERNAL_LAYOUT_ID_LOOKUP, then checks the root view's tag before building the binding.
 * getLayoutId goes the other way, from tag to layout id. Layouts not listed here give null or 0,
 * and collectDependencies returns the base adapters mapper as a dependency.
 */
package co.cytero.videoapp;

import android.databinding.DataBinderMapper;
import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import co.cytero.videoapp.databinding.FragmentActionBarBindingImpl;
import co.cytero.videoapp.databinding.FragmentVideoInfoBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
  private static final int LAYOUT_FRAGMENTACTIONBAR = 1;
  private static final int LAYOUT_FRAGMENTVIDEOINFO = 2;
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(2);
  static {
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.zinio.zinio.R.layout.fragment_action_bar, LAYOUT_FRAGMENTACTIONBAR);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.zinio.zinio.R.layout.fragment_video_info, LAYOUT_FRAGMENTVIDEOINFO);
  }
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // SparseIntArray.get returns 0 for an unknown id, so the check below lets only the two listed
    // layouts through.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  LAYOUT_FRAGMENTACTIONBAR: {
          // The exact tag string is required; a view whose tag differs, even for the right layout
          // id, gets IllegalArgumentException rather than a null result.
          if ("layout/fragment_action_bar_0".equals(tag)) {
            return new FragmentActionBarBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_action_bar is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTVIDEOINFO: {
          if ("layout/fragment_video_info_0".equals(tag)) {
            return new FragmentVideoInfoBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_video_info is invalid. Received: " + tag);
        }
      }
    }
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] view, int layoutId) {
    // Neither listed layout is built in the multi-view form: after checking the first view's tag,
    // null is returned either way.
    if(view == null || view.length == 0) {
      return null;
    }
    if(INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId) > 0) {
      if(view[0].getTag() == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }
  @Override
  public int getLayoutId(String tag) {
    if (tag == null) {
      return 0;
    }
    // Unknown tags map to 0, the same value used for an unlisted layout id.
    final Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    result.add(new com.android.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  private static class InnerBrLookup {
    static final SparseArray<String> sKeys = new SparseArray<String>(3);

    static {
      sKeys.put(0, "_all");
      sKeys.put(1, "viewModel");
    }
  }

  private static class InnerLayoutIdLookup {
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(2);

    static {
      sKeys.put("layout/fragment_action_bar_0", com.zinio.zinio.R.layout.fragment_action_bar);
      sKeys.put("layout/fragment_video_info_0", com.zinio.zinio.R.layout.fragment_video_info);
    }
  }
}
