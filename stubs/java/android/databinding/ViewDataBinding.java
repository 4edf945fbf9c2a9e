// Stand-in for the data-binding runtime (not served by any registry): base of the generated
// bindings. Maps tagged views, watches the bound Observables and re-runs executeBindings on the
// main thread after a change.
package android.databinding;

import android.os.Handler;
import android.os.Looper;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Rebinds are posted to one main-looper Handler, whereas the library waits for the Choreographer's
 * next frame. A pending rebind runs here even while the root is detached from its window, whereas
 * the library waits for it to be attached. No lifecycle owner holds rebinds back here.
 */
public abstract class ViewDataBinding extends BaseObservable {
    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());

    private final View mRoot;
    private final Observable[] mObserved;
    private final Observable.OnPropertyChangedCallback[] mCallbacks;
    private boolean mRebindPending;
    private boolean mExecuting;
    private final Runnable mRebind = () -> {
        synchronized (this) {
            mRebindPending = false;
        }
        executePendingBindings();
    };

    protected ViewDataBinding(Object bindingComponent, View root, int localFieldCount) {
        mRoot = root;
        mObserved = new Observable[localFieldCount];
        mCallbacks = new Observable.OnPropertyChangedCallback[localFieldCount];
    }

    public View getRoot() {
        return mRoot;
    }

    public abstract void invalidateAll();

    public abstract boolean hasPendingBindings();

    public abstract boolean setVariable(int variableId, Object value);

    protected abstract boolean onFieldChange(int localFieldId, Object object, int fieldId);

    protected abstract void executeBindings();

    public void executePendingBindings() {
        if (mExecuting) {
            requestRebind();
            return;
        }
        mExecuting = true;
        try {
            executeBindings();
        } finally {
            mExecuting = false;
        }
    }

    // Like the original, the views are updated on the next turn of the main looper.
    protected void requestRebind() {
        synchronized (this) {
            if (mRebindPending) {
                return;
            }
            mRebindPending = true;
        }
        sMainHandler.post(mRebind);
    }

    // The generated classes clear the root's tag before this, so the tag then holds the binding.
    protected void setRootTag(View root) {
        // The library stores the binding under a keyed tag and leaves the plain tag to the app.
        // Here the plain tag holds it, so getTag() on a bound root returns the binding.
        root.setTag(this);
    }

    static ViewDataBinding getBinding(View root) {
        Object tag = root.getTag();
        return tag instanceof ViewDataBinding ? (ViewDataBinding) tag : null;
    }

    protected boolean updateRegistration(final int localFieldId, Observable observable) {
        Observable old = mObserved[localFieldId];
        if (old == observable) {
            return false;
        }
        if (old != null) {
            old.removeOnPropertyChangedCallback(mCallbacks[localFieldId]);
        }
        mObserved[localFieldId] = observable;
        mCallbacks[localFieldId] = null;
        if (observable != null) {
            // The observable holds this callback strongly, so an observable that outlives the
            // screen keeps the binding reachable. The library registers through weak references
            // instead.
            Observable.OnPropertyChangedCallback callback = new Observable.OnPropertyChangedCallback() {
                @Override
                public void onPropertyChanged(Observable sender, int fieldId) {
                    if (mObserved[localFieldId] == sender && onFieldChange(localFieldId, sender, fieldId)) {
                        requestRebind();
                    }
                }
            };
            mCallbacks[localFieldId] = callback;
            observable.addOnPropertyChangedCallback(callback);
        }
        return true;
    }

    // Slot N gets the view tagged "binding_N" (the root: "layout/<name>_N") or, failing a tag, the
    // slot that viewsWithIds gives its id. The app's layouts include no other layouts.
    protected static Object[] mapBindings(DataBindingComponent bindingComponent, View root, int numBindings,
                                          IncludedLayouts includes, SparseIntArray viewsWithIds) {
        Object[] bindings = new Object[numBindings];
        mapBindings(root, true, bindings, viewsWithIds);
        return bindings;
    }

    private static void mapBindings(View view, boolean isRoot, Object[] bindings, SparseIntArray viewsWithIds) {
        int index = -1;
        Object tag = view.getTag();
        if (tag instanceof String) {
            String s = (String) tag;
            if (isRoot && s.startsWith("layout/")) {
                index = parseIndex(s.substring(s.lastIndexOf('_') + 1));
            } else if (s.startsWith("binding_")) {
                index = parseIndex(s.substring(8));
            }
        }
        if (index < 0 && viewsWithIds != null && view.getId() != View.NO_ID) {
            index = viewsWithIds.get(view.getId(), -1);
        }
        if (index >= 0 && index < bindings.length && bindings[index] == null) {
            bindings[index] = view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                mapBindings(group.getChildAt(i), false, bindings, viewsWithIds);
            }
        }
    }

    private static int parseIndex(String s) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    protected static <T extends ViewDataBinding> T inflateInternal(LayoutInflater inflater, int layoutId, ViewGroup parent,
                                                                   boolean attachToParent, Object bindingComponent) {
        DataBindingComponent component = (DataBindingComponent) bindingComponent;
        if (!attachToParent || parent == null) {
            return DataBindingUtil.bind(component, inflater.inflate(layoutId, parent, false), layoutId);
        }
        int start = parent.getChildCount();
        inflater.inflate(layoutId, parent, true);
        return DataBindingUtil.bindToAddedViews(component, parent, start, layoutId);
    }

    protected static ViewDataBinding bind(Object bindingComponent, View root, int layoutId) {
        return DataBindingUtil.bind((DataBindingComponent) bindingComponent, root, layoutId);
    }

    // Type of the generated sIncludes field, which is always null here.
    protected static class IncludedLayouts {
    }
}
