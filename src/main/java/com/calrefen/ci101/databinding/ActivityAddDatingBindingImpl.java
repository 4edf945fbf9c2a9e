/*
 * Keeps the nine text fields of the add-dating form in two-way sync with a Dating object. Data
 * flows out through executeBindings, which reads the Dating fields and copies them into the
 * EditTexts. Data flows back through nine InverseBindingListeners, which write edited text
 * straight into the matching Dating field. The shared state is mDirtyFlags, a bit mask guarded by
 * synchronized(this): setDating, onChangeDating and invalidateAll set bits, and executeBindings
 * takes and clears them so that only views whose bits are set get refreshed. The constructor must
 * run invalidateAll so the first pass also attaches the text watchers.
 */
package com.calrefen.ci101.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.InverseBindingListener;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.TextViewBindingAdapter;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.View;

import com.calrefen.ci101.R;
import com.calrefen.ci101.dating.bean.Dating;

/**
 * Bit layout of mDirtyFlags: 0x1 means the whole Dating was replaced or reported changed, 0x2 to
 * 0x200 mean single fields (userName, age, height, conmodel, place, intro, spAge, spHeight,
 * spIntro in that order), and 0x400 means full invalidation.
 */
public class ActivityAddDatingBindingImpl extends ActivityAddDatingBinding {

    /**
     * Stays null because this layout includes no other layouts; it is still passed to mapBindings.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    /**
     * Maps layout view ids to fixed slots 10 to 51 of the bindings array, so views that carry no
     * binding expression still get a known index.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    /**
     * Runs when the age EditText's text changes and pushes that text back into the bound Dating;
     * the other eight listeners below follow the same pattern for their own field.
     */
    private InverseBindingListener ageTextAttrChanged = new InverseBindingListener() {
        @Override
        public void onChange() {
            // Reads the current text as a String from the EditText after the user has edited it.
            String ageTextString = TextViewBindingAdapter.getTextString(age);
            // localize variables for thread safety
            // dating != null
            boolean datingJavaLangObjectNull = false;
            // dating
            Dating dating = mDating;


            // mDating was copied into a local first, so a concurrent setDating cannot swap it to
            // null between this check and the write below.
            datingJavaLangObjectNull = (dating) != (null);
            if (datingJavaLangObjectNull) {




                // Writes the field directly and sends no property notification, so this edit sets
                // no dirty bit and does not echo back into the view.
                dating.age = ageTextString;
            }
        }
    };
    private InverseBindingListener heightTextAttrChanged = new InverseBindingListener() {
        @Override
        public void onChange() {
            String heightTextString = TextViewBindingAdapter.getTextString(height);
            // localize variables for thread safety
            // dating != null
            boolean datingJavaLangObjectNull = false;
            // dating
            Dating dating = mDating;


            datingJavaLangObjectNull = (dating) != (null);
            if (datingJavaLangObjectNull) {




                dating.height = heightTextString;
            }
        }
    };
    private InverseBindingListener introTextAttrChanged = new InverseBindingListener() {
        @Override
        public void onChange() {
            String introTextString = TextViewBindingAdapter.getTextString(intro);
            // localize variables for thread safety
            // dating != null
            boolean datingJavaLangObjectNull = false;
            // dating
            Dating dating = mDating;


            datingJavaLangObjectNull = (dating) != (null);
            if (datingJavaLangObjectNull) {




                dating.intro = introTextString;
            }
        }
    };
    private InverseBindingListener phoneTextAttrChanged = new InverseBindingListener() {
        @Override
        public void onChange() {
            String phoneTextString = TextViewBindingAdapter.getTextString(phone);
            // localize variables for thread safety
            // dating != null
            boolean datingJavaLangObjectNull = false;
            // dating
            Dating dating = mDating;


            datingJavaLangObjectNull = (dating) != (null);
            if (datingJavaLangObjectNull) {




                // The phone EditText is tied to the conmodel field; executeBindings copies
                // conmodel back into phone under bit 0x10.
                dating.conmodel = phoneTextString;
            }
        }
    };
    private InverseBindingListener placeTextAttrChanged = new InverseBindingListener() {
        @Override
        public void onChange() {
            String placeTextString = TextViewBindingAdapter.getTextString(place);
            // localize variables for thread safety
            // dating != null
            boolean datingJavaLangObjectNull = false;
            // dating
            Dating dating = mDating;


            datingJavaLangObjectNull = (dating) != (null);
            if (datingJavaLangObjectNull) {




                dating.place = placeTextString;
            }
        }
    };
    private InverseBindingListener spAgeTextAttrChanged = new InverseBindingListener() {
        @Override
        public void onChange() {
            String spAgeTextString = TextViewBindingAdapter.getTextString(spAge);
            // localize variables for thread safety
            // dating != null
            boolean datingJavaLangObjectNull = false;
            // dating
            Dating dating = mDating;


            datingJavaLangObjectNull = (dating) != (null);
            if (datingJavaLangObjectNull) {




                dating.spAge = spAgeTextString;
            }
        }
    };
    private InverseBindingListener spHeightTextAttrChanged = new InverseBindingListener() {
        @Override
        public void onChange() {
            String spHeightTextString = TextViewBindingAdapter.getTextString(spHeight);
            // localize variables for thread safety
            // dating != null
            boolean datingJavaLangObjectNull = false;
            // dating
            Dating dating = mDating;


            datingJavaLangObjectNull = (dating) != (null);
            if (datingJavaLangObjectNull) {




                dating.spHeight = spHeightTextString;
            }
        }
    };
    private InverseBindingListener spIntroTextAttrChanged = new InverseBindingListener() {
        @Override
        public void onChange() {
            String spIntroTextString = TextViewBindingAdapter.getTextString(spIntro);
            // localize variables for thread safety
            // dating != null
            boolean datingJavaLangObjectNull = false;
            // dating
            Dating dating = mDating;


            datingJavaLangObjectNull = (dating) != (null);
            if (datingJavaLangObjectNull) {




                dating.spIntro = spIntroTextString;
            }
        }
    };
    private InverseBindingListener userNameTextAttrChanged = new InverseBindingListener() {
        @Override
        public void onChange() {
            String userNameTextString = TextViewBindingAdapter.getTextString(userName);
            // localize variables for thread safety
            // dating != null
            boolean datingJavaLangObjectNull = false;
            // dating
            Dating dating = mDating;


            datingJavaLangObjectNull = (dating) != (null);
            if (datingJavaLangObjectNull) {




                dating.userName = userNameTextString;
            }
        }
    };
    // views
    @NonNull
    private final android.widget.LinearLayout mboundView0;
    /**
     * Starts with every bit set, but invalidateAll in the constructor overwrites it with 0x400
     * before any bind runs.
     */
    private long mDirtyFlags = -1L;

    static {
        sIncludes = null;
        // Slots 0 to 9 are missing from this map: mapBindings fills slot 0 with the root and slots
        // 1 to 9 with the bound EditTexts, locating them by their tags.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.nan, 10);
        sViewsWithIds.put(R.id.nv, 11);
        sViewsWithIds.put(R.id.phoneHint, 12);
        sViewsWithIds.put(R.id.hint, 13);
        sViewsWithIds.put(R.id.line, 14);
        sViewsWithIds.put(R.id.MarStatus1, 15);
        sViewsWithIds.put(R.id.MarStatus2, 16);
        sViewsWithIds.put(R.id.MarStatus3, 17);
        sViewsWithIds.put(R.id.MarStatus4, 18);
        sViewsWithIds.put(R.id.haveKid, 19);
        sViewsWithIds.put(R.id.noKid, 20);
        sViewsWithIds.put(R.id.secretKid, 21);
        sViewsWithIds.put(R.id.retirement, 22);
        sViewsWithIds.put(R.id.work, 23);
        sViewsWithIds.put(R.id.nowwork, 24);
        sViewsWithIds.put(R.id.money0, 25);
        sViewsWithIds.put(R.id.money1, 26);
        sViewsWithIds.put(R.id.money2, 27);
        sViewsWithIds.put(R.id.money3, 28);
        sViewsWithIds.put(R.id.money4, 29);
        sViewsWithIds.put(R.id.education0, 30);
        sViewsWithIds.put(R.id.education1, 31);
        sViewsWithIds.put(R.id.education2, 32);
        sViewsWithIds.put(R.id.education3, 33);
        sViewsWithIds.put(R.id.nocar, 34);
        sViewsWithIds.put(R.id.havecar, 35);
        sViewsWithIds.put(R.id.nohouse, 36);
        sViewsWithIds.put(R.id.havehouse, 37);
        sViewsWithIds.put(R.id.spEducation0, 38);
        sViewsWithIds.put(R.id.spEducation1, 39);
        sViewsWithIds.put(R.id.spEducation2, 40);
        sViewsWithIds.put(R.id.spEducation3, 41);
        sViewsWithIds.put(R.id.spMoney0, 42);
        sViewsWithIds.put(R.id.spMoney1, 43);
        sViewsWithIds.put(R.id.spMoney2, 44);
        sViewsWithIds.put(R.id.spMoney3, 45);
        sViewsWithIds.put(R.id.spMoney4, 46);
        sViewsWithIds.put(R.id.spchildFlag1, 47);
        sViewsWithIds.put(R.id.spchildFlag2, 48);
        sViewsWithIds.put(R.id.spchildFlag3, 49);
        sViewsWithIds.put(R.id.snpl_moment_add_photos, 50);
        sViewsWithIds.put(R.id.add, 51);
    }

    public ActivityAddDatingBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Walks the view tree once and returns an array of 52 slots, indexed by binding slot,
        // which the private constructor then hands out as typed views.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 52, sIncludes, sViewsWithIds));
    }

    private ActivityAddDatingBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 1 is the number of observable slots; only slot 0, the Dating, is ever registered.
        // The casts must follow the parameter order of the ActivityAddDatingBinding constructor
        // exactly, or views are assigned to the wrong fields or cause a ClassCastException.
        super(bindingComponent, root, 1
                , (android.widget.Button) bindings[15]
                , (android.widget.Button) bindings[16]
                , (android.widget.Button) bindings[17]
                , (android.widget.Button) bindings[18]
                , (android.widget.TextView) bindings[51]
                , (android.widget.EditText) bindings[2]
                , (android.widget.Button) bindings[30]
                , (android.widget.Button) bindings[31]
                , (android.widget.Button) bindings[32]
                , (android.widget.Button) bindings[33]
                , (android.widget.Button) bindings[19]
                , (android.widget.Button) bindings[35]
                , (android.widget.Button) bindings[37]
                , (android.widget.EditText) bindings[3]
                , (android.widget.TextView) bindings[13]
                , (android.widget.EditText) bindings[6]
                , (android.view.View) bindings[14]
                , (android.widget.Button) bindings[25]
                , (android.widget.Button) bindings[26]
                , (android.widget.Button) bindings[27]
                , (android.widget.Button) bindings[28]
                , (android.widget.Button) bindings[29]
                , (android.widget.Button) bindings[10]
                , (android.widget.Button) bindings[20]
                , (android.widget.Button) bindings[34]
                , (android.widget.Button) bindings[36]
                , (android.widget.Button) bindings[24]
                , (android.widget.Button) bindings[11]
                , (android.widget.EditText) bindings[4]
                , (android.widget.TextView) bindings[12]
                , (android.widget.TextView) bindings[5]
                , (android.widget.Button) bindings[22]
                , (android.widget.Button) bindings[21]
                , (cn.bingoogolapple.photopicker.widget.BGASortableNinePhotoLayout) bindings[50]
                , (android.widget.EditText) bindings[7]
                , (android.widget.Button) bindings[38]
                , (android.widget.Button) bindings[39]
                , (android.widget.Button) bindings[40]
                , (android.widget.Button) bindings[41]
                , (android.widget.EditText) bindings[8]
                , (android.widget.EditText) bindings[9]
                , (android.widget.Button) bindings[42]
                , (android.widget.Button) bindings[43]
                , (android.widget.Button) bindings[44]
                , (android.widget.Button) bindings[45]
                , (android.widget.Button) bindings[46]
                , (android.widget.Button) bindings[47]
                , (android.widget.Button) bindings[48]
                , (android.widget.Button) bindings[49]
                , (android.widget.EditText) bindings[1]
                , (android.widget.Button) bindings[23]
        );
        // Clears the tags that mapBindings used to find the bound views, so the same tags are not
        // picked up again later.
        this.age.setTag(null);
        this.height.setTag(null);
        this.intro.setTag(null);
        // Slot 0 is the root LinearLayout; it is not passed to the superclass and is kept only
        // here.
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.phone.setTag(null);
        this.place.setTag(null);
        this.spAge.setTag(null);
        this.spHeight.setTag(null);
        this.spIntro.setTag(null);
        this.userName.setTag(null);
        // Tags the root so the library can later find this binding from the root view.
        setRootTag(root);


        // Sets 0x400 so the first executeBindings installs the text watchers and writes every
        // field, including nulls while no Dating is set.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Replaces the mask rather than ORing into it; because 0x400 is part of every test
            // mask in executeBindings, this one bit refreshes every view anyway.
            mDirtyFlags = 0x400L;
        }
        // Schedules executeBindings instead of running it now, so several invalidations close
        // together collapse into a single pass.
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // Any set bit, including 0x400 alone, counts as a pending bind.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Returns false for any other variable id so the caller knows this binding has no such
        // variable.
        boolean variableSet = true;
        // 10 is the id of the "dating" variable
        if (10 == variableId) {
            setDating((Dating) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setDating(@Nullable Dating Dating) {
        // Registers the new Dating in observable slot 0, which also drops the listener on the
        // previous object; its change callbacks then arrive in onFieldChange with localFieldId 0.
        updateRegistration(0, Dating);
        this.mDating = Dating;
        synchronized (this) {
            // Bit 0x1 is part of every field mask, so one new Dating refreshes all nine views; a
            // null Dating writes null text into each of them.
            mDirtyFlags |= 0x1L;
        }
        // Notifies listeners on this binding that the property with id 10, dating, changed.
        notifyPropertyChanged(10);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Only slot 0 exists, so any other localFieldId returns false and nothing is rebound.
        switch (localFieldId) {
            case 0:
                return onChangeDating((Dating) object, fieldId);
        }
        return false;
    }

    private boolean onChangeDating(Dating Dating, int fieldId) {
        // Returning true tells the library to schedule a rebind. Each recognised fieldId sets only
        // its own bit, so for example a userName notification (fieldId 21) sets 0x2, and only the
        // 0x403 test in executeBindings passes, refreshing userName alone.
        if (fieldId == 0) {
            // whole object changed
            synchronized (this) {
                mDirtyFlags |= 0x1L;
            }
            return true;
        } else if (fieldId == 21) {
            // userName
            synchronized (this) {
                mDirtyFlags |= 0x2L;
            }
            return true;
        } else if (fieldId == 30) {
            // age
            synchronized (this) {
                mDirtyFlags |= 0x4L;
            }
            return true;
        } else if (fieldId == 13) {
            // height
            synchronized (this) {
                mDirtyFlags |= 0x8L;
            }
            return true;
        } else if (fieldId == 28) {
            // conmodel
            synchronized (this) {
                mDirtyFlags |= 0x10L;
            }
            return true;
        } else if (fieldId == 12) {
            // place
            synchronized (this) {
                mDirtyFlags |= 0x20L;
            }
            return true;
        } else if (fieldId == 9) {
            // intro
            synchronized (this) {
                mDirtyFlags |= 0x40L;
            }
            return true;
        } else if (fieldId == 20) {
            // spAge
            synchronized (this) {
                mDirtyFlags |= 0x80L;
            }
            return true;
        } else if (fieldId == 11) {
            // spHeight
            synchronized (this) {
                mDirtyFlags |= 0x100L;
            }
            return true;
        } else if (fieldId == 6) {
            // spIntro
            synchronized (this) {
                mDirtyFlags |= 0x200L;
            }
            return true;
        }
        // An unrecognised fieldId sets no bit and requests no rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Copies and zeroes the mask under the lock, so a change that arrives during this pass
        // sets fresh bits and triggers a later pass instead of being lost.
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String datingAge = null;
        java.lang.String datingSpHeight = null;
        java.lang.String datingPlace = null;
        java.lang.String datingConmodel = null;
        java.lang.String datingSpAge = null;
        java.lang.String datingIntro = null;
        java.lang.String datingSpIntro = null;
        java.lang.String datingHeight = null;
        java.lang.String datingUserName = null;
        // Reads mDating once; all field reads below use this single reference, even if setDating
        // runs in the meantime.
        Dating Dating = mDating;

        // 0x7ff is the union of all eleven bits, so this block is skipped only when nothing is
        // dirty.
        if ((dirtyFlags & 0x7ffL) != 0) {


            // Each mask is 0x400 | 0x1 | the field's own bit; for age, 0x400 + 0x4 + 0x1 = 0x405.
            // A field is therefore read after a full invalidation, a Dating replacement, or its
            // own change; with a null Dating the local stays null.
            if ((dirtyFlags & 0x405L) != 0) {

                    if (Dating != null) {
                        // read dating.age
                        datingAge = Dating.age;
                    }
            }
            if ((dirtyFlags & 0x501L) != 0) {

                    if (Dating != null) {
                        // read dating.spHeight
                        datingSpHeight = Dating.spHeight;
                    }
            }
            if ((dirtyFlags & 0x421L) != 0) {

                    if (Dating != null) {
                        // read dating.place
                        datingPlace = Dating.place;
                    }
            }
            if ((dirtyFlags & 0x411L) != 0) {

                    if (Dating != null) {
                        // read dating.conmodel
                        datingConmodel = Dating.conmodel;
                    }
            }
            if ((dirtyFlags & 0x481L) != 0) {

                    if (Dating != null) {
                        // read dating.spAge
                        datingSpAge = Dating.spAge;
                    }
            }
            if ((dirtyFlags & 0x441L) != 0) {

                    if (Dating != null) {
                        // read dating.intro
                        datingIntro = Dating.intro;
                    }
            }
            if ((dirtyFlags & 0x601L) != 0) {

                    if (Dating != null) {
                        // read dating.spIntro
                        datingSpIntro = Dating.spIntro;
                    }
            }
            if ((dirtyFlags & 0x409L) != 0) {

                    if (Dating != null) {
                        // read dating.height
                        datingHeight = Dating.height;
                    }
            }
            if ((dirtyFlags & 0x403L) != 0) {

                    if (Dating != null) {
                        // read dating.userName
                        datingUserName = Dating.userName;
                    }
            }
        }
        // batch finished
        if ((dirtyFlags & 0x405L) != 0) {

            android.databinding.adapters.TextViewBindingAdapter.setText(this.age, datingAge);
        }
        // Watchers are attached only when the 0x400 bit is set, that is on the first pass and
        // after invalidateAll; later field changes do not attach them again.
        if ((dirtyFlags & 0x400L) != 0) {

            // The three leading nulls mean no before, on or after text callbacks; only the inverse
            // listener is attached, and it copies edits back into the Dating.
            android.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.age, null, null, null, ageTextAttrChanged);
            android.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.height, null, null, null, heightTextAttrChanged);
            android.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.intro, null, null, null, introTextAttrChanged);
            android.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.phone, null, null, null, phoneTextAttrChanged);
            android.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.place, null, null, null, placeTextAttrChanged);
            android.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.spAge, null, null, null, spAgeTextAttrChanged);
            android.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.spHeight, null, null, null, spHeightTextAttrChanged);
            android.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.spIntro, null, null, null, spIntroTextAttrChanged);
            android.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.userName, null, null, null, userNameTextAttrChanged);
        }
        if ((dirtyFlags & 0x409L) != 0) {

            android.databinding.adapters.TextViewBindingAdapter.setText(this.height, datingHeight);
        }
        if ((dirtyFlags & 0x441L) != 0) {

            android.databinding.adapters.TextViewBindingAdapter.setText(this.intro, datingIntro);
        }
        if ((dirtyFlags & 0x411L) != 0) {

            android.databinding.adapters.TextViewBindingAdapter.setText(this.phone, datingConmodel);
        }
        if ((dirtyFlags & 0x421L) != 0) {

            android.databinding.adapters.TextViewBindingAdapter.setText(this.place, datingPlace);
        }
        if ((dirtyFlags & 0x481L) != 0) {

            android.databinding.adapters.TextViewBindingAdapter.setText(this.spAge, datingSpAge);
        }
        if ((dirtyFlags & 0x501L) != 0) {

            android.databinding.adapters.TextViewBindingAdapter.setText(this.spHeight, datingSpHeight);
        }
        if ((dirtyFlags & 0x601L) != 0) {

            android.databinding.adapters.TextViewBindingAdapter.setText(this.spIntro, datingSpIntro);
        }
        // Uses the same 0x403 mask as the read above, so the local is never left stale when it is
        // applied; the other setText calls pair their masks in the same way.
        if ((dirtyFlags & 0x403L) != 0) {

            android.databinding.adapters.TextViewBindingAdapter.setText(this.userName, datingUserName);
        }
    }
}
