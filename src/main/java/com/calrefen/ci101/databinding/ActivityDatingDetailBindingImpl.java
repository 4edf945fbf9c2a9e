/*
 * Binds the string fields of a Dating object to the text views of a detail screen, and writes
 * edits in two of those views back into it. setDating or setVariable stores the object, registers
 * it for change events and marks it dirty. onFieldChange turns each field id the object reports
 * into one bit of mDirtyFlags. executeBindings then takes and clears those bits and copies only
 * the affected fields into their views. Age and user name also flow the other way: listeners
 * attached on a full rebind copy the views' text into the current Dating. Every read and write of
 * mDirtyFlags happens under synchronized(this), so a bit set from another thread is not lost
 * between the snapshot and the clear.
 */
package com.calrefen.ci101.databinding;

import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.View;

import com.calrefen.ci101.R;

/**
 * Views in slots 0 to 20 are found by tag and kept as fields here or in the superclass; slots 21
 * to 36 come from the id table and go only to the superclass.
 */
public class ActivityDatingDetailBindingImpl extends ActivityDatingDetailBinding {

    /**
     * Null because this layout passes no included layouts to mapBindings.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Maps each view resource id to its slot in the 37-entry bindings array, filling slots 21
        // to 36; slots 0 to 20 are the views whose tags the constructor clears.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.appbarlayout, 21);
        sViewsWithIds.put(R.id.CollapsingToolbarLayout, 22);
        sViewsWithIds.put(R.id.topView, 23);
        sViewsWithIds.put(R.id.banner, 24);
        sViewsWithIds.put(R.id.imgNum, 25);
        sViewsWithIds.put(R.id.toolbar, 26);
        sViewsWithIds.put(R.id.status, 27);
        sViewsWithIds.put(R.id.back, 28);
        sViewsWithIds.put(R.id.top, 29);
        sViewsWithIds.put(R.id.topTitle, 30);
        sViewsWithIds.put(R.id.sex, 31);
        sViewsWithIds.put(R.id.del, 32);
        sViewsWithIds.put(R.id.add, 33);
        sViewsWithIds.put(R.id.bottom, 34);
        sViewsWithIds.put(R.id.phone, 35);
        sViewsWithIds.put(R.id.message, 36);
    }
    // views
    @NonNull
    private final android.widget.RelativeLayout mboundView0;
    /**
     * mboundView10 to mboundView19 show education, carFlag, houseFlag, intro, spAge, spHeight,
     * spEducation, spMoney, spchildFlag and spIntro, in that order.
     */
    @NonNull
    private final android.widget.TextView mboundView10;
    @NonNull
    private final android.widget.TextView mboundView11;
    @NonNull
    private final android.widget.TextView mboundView12;
    @NonNull
    private final android.widget.TextView mboundView13;
    @NonNull
    private final android.widget.TextView mboundView14;
    @NonNull
    private final android.widget.TextView mboundView15;
    @NonNull
    private final android.widget.TextView mboundView16;
    @NonNull
    private final android.widget.TextView mboundView17;
    @NonNull
    private final android.widget.TextView mboundView18;
    @NonNull
    private final android.widget.TextView mboundView19;
    /**
     * Shows dating.age and is the only unnamed view whose edits are written back, through
     * mboundView3androidTextAttrChanged.
     */
    @NonNull
    private final android.widget.TextView mboundView3;
    /**
     * mboundView4 to mboundView9 show height, place, marryFlag, childFlag, work and money, in that
     * order.
     */
    @NonNull
    private final android.widget.TextView mboundView4;
    @NonNull
    private final android.widget.TextView mboundView5;
    @NonNull
    private final android.widget.TextView mboundView6;
    @NonNull
    private final android.widget.TextView mboundView7;
    @NonNull
    private final android.widget.TextView mboundView8;
    @NonNull
    private final android.widget.TextView mboundView9;
    // listeners
    private android.databinding.InverseBindingListener mboundView3androidTextAttrChanged = new android.databinding.InverseBindingListener() {
        // Fires when the age view's text changes and copies that text into the Dating held at that
        // moment.
        @Override
        public void onChange() {
            // Inverse of dating.age
            //         is dating.age = callbackArg_0
            java.lang.String callbackArg_0 = android.databinding.adapters.TextViewBindingAdapter.getTextString(mboundView3);
            // localize variables for thread safety
            // dating != null
            boolean datingJavaLangObjectNull = false;
            // dating
            com.calrefen.ci101.dating.bean.Dating dating = mDating;

            datingJavaLangObjectNull = (dating) != (null);
            // With no Dating set the edit is dropped; nothing is stored and no rebind is
            // requested.
            if (datingJavaLangObjectNull) {

                // Plain field assignment, so this code raises no change event and sets no dirty
                // bit; the view keeps the text as typed.
                dating.age = callbackArg_0;
            }
        }
    };
    /**
     * Same pattern as the age listener, linking the userName view to dating.userName.
     */
    private android.databinding.InverseBindingListener userNameandroidTextAttrChanged = new android.databinding.InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of dating.userName
            //         is dating.userName = callbackArg_0
            java.lang.String callbackArg_0 = android.databinding.adapters.TextViewBindingAdapter.getTextString(userName);
            // localize variables for thread safety
            // dating != null
            boolean datingJavaLangObjectNull = false;
            // dating
            com.calrefen.ci101.dating.bean.Dating dating = mDating;

            datingJavaLangObjectNull = (dating) != (null);
            if (datingJavaLangObjectNull) {

                dating.userName = callbackArg_0;
            }
        }
    };
    // Dirty bits: one per observed field of dating, plus 0x100000L for a full rebind.
    private long mDirtyFlags = -1L;

    /**
     * Finds the 37 views under root in slots 0 to 36 and hands them to the private constructor.
     */
    public ActivityDatingDetailBindingImpl(@Nullable android.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 37, sIncludes, sViewsWithIds));
    }
    private ActivityDatingDetailBindingImpl(android.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 1 is the count of observed local fields; only slot 0, the Dating, is ever
        // registered.
        super(bindingComponent, root, 1
            , (android.support.design.widget.CollapsingToolbarLayout) bindings[22]
            , (android.widget.ImageView) bindings[33]
            , (android.support.design.widget.AppBarLayout) bindings[21]
            , (android.widget.LinearLayout) bindings[28]
            , (com.youth.banner.Banner) bindings[24]
            , (android.widget.LinearLayout) bindings[34]
            , (android.widget.TextView) bindings[32]
            , (android.widget.TextView) bindings[20]
            , (android.widget.TextView) bindings[25]
            , (android.widget.TextView) bindings[36]
            , (android.widget.TextView) bindings[1]
            , (android.widget.TextView) bindings[35]
            , (android.widget.ImageView) bindings[31]
            , (android.view.View) bindings[27]
            , (android.support.v7.widget.Toolbar) bindings[26]
            , (android.widget.LinearLayout) bindings[29]
            , (android.widget.TextView) bindings[30]
            , (android.widget.FrameLayout) bindings[23]
            , (android.widget.TextView) bindings[2]
            );
        // Tags on the tag-found views are cleared once each view is stored.
        this.flower.setTag(null);
        this.mboundView0 = (android.widget.RelativeLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView10 = (android.widget.TextView) bindings[10];
        this.mboundView10.setTag(null);
        this.mboundView11 = (android.widget.TextView) bindings[11];
        this.mboundView11.setTag(null);
        this.mboundView12 = (android.widget.TextView) bindings[12];
        this.mboundView12.setTag(null);
        this.mboundView13 = (android.widget.TextView) bindings[13];
        this.mboundView13.setTag(null);
        this.mboundView14 = (android.widget.TextView) bindings[14];
        this.mboundView14.setTag(null);
        this.mboundView15 = (android.widget.TextView) bindings[15];
        this.mboundView15.setTag(null);
        this.mboundView16 = (android.widget.TextView) bindings[16];
        this.mboundView16.setTag(null);
        this.mboundView17 = (android.widget.TextView) bindings[17];
        this.mboundView17.setTag(null);
        this.mboundView18 = (android.widget.TextView) bindings[18];
        this.mboundView18.setTag(null);
        this.mboundView19 = (android.widget.TextView) bindings[19];
        this.mboundView19.setTag(null);
        this.mboundView3 = (android.widget.TextView) bindings[3];
        this.mboundView3.setTag(null);
        this.mboundView4 = (android.widget.TextView) bindings[4];
        this.mboundView4.setTag(null);
        this.mboundView5 = (android.widget.TextView) bindings[5];
        this.mboundView5.setTag(null);
        this.mboundView6 = (android.widget.TextView) bindings[6];
        this.mboundView6.setTag(null);
        this.mboundView7 = (android.widget.TextView) bindings[7];
        this.mboundView7.setTag(null);
        this.mboundView8 = (android.widget.TextView) bindings[8];
        this.mboundView8.setTag(null);
        this.mboundView9 = (android.widget.TextView) bindings[9];
        this.mboundView9.setTag(null);
        this.num.setTag(null);
        this.userName.setTag(null);
        setRootTag(root);
        // Replaces the initial -1 with the full-rebind bit alone and requests the first bind pass.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns rather than ORs. Every mask in executeBindings includes 0x100000, so
                // this one bit makes them all match.
                mDirtyFlags = 0x100000L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // True while any bit is set, including from construction until the first
            // executeBindings clears them.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // 10 is the id this binding uses for the dating variable, the same id passed to
        // notifyPropertyChanged. A non-Dating value for it throws ClassCastException at the cast;
        // any other id returns false and changes nothing.
        if (10 == variableId) {
            setDating((com.calrefen.ci101.dating.bean.Dating) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setDating(@Nullable com.calrefen.ci101.dating.bean.Dating Dating) {
        // Registers the new object under local field 0, the id onFieldChange switches on. This has
        // to happen before mDating is replaced.
        updateRegistration(0, Dating);
        this.mDating = Dating;
        synchronized(this) {
            // Every field read mask in executeBindings contains 0x1, so a new Dating makes all
            // fields be reread, but the watchers are not reattached.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(10);
        // Asks for a bind pass that will apply the flag just set.
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Only local field 0 exists. Any other id returns false, meaning nothing was marked dirty.
        switch (localFieldId) {
            case 0 :
                return onChangeDating((com.calrefen.ci101.dating.bean.Dating) object, fieldId);
        }
        return false;
    }
    /**
     * Maps each field id the Dating reports to one dirty bit. Id 0, a change to the whole object,
     * sets 0x1 and forces every field to be reread. A listed id returns true; an unlisted id
     * returns false and sets nothing.
     */
    private boolean onChangeDating(com.calrefen.ci101.dating.bean.Dating Dating, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        else if (fieldId == 23) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        else if (fieldId == 21) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        else if (fieldId == 30) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        else if (fieldId == 13) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        else if (fieldId == 12) {
            synchronized(this) {
                    mDirtyFlags |= 0x20L;
            }
            return true;
        }
        else if (fieldId == 31) {
            synchronized(this) {
                    mDirtyFlags |= 0x40L;
            }
            return true;
        }
        else if (fieldId == 17) {
            synchronized(this) {
                    mDirtyFlags |= 0x80L;
            }
            return true;
        }
        else if (fieldId == 18) {
            synchronized(this) {
                    mDirtyFlags |= 0x100L;
            }
            return true;
        }
        else if (fieldId == 25) {
            synchronized(this) {
                    mDirtyFlags |= 0x200L;
            }
            return true;
        }
        else if (fieldId == 5) {
            synchronized(this) {
                    mDirtyFlags |= 0x400L;
            }
            return true;
        }
        else if (fieldId == 7) {
            synchronized(this) {
                    mDirtyFlags |= 0x800L;
            }
            return true;
        }
        else if (fieldId == 29) {
            synchronized(this) {
                    mDirtyFlags |= 0x1000L;
            }
            return true;
        }
        else if (fieldId == 9) {
            synchronized(this) {
                    mDirtyFlags |= 0x2000L;
            }
            return true;
        }
        else if (fieldId == 20) {
            synchronized(this) {
                    mDirtyFlags |= 0x4000L;
            }
            return true;
        }
        else if (fieldId == 11) {
            synchronized(this) {
                    mDirtyFlags |= 0x8000L;
            }
            return true;
        }
        else if (fieldId == 24) {
            synchronized(this) {
                    mDirtyFlags |= 0x10000L;
            }
            return true;
        }
        else if (fieldId == 15) {
            synchronized(this) {
                    mDirtyFlags |= 0x20000L;
            }
            return true;
        }
        else if (fieldId == 4) {
            synchronized(this) {
                    mDirtyFlags |= 0x40000L;
            }
            return true;
        }
        else if (fieldId == 6) {
            synchronized(this) {
                    mDirtyFlags |= 0x80000L;
            }
            return true;
        }
        // Bits stop at 0x80000, one below the full-rebind bit 0x100000, so no field change alone
        // reattaches the text watchers.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Takes and clears the flags in one locked step. A change that arrives during this pass
        // sets new bits and is applied by a later pass, not lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Read once into a local so every read in this pass uses the same object even if setDating
        // runs meanwhile.
        com.calrefen.ci101.dating.bean.Dating dating = mDating;
        // A value whose flags do not match stays null, but its view is also skipped below. So null
        // reaches a view only when its flags match and dating itself is null.
        java.lang.String datingLikenum = null;
        java.lang.String flowerText = null;
        java.lang.String datingCarFlag = null;
        java.lang.String datingSpchildFlag = null;
        java.lang.String datingWork = null;
        java.lang.String datingAge = null;
        java.lang.String datingEducation = null;
        java.lang.String datingMoney = null;
        java.lang.String datingSpAge = null;
        java.lang.String datingIntro = null;
        java.lang.String datingSpEducation = null;
        java.lang.String datingSpIntro = null;
        java.lang.String datingHeight = null;
        java.lang.String datingMarryFlag = null;
        java.lang.String datingChildFlag = null;
        java.lang.String datingHouseFlag = null;
        java.lang.String datingSpHeight = null;
        java.lang.String datingUserName = null;
        java.lang.String datingPlace = null;
        java.lang.String datingSpMoney = null;

        // 0x1fffff covers bits 0x1 through 0x100000; if none is set, no field is read.
        if ((dirtyFlags & 0x1fffffL) != 0) {

            // Each read tests its own field bit together with 0x1 and 0x100000. For example, flags
            // of 0x20000 match 0x120001, so only spMoney is read.
            if ((dirtyFlags & 0x120001L) != 0 && dating != null) {
                // read dating.spMoney
                datingSpMoney = dating.spMoney;
            }
            // flowerText is built even when dating is null; Java string concatenation then puts
            // null between the prefix and the closing parenthesis. With likenum "12" it is the
            // prefix, then 12, then ")".
            if ((dirtyFlags & 0x100003L) != 0) {
                if (dating != null) {
                    // read dating.likenum
                    datingLikenum = dating.likenum;
                }
                // read ("给TA祝福(") + (dating.likenum) + (")")
                flowerText = ("给TA祝福(") + (datingLikenum) + (")");
            }
            if ((dirtyFlags & 0x100801L) != 0 && dating != null) {
                // read dating.carFlag
                datingCarFlag = dating.carFlag;
            }
            if ((dirtyFlags & 0x140001L) != 0 && dating != null) {
                // read dating.spchildFlag
                datingSpchildFlag = dating.spchildFlag;
            }
            if ((dirtyFlags & 0x100101L) != 0 && dating != null) {
                // read dating.work
                datingWork = dating.work;
            }
            if ((dirtyFlags & 0x100009L) != 0 && dating != null) {
                // read dating.age
                datingAge = dating.age;
            }
            if ((dirtyFlags & 0x100401L) != 0 && dating != null) {
                // read dating.education
                datingEducation = dating.education;
            }
            if ((dirtyFlags & 0x100201L) != 0 && dating != null) {
                // read dating.money
                datingMoney = dating.money;
            }
            if ((dirtyFlags & 0x104001L) != 0 && dating != null) {
                // read dating.spAge
                datingSpAge = dating.spAge;
            }
            if ((dirtyFlags & 0x102001L) != 0 && dating != null) {
                // read dating.intro
                datingIntro = dating.intro;
            }
            if ((dirtyFlags & 0x110001L) != 0 && dating != null) {
                // read dating.spEducation
                datingSpEducation = dating.spEducation;
            }
            if ((dirtyFlags & 0x180001L) != 0 && dating != null) {
                // read dating.spIntro
                datingSpIntro = dating.spIntro;
            }
            if ((dirtyFlags & 0x100011L) != 0 && dating != null) {
                // read dating.height
                datingHeight = dating.height;
            }
            if ((dirtyFlags & 0x100041L) != 0 && dating != null) {
                // read dating.marryFlag
                datingMarryFlag = dating.marryFlag;
            }
            if ((dirtyFlags & 0x100081L) != 0 && dating != null) {
                // read dating.childFlag
                datingChildFlag = dating.childFlag;
            }
            if ((dirtyFlags & 0x101001L) != 0 && dating != null) {
                // read dating.houseFlag
                datingHouseFlag = dating.houseFlag;
            }
            if ((dirtyFlags & 0x108001L) != 0 && dating != null) {
                // read dating.spHeight
                datingSpHeight = dating.spHeight;
            }
            if ((dirtyFlags & 0x100005L) != 0 && dating != null) {
                // read dating.userName
                datingUserName = dating.userName;
            }
            if ((dirtyFlags & 0x100021L) != 0 && dating != null) {
                // read dating.place
                datingPlace = dating.place;
            }
        }
        // flower gets the composed text and num the raw likenum, both under the one likenum check.
        if ((dirtyFlags & 0x100003L) != 0) {

            android.databinding.adapters.TextViewBindingAdapter.setText(this.flower, flowerText);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.num, datingLikenum);
        }
        // mboundView10 to mboundView19 all follow one pattern: each mask is its field's bit plus
        // 0x100001, matching the read above.
        if ((dirtyFlags & 0x100401L) != 0) {

            android.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView10, datingEducation);
        }
        if ((dirtyFlags & 0x100801L) != 0) {

            android.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView11, datingCarFlag);
        }
        if ((dirtyFlags & 0x101001L) != 0) {

            android.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView12, datingHouseFlag);
        }
        if ((dirtyFlags & 0x102001L) != 0) {

            android.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView13, datingIntro);
        }
        if ((dirtyFlags & 0x104001L) != 0) {

            android.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView14, datingSpAge);
        }
        if ((dirtyFlags & 0x108001L) != 0) {

            android.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView15, datingSpHeight);
        }
        if ((dirtyFlags & 0x110001L) != 0) {

            android.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView16, datingSpEducation);
        }
        if ((dirtyFlags & 0x120001L) != 0) {

            android.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView17, datingSpMoney);
        }
        if ((dirtyFlags & 0x140001L) != 0) {

            android.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView18, datingSpchildFlag);
        }
        if ((dirtyFlags & 0x180001L) != 0) {

            android.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView19, datingSpIntro);
        }
        if ((dirtyFlags & 0x100009L) != 0) {

            // On a full rebind, the age text is set here before its watcher is attached in the
            // next step.
            android.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView3, datingAge);
        }
        // Watchers are attached only on a full rebind, such as the first pass after construction.
        // Later field changes or setDating calls leave them as they are.
        if ((dirtyFlags & 0x100000L) != 0) {

            android.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.mboundView3, (android.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (android.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (android.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, mboundView3androidTextAttrChanged);
            android.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.userName, (android.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (android.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (android.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, userNameandroidTextAttrChanged);
        }
        if ((dirtyFlags & 0x100011L) != 0) {

            android.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView4, datingHeight);
        }
        if ((dirtyFlags & 0x100021L) != 0) {

            android.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView5, datingPlace);
        }
        if ((dirtyFlags & 0x100041L) != 0) {

            android.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView6, datingMarryFlag);
        }
        if ((dirtyFlags & 0x100081L) != 0) {

            android.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView7, datingChildFlag);
        }
        if ((dirtyFlags & 0x100101L) != 0) {

            android.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView8, datingWork);
        }
        if ((dirtyFlags & 0x100201L) != 0) {

            android.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView9, datingMoney);
        }
        // The userName text is set after its watcher was attached, so this text can reach
        // userNameandroidTextAttrChanged, which copies it into the field it came from.
        if ((dirtyFlags & 0x100005L) != 0) {

            android.databinding.adapters.TextViewBindingAdapter.setText(this.userName, datingUserName);
        }
    }
}
