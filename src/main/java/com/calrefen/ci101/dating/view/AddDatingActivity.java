/*
 * Builds a dating-profile form around one new Dating that the layout binds to; button groups, a
 * photo grid and a region picker all write into that same object. Submitting checks the required
 * fields in order, then compresses the chosen photos through FileUtils. It then posts the
 * non-empty fields, the files and the token to DatingRemote.saveMarry while a progress dialog
 * tracks the upload. The region lists are loaded once on a background thread from a database
 * copied out of the assets, and list1 and list2 keep them for later taps. Photo picking first asks
 * for storage and camera permissions and resumes through the EasyPermissions callbacks.
 */
package com.calrefen.ci101.dating.view;

import android.Manifest;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import cn.bingoogolapple.photopicker.activity.BGAPhotoPickerActivity;
import cn.bingoogolapple.photopicker.activity.BGAPhotoPickerPreviewActivity;
import cn.bingoogolapple.photopicker.widget.BGASortableNinePhotoLayout;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.calrefen.ci101.BaseActivity;
import com.calrefen.ci101.R;
import com.calrefen.ci101.bean.JsonResult;
import com.calrefen.ci101.common.MyObserver;
import com.calrefen.ci101.databinding.ActivityAddDatingBinding;
import com.calrefen.ci101.dating.bean.Dating;
import com.calrefen.ci101.dating.data.DatingRemote;
import com.calrefen.ci101.shop.bean.address;
import com.calrefen.ci101.shop.data.Address;
import com.calrefen.ci101.util.Constant;
import com.calrefen.ci101.util.ContextUtil;
import com.calrefen.ci101.util.FileUtils;
import com.calrefen.ci101.widget.LoadingDialog;
import com.calrefen.ci101.widget.ProgressDialog;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * Dating-profile form bound to a new Dating: text fields by two-way binding, single-choice button
 * groups set the field to the button's text, photos, and a province/city picker for place.
 * Posted through DatingRemote.saveMarry; RESULT_OK on success.
 */
public class AddDatingActivity extends BaseActivity implements EasyPermissions.PermissionCallbacks, BGASortableNinePhotoLayout.Delegate {
    /**
     * Request code for the picker's activity result. It shares the value 1 with PRC_PHOTO_PICKER
     * without clashing, because that one is used only as a permission request code.
     */
    private static final int RC_CHOOSE_PHOTO = 1;
    private static final int RC_PHOTO_PREVIEW = 2;
    private static final int PRC_PHOTO_PICKER = 1;
    private ActivityAddDatingBinding binding;
    private Dating dating;
    /**
     * Provinces. This is set only after a successful load, so a non-null value means list2 is
     * filled too.
     */
    private List<address> list1;
    /**
     * Parallel to list1: entry i holds the cities of province i, or the province itself when it
     * has none.
     */
    private List<List<address>> list2;

    private interface Setter {
        void set(String value);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = DataBindingUtil.setContentView(this, R.layout.activity_add_dating);
        dating = new Dating();
        binding.setDating(dating);
        // Pushes the fresh Dating into the views now instead of at the next frame.
        binding.executePendingBindings();
        ActivityAddDatingBinding b = binding;
        // Each field keeps whatever the new Dating gave it until a button in its group is clicked;
        // sex is the only group that submit checks.
        group(v -> dating.sex = v, b.nan, b.nv);
        group(v -> dating.marryFlag = v, b.MarStatus1, b.MarStatus2, b.MarStatus3, b.MarStatus4);
        group(v -> dating.childFlag = v, b.haveKid, b.noKid, b.secretKid);
        group(v -> dating.work = v, b.retirement, b.work, b.nowwork);
        group(v -> dating.money = v, b.money0, b.money1, b.money2, b.money3, b.money4);
        group(v -> dating.education = v, b.education0, b.education1, b.education2, b.education3);
        group(v -> dating.carFlag = v, b.nocar, b.havecar);
        group(v -> dating.houseFlag = v, b.nohouse, b.havehouse);
        group(v -> dating.spEducation = v, b.spEducation0, b.spEducation1, b.spEducation2, b.spEducation3);
        group(v -> dating.spMoney = v, b.spMoney0, b.spMoney1, b.spMoney2, b.spMoney3, b.spMoney4);
        group(v -> dating.spchildFlag = v, b.spchildFlag1, b.spchildFlag2, b.spchildFlag3);
        b.snplMomentAddPhotos.setDelegate(this);
        b.place.setOnClickListener(v -> showAddr());
        b.add.setOnClickListener(v -> submit());
        setTitle("发布相亲信息");
        defalut();
    }

    // One selected button per group; the field takes the selected button's text.
    private void group(Setter setter, Button... buttons) {
        for (Button button : buttons) {
            button.setOnClickListener(v -> {
                // Every listener loops over the same varargs array, which is how clicking one
                // button deselects the others in its group.
                for (Button other : buttons) {
                    other.setSelected(other == button);
                }
                setter.set(button.getText().toString());
            });
        }
    }

    private void submit() {
        ArrayList<String> photos = binding.snplMomentAddPhotos.getData();
        // The first missing item wins, in the order userName, sex, age, conmodel, placeCode, then
        // photos; a filled name with no sex chosen reports only the sex message.
        String err = TextUtils.isEmpty(dating.userName) ? "请输入姓名"
                : TextUtils.isEmpty(dating.sex) ? "请选择性别"
                : TextUtils.isEmpty(dating.age) ? "请输入年龄"
                : TextUtils.isEmpty(dating.conmodel) ? "请输入联系方式"
                : TextUtils.isEmpty(dating.placeCode) ? "请选择所在地区"
                : photos == null || photos.isEmpty() ? "请至少上传一张照片" : null;
        if (err != null) {
            shortErrMsg(err);
            return;
        }
        LoadingDialog.show(getContext(), "文件处理中");
        // Compression runs before any request. A null array or an error ends the submit here with
        // a message, and nothing is sent.
        new FileUtils().uploadImage(photos, new Observer<File[]>() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onNext(File[] files) {
                LoadingDialog.cancle();
                if (files == null) {
                    shortErrMsg("文件压缩失败");
                } else {
                    upload(files);
                }
            }

            @Override
            public void onError(Throwable e) {
                LoadingDialog.cancle();
                shortErrMsg("文件压缩失败");
            }

            @Override
            public void onComplete() {
            }
        });
    }

    private void upload(File[] files) {
        Map<String, Object> map = new HashMap<>();
        map.put("token", ContextUtil.getToken());
        map.put("file", files);
        Dating d = dating;
        // Flat name/value pairs: each even index is a form key and the odd index after it holds
        // its value.
        String[] fields = {"userName", d.userName, "sex", d.sex, "age", d.age, "height", d.height,
                "conmodel", d.conmodel, "place", d.place, "placeCode", d.placeCode,
                "marryFlag", d.marryFlag, "childFlag", d.childFlag, "work", d.work, "money", d.money,
                "education", d.education, "carFlag", d.carFlag, "houseFlag", d.houseFlag,
                "intro", d.intro, "spAge", d.spAge, "spHeight", d.spHeight,
                "spEducation", d.spEducation, "spMoney", d.spMoney, "spchildFlag", d.spchildFlag,
                "spIntro", d.spIntro};
        // Null or empty values are left out of the form and the rest are trimmed, so an age of "
        // 30 " is sent as "30".
        for (int i = 0; i < fields.length; i += 2) {
            if (!TextUtils.isEmpty(fields[i + 1])) {
                map.put(fields[i], fields[i + 1].trim());
            }
        }
        // The progress lambda gets progress, total and done and redraws the dialog; onPost closes
        // the dialog whatever the result.
        new DatingRemote().saveMarry(map, (progress, total, done) ->
                ProgressDialog.show(getContext(), progress, total, done), new MyObserver() {
            @Override
            public boolean onPost(JsonResult result) {
                ProgressDialog.cancle();
                if (result.suc) {
                    shortMsg("提交成功,请等待审核");
                    setResult(RESULT_OK);
                    finish();
                } else if ("10013".equals(result.code)) {
                    shortErrMsg("发布失败," + result.msg);
                } else {
                    shortErrMsg("发布失败,请稍候重试");
                }
                return false;
            }
        });
    }

    // Province/city lists from the bundled region database, copied from the assets on first use.
    private void showAddr() {
        // After one successful load, the cached lists are reused without touching the database.
        if (list1 != null) {
            openPicker();
            return;
        }
        LoadingDialog.show(getContext());
        // The copy and both queries run on the io scheduler; the result and any error come back on
        // the main thread, where the loading dialog is closed.
        Observable.fromCallable(() -> {
            File db = new File(Constant.addr_db_path);
            // The database is copied from the "addr" asset only when it is missing or empty, and
            // try-with-resources closes both streams even if the copy fails.
            if (!db.exists() || db.length() == 0) {
                try (InputStream in = getAssets().open("addr"); FileOutputStream out = new FileOutputStream(db)) {
                    byte[] buf = new byte[4096];
                    int n;
                    while ((n = in.read(buf)) > 0) {
                        out.write(buf, 0, n);
                    }
                }
            }
            List<address> provinces = new Address().getAddress1();
            List<address> cities = new Address().getAddress2();
            List<List<address>> children = new ArrayList<>();
            // Cities are matched to provinces by parent id, scanning every city for each province.
            for (address p : provinces) {
                List<address> sub = new ArrayList<>();
                for (address c : cities) {
                    if (c.getParent_id() == p.id) {
                        sub.add(c);
                    }
                }
                // A province without cities is picked as itself.
                if (sub.isEmpty()) {
                    sub.add(p);
                }
                children.add(sub);
            }
            // list2 is set here, off the main thread but before the subscriber sets list1, which
            // is what openPicker relies on.
            list2 = children;
            return provinces;
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(provinces -> {
            LoadingDialog.cancle();
            // An empty list leaves list1 null, so the next tap on place loads again; the error
            // branch below does the same.
            if (provinces.isEmpty()) {
                shortErrMsg("获取地址错误,请重试");
            } else {
                list1 = provinces;
                openPicker();
            }
        }, e -> {
            LoadingDialog.cancle();
            shortErrMsg("获取地址错误,请重试");
        });
    }

    private void openPicker() {
        OptionsPickerView<address> picker = new OptionsPickerBuilder(getContext(), (o1, o2, o3, v) -> {
            // o1 and o2 are the chosen province and city indexes into the parallel lists.
            address province = list1.get(o1);
            address city = list2.get(o1).get(o2);
            // A province picked as its own only entry gives just its name and its own id as
            // placeCode. Otherwise the names are joined, so province "A" and city "B" give "AB"
            // with B's id.
            String place = city == province ? province.getName() : province.getName() + city.getName();
            dating.place = place;
            dating.placeCode = "" + city.id;
            binding.place.setText(place);
        }).setContentTextSize(16)
                .setDividerColor(Color.LTGRAY)
                .setTitleColor(getResources().getColor(R.color.dd0213))
                .setTitleText("所在地区")
                .build();
        picker.setPicker(list1, list2);
        picker.show();
    }

    private void choicePhotoWrapper() {
        String[] perms = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA};
        BGASortableNinePhotoLayout photos = binding.snplMomentAddPhotos;
        // Without both permissions, the request is made and onPermissionsGranted calls this method
        // again.
        if (EasyPermissions.hasPermissions(this, perms)) {
            // The picker opens with the current photos preselected and a limit equal to the grid's
            // capacity.
            startActivityForResult(new BGAPhotoPickerActivity.IntentBuilder(this)
                    .cameraFileDir(new File(Environment.getExternalStorageDirectory(), "Photo"))
                    .maxChooseCount(photos.getMaxItemCount())
                    .selectedPhotos(photos.getData())
                    .pauseOnScroll(false)
                    .build(), RC_CHOOSE_PHOTO);
        } else {
            EasyPermissions.requestPermissions(this, "图片选择需要以下权限:\n\n1.访问设备上的照片\n\n2.拍照", PRC_PHOTO_PICKER, perms);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == RC_CHOOSE_PHOTO) {
            // The picker returns the whole selection, the photos handed in included.
            binding.snplMomentAddPhotos.getData().clear();
            binding.snplMomentAddPhotos.addMoreData(BGAPhotoPickerActivity.getSelectedPhotos(data));
        } else if (requestCode == RC_PHOTO_PREVIEW && data != null) {
            // The preview returns the photos still selected, and they replace the grid's list.
            binding.snplMomentAddPhotos.setData(BGAPhotoPickerPreviewActivity.getSelectedPhotos(data));
        }
    }

    @Override
    public void onClickAddNinePhotoItem(BGASortableNinePhotoLayout layout, View view, int position, ArrayList<String> models) {
        choicePhotoWrapper();
    }

    @Override
    public void onClickDeleteNinePhotoItem(BGASortableNinePhotoLayout layout, View view, int position, String model, ArrayList<String> models) {
        binding.snplMomentAddPhotos.removeItem(position);
    }

    @Override
    public void onClickNinePhotoItem(BGASortableNinePhotoLayout layout, View view, int position, String model, ArrayList<String> models) {
        // Opens the preview on the tapped photo, using the whole grid as both the preview and the
        // selection.
        startActivityForResult(new BGAPhotoPickerPreviewActivity.IntentBuilder(this)
                .previewPhotos(models)
                .selectedPhotos(models)
                .maxChooseCount(layout.getMaxItemCount())
                .currentPosition(position)
                .isFromTakePhoto(false)
                .build(), RC_PHOTO_PREVIEW);
    }

    @Override
    public void onNinePhotoItemExchanged(BGASortableNinePhotoLayout layout, int fromPosition, int toPosition, ArrayList<String> models) {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands the result to EasyPermissions, which then calls onPermissionsGranted or
        // onPermissionsDenied.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // Only the photo permission request resumes anything, and it reopens the picker.
        if (requestCode == PRC_PHOTO_PICKER) {
            choicePhotoWrapper();
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
    }
}
