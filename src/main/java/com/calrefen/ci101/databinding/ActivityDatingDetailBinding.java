/*
 * Declares the layout binding for activity_dating_detail: it holds final references to the
 * layout's named views and a @Bindable Dating that a concrete subclass binds through setDating.
 * The static inflate methods build the view tree from the layout resource, and the bind methods
 * attach a binding to a view that has already been inflated. Both end up in ViewDataBinding, which
 * picks the concrete subclass for the layout id.
 */
package com.calrefen.ci101.databinding;

import android.databinding.Bindable;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calrefen.ci101.R;
import com.calrefen.ci101.dating.bean.Dating;
import com.youth.banner.Banner;

/**
 * Each public view field is set once in the constructor and is never reassigned.
 */
public abstract class ActivityDatingDetailBinding extends ViewDataBinding {
    @NonNull
    public final CollapsingToolbarLayout CollapsingToolbarLayout;
    @NonNull
    public final ImageView add;
    @NonNull
    public final AppBarLayout appbarlayout;
    @NonNull
    public final LinearLayout back;
    @NonNull
    public final Banner banner;
    @NonNull
    public final LinearLayout bottom;
    @NonNull
    public final TextView del;
    @NonNull
    public final TextView flower;
    @NonNull
    public final TextView imgNum;
    @NonNull
    public final TextView message;
    @NonNull
    public final TextView num;
    @NonNull
    public final TextView phone;
    @NonNull
    public final ImageView sex;
    @NonNull
    public final View status;
    @NonNull
    public final Toolbar toolbar;
    @NonNull
    public final LinearLayout top;
    @NonNull
    public final TextView topTitle;
    @NonNull
    public final FrameLayout topView;
    @NonNull
    public final TextView userName;
    //dating
    @Bindable
    protected Dating mDating;

    /**
     * _localFieldCount goes to ViewDataBinding and sets how many observable slots the subclass may
     * register; the views arrive already resolved and are stored in parameter order.
     */
    protected ActivityDatingDetailBinding(Object _bindingComponent, View _root, int _localFieldCount,
                                       CollapsingToolbarLayout CollapsingToolbarLayout, ImageView add,
                                       AppBarLayout appbarlayout, LinearLayout back, Banner banner,
                                       LinearLayout bottom, TextView del, TextView flower, TextView imgNum,
                                       TextView message, TextView num, TextView phone, ImageView sex, View status,
                                       Toolbar toolbar, LinearLayout top, TextView topTitle, FrameLayout topView,
                                       TextView userName) {
        super(_bindingComponent, _root, _localFieldCount);
        this.CollapsingToolbarLayout = CollapsingToolbarLayout;
        this.add = add;
        this.appbarlayout = appbarlayout;
        this.back = back;
        this.banner = banner;
        this.bottom = bottom;
        this.del = del;
        this.flower = flower;
        this.imgNum = imgNum;
        this.message = message;
        this.num = num;
        this.phone = phone;
        this.sex = sex;
        this.status = status;
        this.toolbar = toolbar;
        this.top = top;
        this.topTitle = topTitle;
        this.topView = topView;
        this.userName = userName;
    }

    /**
     * Implementations are expected to store the value in mDating and schedule a rebind.
     */
    public abstract void setDating(@Nullable Dating dating);

    /**
     * Returns the stored reference, or null before setDating has been called.
     */
    @Nullable
    public Dating getDating() {
        return mDating;
    }

    /**
     * Uses the process-wide default DataBindingComponent, which may be null.
     */
    @NonNull
    public static ActivityDatingDetailBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static ActivityDatingDetailBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
                                                   boolean attachToRoot, @Nullable Object component) {
        // Inflates by layout resource id; with attachToRoot false, root only supplies layout
        // parameters.
        return ViewDataBinding.<ActivityDatingDetailBinding>inflateInternal(inflater, R.layout.activity_dating_detail, root,
                attachToRoot, component);
    }

    @NonNull
    public static ActivityDatingDetailBinding inflate(@NonNull LayoutInflater inflater) {
        // With no parent, the inflated root is not attached anywhere and gets no parent layout
        // parameters.
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static ActivityDatingDetailBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        return ViewDataBinding.<ActivityDatingDetailBinding>inflateInternal(inflater, R.layout.activity_dating_detail, null,
                false, component);
    }

    /**
     * The view must be the root of an activity_dating_detail layout.
     */
    public static ActivityDatingDetailBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static ActivityDatingDetailBinding bind(@NonNull View view, @Nullable Object component) {
        // The cast holds because the library's bind resolves to the binding class registered for
        // this layout id.
        return (ActivityDatingDetailBinding) bind(component, view, R.layout.activity_dating_detail);
    }
}
