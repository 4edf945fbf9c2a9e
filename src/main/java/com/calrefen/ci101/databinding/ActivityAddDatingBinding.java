/*
 * Data binding class for the activity_add_dating layout: it keeps a final reference to each view
 * of that form and a bindable Dating variable. Static inflate and bind factories build an instance
 * either by inflating the layout or by wrapping an already inflated view. Overloads without a
 * component argument use DataBindingUtil's default component and forward to the deprecated
 * overloads that take one, which call ViewDataBinding's inflateInternal or bind with
 * R.layout.activity_add_dating. Concrete subclasses implement setDating, which stores the value
 * that getDating returns.
 */
package com.calrefen.ci101.databinding;

import android.databinding.Bindable;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.bingoogolapple.photopicker.widget.BGASortableNinePhotoLayout;

import com.calrefen.ci101.R;
import com.calrefen.ci101.dating.bean.Dating;

public abstract class ActivityAddDatingBinding extends ViewDataBinding {
    /**
     * Like every view field here, set once in the constructor from the matching argument and never
     * reassigned, since all are final.
     */
    public final Button MarStatus1;
    public final Button MarStatus2;
    public final Button MarStatus3;
    public final Button MarStatus4;
    public final TextView add;
    public final EditText age;
    public final Button education0;
    public final Button education1;
    public final Button education2;
    public final Button education3;
    public final Button haveKid;
    public final Button havecar;
    public final Button havehouse;
    public final EditText height;
    public final TextView hint;
    public final EditText intro;
    public final View line;
    public final Button money0;
    public final Button money1;
    public final Button money2;
    public final Button money3;
    public final Button money4;
    public final Button nan;
    public final Button noKid;
    public final Button nocar;
    public final Button nohouse;
    public final Button nowwork;
    public final Button nv;
    public final EditText phone;
    public final TextView phoneHint;
    public final TextView place;
    public final Button retirement;
    public final Button secretKid;
    /**
     * Photo grid from the BGA photopicker library, held like the other view fields.
     */
    public final BGASortableNinePhotoLayout snplMomentAddPhotos;
    public final EditText spAge;
    public final Button spEducation0;
    public final Button spEducation1;
    public final Button spEducation2;
    public final Button spEducation3;
    public final EditText spHeight;
    public final EditText spIntro;
    public final Button spMoney0;
    public final Button spMoney1;
    public final Button spMoney2;
    public final Button spMoney3;
    public final Button spMoney4;
    public final Button spchildFlag1;
    public final Button spchildFlag2;
    public final Button spchildFlag3;
    public final EditText userName;
    public final Button work;
    /**
     * Never assigned in this class; getDating returns whatever a subclass's setDating stored, or
     * null before any call.
     */
    @Bindable
    protected Dating mDating;

    /**
     * Passes the binding component, root view and local field count to ViewDataBinding, then
     * stores each view; callers must pass the views in this exact order, because swapping two
     * Buttons still compiles but ties each field to the wrong view.
     */
    protected ActivityAddDatingBinding(Object _bindingComponent, View _root, int _localFieldCount,
        Button MarStatus1, Button MarStatus2, Button MarStatus3, Button MarStatus4, TextView add,
        EditText age, Button education0, Button education1, Button education2, Button education3,
        Button haveKid, Button havecar, Button havehouse, EditText height, TextView hint,
        EditText intro, View line, Button money0, Button money1, Button money2, Button money3,
        Button money4, Button nan, Button noKid, Button nocar, Button nohouse, Button nowwork,
        Button nv, EditText phone, TextView phoneHint, TextView place, Button retirement,
        Button secretKid, BGASortableNinePhotoLayout snplMomentAddPhotos, EditText spAge,
        Button spEducation0, Button spEducation1, Button spEducation2, Button spEducation3,
        EditText spHeight, EditText spIntro, Button spMoney0, Button spMoney1, Button spMoney2,
        Button spMoney3, Button spMoney4, Button spchildFlag1, Button spchildFlag2,
        Button spchildFlag3, EditText userName, Button work) {
        super(_bindingComponent, _root, _localFieldCount);
        this.MarStatus1 = MarStatus1;
        this.MarStatus2 = MarStatus2;
        this.MarStatus3 = MarStatus3;
        this.MarStatus4 = MarStatus4;
        this.add = add;
        this.age = age;
        this.education0 = education0;
        this.education1 = education1;
        this.education2 = education2;
        this.education3 = education3;
        this.haveKid = haveKid;
        this.havecar = havecar;
        this.havehouse = havehouse;
        this.height = height;
        this.hint = hint;
        this.intro = intro;
        this.line = line;
        this.money0 = money0;
        this.money1 = money1;
        this.money2 = money2;
        this.money3 = money3;
        this.money4 = money4;
        this.nan = nan;
        this.noKid = noKid;
        this.nocar = nocar;
        this.nohouse = nohouse;
        this.nowwork = nowwork;
        this.nv = nv;
        this.phone = phone;
        this.phoneHint = phoneHint;
        this.place = place;
        this.retirement = retirement;
        this.secretKid = secretKid;
        this.snplMomentAddPhotos = snplMomentAddPhotos;
        this.spAge = spAge;
        this.spEducation0 = spEducation0;
        this.spEducation1 = spEducation1;
        this.spEducation2 = spEducation2;
        this.spEducation3 = spEducation3;
        this.spHeight = spHeight;
        this.spIntro = spIntro;
        this.spMoney0 = spMoney0;
        this.spMoney1 = spMoney1;
        this.spMoney2 = spMoney2;
        this.spMoney3 = spMoney3;
        this.spMoney4 = spMoney4;
        this.spchildFlag1 = spchildFlag1;
        this.spchildFlag2 = spchildFlag2;
        this.spchildFlag3 = spchildFlag3;
        this.userName = userName;
        this.work = work;
    }

    /**
     * Each subclass decides how the value is stored in mDating and pushed into the bound views.
     */
    public abstract void setDating(Dating dating);

    /**
     * Plain getter with no copy; returns null until setDating has stored a value.
     */
    public Dating getDating() {
        return mDating;
    }

    /**
     * Uses the default binding component; for example, inflate(inflater, parent, false) inflates
     * activity_add_dating with parent for layout parameters but leaves it unattached.
     */
    public static ActivityAddDatingBinding inflate(LayoutInflater inflater,
        ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static ActivityAddDatingBinding inflate(LayoutInflater inflater,
        ViewGroup root, boolean attachToRoot, Object component) {
        // Inflates activity_add_dating and returns its binding typed as this class, using the
        // given component.
        return ViewDataBinding.<ActivityAddDatingBinding>inflateInternal(inflater, R.layout.activity_add_dating, root, attachToRoot, component);
    }

    /**
     * Shortcut for inflating with no parent and the default component.
     */
    public static ActivityAddDatingBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static ActivityAddDatingBinding inflate(LayoutInflater inflater,
        Object component) {
        // A null root with attachToRoot false yields a detached view tree that has no parent
        // layout parameters.
        return ViewDataBinding.<ActivityAddDatingBinding>inflateInternal(inflater, R.layout.activity_add_dating, null, false, component);
    }

    /**
     * Wraps an already inflated view using the default binding component.
     */
    public static ActivityAddDatingBinding bind(View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static ActivityAddDatingBinding bind(View view, Object component) {
        // The base bind returns a ViewDataBinding, so the result is cast to this class using the
        // layout id activity_add_dating.
        return (ActivityAddDatingBinding)bind(component, view, R.layout.activity_add_dating);
    }
}
