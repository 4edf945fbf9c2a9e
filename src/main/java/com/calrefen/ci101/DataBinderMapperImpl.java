/*
 * Maps the two data-bound layouts, activity_add_dating and activity_dating_detail, to their
 * binding classes for the Android data binding library. getDataBinder converts an R.layout id into
 * a local constant, checks the root view's tag and builds the matching binding; getLayoutId does
 * the reverse lookup from a tag string. convertBrIdToString names bindable properties by BR id,
 * and collectDependencies adds the base adapters mapper so its layouts resolve too.
 */
package com.calrefen.ci101;

import android.databinding.DataBinderMapper;
import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import com.calrefen.ci101.databinding.ActivityAddDatingBindingImpl;
import com.calrefen.ci101.databinding.ActivityDatingDetailBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
  private static final int LAYOUT_ACTIVITYADDDATING = 1;

  private static final int LAYOUT_ACTIVITYDATINGDETAIL = 2;

  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(2);

  static {
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_add_dating, LAYOUT_ACTIVITYADDDATING);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_dating_detail, LAYOUT_ACTIVITYDATINGDETAIL);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // SparseIntArray.get returns 0 for an unknown layout id, so the check below returns null for
    // layouts not listed here.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  LAYOUT_ACTIVITYADDDATING: {
          // The tag must be the layout name plus the _0 suffix; a mismatched tag throws instead of
          // binding the view to the wrong class.
          if ("layout/activity_add_dating_0".equals(tag)) {
            return new ActivityAddDatingBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_add_dating is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYDATINGDETAIL: {
          if ("layout/activity_dating_detail_0".equals(tag)) {
            return new ActivityDatingDetailBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_dating_detail is invalid. Received: " + tag);
        }
      }
    }
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // No case is listed for a views array, so a known layout only gets the tag check and then
    // null.
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
      }
    }
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    if (tag == null) {
      return 0;
    }
    // Unknown or null tags yield 0, the same value the lookup above treats as not found.
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // Returns null for ids not in InnerBrLookup.
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    // Adds the mapper from the library's base adapters so lookups also cover its bindings.
    result.add(new com.android.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  private static class InnerBrLookup {
    /**
     * Indexed by BR id, with names for ids 0 through 31; id 0 maps to _all, and an id outside that
     * range yields null.
     */
    static final SparseArray<String> sKeys = new SparseArray<String>(33);

    static {
      sKeys.put(0, "_all");
      sKeys.put(1, "viewHolder");
      sKeys.put(2, "itemEventHandler");
      sKeys.put(3, "model");
      sKeys.put(4, "spchildFlag");
      sKeys.put(5, "education");
      sKeys.put(6, "spIntro");
      sKeys.put(7, "carFlag");
      sKeys.put(8, "orimap");
      sKeys.put(9, "intro");
      sKeys.put(10, "dating");
      sKeys.put(11, "spHeight");
      sKeys.put(12, "place");
      sKeys.put(13, "height");
      sKeys.put(14, "placeCode");
      sKeys.put(15, "spMoney");
      sKeys.put(16, "address");
      sKeys.put(17, "childFlag");
      sKeys.put(18, "work");
      sKeys.put(19, "sex");
      sKeys.put(20, "spAge");
      sKeys.put(21, "userName");
      sKeys.put(22, "userId");
      sKeys.put(23, "likenum");
      sKeys.put(24, "spEducation");
      sKeys.put(25, "money");
      sKeys.put(26, "createTime");
      sKeys.put(27, "islike");
      sKeys.put(28, "conmodel");
      sKeys.put(29, "houseFlag");
      sKeys.put(30, "age");
      sKeys.put(31, "marryFlag");
    }
  }

  private static class InnerLayoutIdLookup {
    /**
     * Tag-to-layout map read by getLayoutId; its keys match the tags getDataBinder accepts.
     */
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(2);

    static {
      sKeys.put("layout/activity_add_dating_0", R.layout.activity_add_dating);
      sKeys.put("layout/activity_dating_detail_0", R.layout.activity_dating_detail);
    }
  }
}
