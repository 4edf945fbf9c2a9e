/*
 * Edits the signed-in user's profile: avatar, name, and either gender and birthday or, for
 * authenticated users, a description. onCreate resolves the user, binds the views, fills them in
 * setUser, then wires the listeners in setData. Gender and birthday choices live in the views'
 * tags, which the save handler reads back into the user together with the trimmed name and
 * description before calling presenter.save. A picked avatar path is kept in headPath and only
 * copied into the user once the presenter reports success. After that, the user is stored through
 * ContextUtil and the screen closes.
 */
package com.calrefen.ci101.users.view;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.bingoogolapple.photopicker.activity.BGAPhotoPickerActivity;

import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestOptions;
import com.calrefen.ci101.BaseActivity;
import com.calrefen.ci101.R;
import com.calrefen.ci101.bean.ChooseOption;
import com.calrefen.ci101.bean.UserBaseMsg;
import com.calrefen.ci101.common.GlideCircleTransform;
import com.calrefen.ci101.users.contract.UserInforContract;
import com.calrefen.ci101.users.presenter.UserInforPresenter;
import com.calrefen.ci101.util.ContextUtil;
import com.calrefen.ci101.util.Tools;
import com.calrefen.ci101.widget.ChooseDialog;
import com.calrefen.ci101.widget.MessageDialog;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

public class UserInforActivity extends BaseActivity implements EasyPermissions.PermissionCallbacks, UserInforContract.View {
    private ImageView head;
    private TextView save;
    private EditText name;
    private RelativeLayout genderView;
    private RelativeLayout birthdayView;
    private TextView gender;
    private TextView birthday;
    private ImageView del;
    private TextView numHint;
    private EditText des;
    private LinearLayout desView;
    private RequestManager glide;
    private RequestOptions options;
    UserBaseMsg user;
    private UserInforContract.Presenter presenter;
    /**
     * Activity-result code for the avatar picker, kept apart from the permission request code
     * below.
     */
    private int RC_CHOOSE_PHOTO = 2;
    private final static int PRC_PHOTO_PICKER = 1;
    private LinearLayout state;
    private TextView nameHint;
    /**
     * Stays null until a photo is picked; presenter.save receives it either way.
     */
    private String headPath;
    /**
     * Lets saveSuccess overwrite user.head only when a new avatar was actually chosen.
     */
    private boolean headPathChange = false;
    private TimePickerView timePickerView;
    private ChooseDialog chooseDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_infor);
        // The user comes from the "data" extra, falling back to ContextUtil.getSignedInUser(). With
        // neither, the activity finishes before setData, which dereferences user.
        user = (UserBaseMsg) getIntent().getSerializableExtra("data");
        if (user == null) {
            user = ContextUtil.getSignedInUser();
        }
        glide = Glide.with(this);
        presenter = new UserInforPresenter(this);
        initView();
        // setUser writes into the views, so it must run after initView has bound them.
        if (user != null) {
            setUser();
        } else {
            finish();
            return;
        }
        setStatus();
        setData();
        super.defalut();
    }


    private void setData() {
        Calendar endDate = Calendar.getInstance();//系统当前时间
        Calendar startDate = Calendar.getInstance();
        Calendar selectDate = Calendar.getInstance();
        // Calendar months are zero-based, so 1 - 1 selects January, giving a selectable range from
        // 1 January 1900 to the current moment.
        startDate.set(1900, 1 - 1, 1);
        // An unparseable birth leaves selectDate at today. The pattern also accepts unpadded
        // fields such as "1990-3-5", which is the form onTimeSelect writes.
        if (!TextUtils.isEmpty(user.birth)) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            try {
                // selectDate is fixed here, so later picks do not change where the wheel opens
                // next time.
                selectDate.setTime(sdf.parse(user.birth));
            } catch (ParseException e) {
            }
        }
        birthdayView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //时间选择器
                timePickerView = new TimePickerBuilder(UserInforActivity.this, new OnTimeSelectListener() {
                    @Override
                    public void onTimeSelect(Date date, View v) {//选中事件回调
                        Calendar calendar = Calendar.getInstance();
                        calendar.setTime(date);
                        // Builds the date without zero padding. For example, 5 March 1990 has
                        // MONTH 2, which becomes "1990-3-5".
                        String format = calendar.get(Calendar.YEAR) + "-" + (calendar.get(Calendar.MONTH) + 1) + "-" + calendar.get(Calendar.DAY_OF_MONTH);
                        birthday.setText(format);
                        // The tag holds the value that save reads; the text is only what is
                        // displayed.
                        birthday.setTag(format);
                    }
                }).setType(new boolean[]{true, true, true, false, false, false})// 只显示年月日
                        .setContentTextSize(20)//滚轮文字大小
                        .isCenterLabel(true)
                        .setRangDate(startDate, endDate)
                        .build();
                timePickerView.setDate(selectDate);
                timePickerView.show();
            }
        });
        name.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Counts untrimmed characters, while save checks the trimmed name. For example,
                // "abcdefg " shows 8/7 but still passes the length check.
                if (!TextUtils.isEmpty(s.toString())) {
                    numHint.setText(s.toString().length() + "/7");
                } else {
                    numHint.setText("0/7");
                }
            }
        });
        genderView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<ChooseOption> list = new ArrayList<>();
                // Only cb_name ends up in the tag, so user.sex receives the label text, not the
                // number.
                list.add(new ChooseOption("男", 1));
                list.add(new ChooseOption("女", 2));
                list.add(new ChooseOption("保密", 3));
                chooseDialog = new ChooseDialog(UserInforActivity.this, list, new ChooseDialog.onItemClick() {
                    @Override
                    public void onClick(ChooseOption chooseOption) {
                        gender.setText(chooseOption.cb_name);
                        gender.setTag(chooseOption.cb_name);
                        chooseDialog.cancel();
                    }

                    @Override
                    public void onCancle() {

                    }
                });
                chooseDialog.showDialog();
            }
        });
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // setUser only sets these tags when the user already has values, so untouched
                // fields are sent as empty strings.
                user.sex = gender.getTag() == null ? "" : gender.getTag().toString().trim();
                user.birth = birthday.getTag() == null ? "" : birthday.getTag().toString().trim();
                String nameStr = name.getText().toString().trim();
                String desString = des.getText().toString().trim();
                // Checks run in order: non-empty name, at most 7 trimmed characters, and a
                // required description for authenticated users. The first failure shows a message
                // and stops the save.
                if (TextUtils.isEmpty(nameStr)) {
                    shortErrMsg("昵称不能为空");
                    return;
                }
                if (nameStr.length() > 7) {
                    shortErrMsg("昵称过长");
                    return;
                }
                if (user.isAuthen.equals("1") && TextUtils.isEmpty(desString)) {
                    shortErrMsg("简介不能为空");
                    return;
                }
                // Written into user before the confirmation dialog, so the edits remain on the
                // object even if the user chooses not to submit.
                user.authenInfo = desString;
                user.name = nameStr;
                if (user.isAuthen.equals("1")) {
                    showChooseDialog("提交后我们会在2-5个工作日内对资料进行审核，通过后资料更新，未通过请根据审核通知重新提交资料", "不提交", "提交审核", new MessageDialog.onMessageDialogButtonClick() {
                        @Override
                        public void onClick(int position) {
                            // Only the right-hand button, the submit-for-review choice, triggers
                            // the save.
                            if (position == MessageDialog.right) {
                                presenter.save(user, headPath);
                            }
                        }
                    });
                } else {
                    presenter.save(user, headPath);
                }
            }
        });
        del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                name.setText("");
            }
        });
        head.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String[] perms = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA};
                // 拍照后照片的存放目录
                File takePhotoDir = new File(Environment.getExternalStorageDirectory(), "Photo");
                // Opens a single-choice picker when both permissions are held; otherwise
                // onPermissionsGranted opens the same picker after the request.
                if (EasyPermissions.hasPermissions(UserInforActivity.this, perms)) {
                    Intent intent = new BGAPhotoPickerActivity.IntentBuilder(UserInforActivity.this)
                            .maxChooseCount(1)
                            .cameraFileDir(takePhotoDir)
                            .pauseOnScroll(false) // 滚动列表时是否暂停加载图片
                            .build();
                    startActivityForResult(intent, RC_CHOOSE_PHOTO);
                } else {
                    EasyPermissions.requestPermissions(UserInforActivity.this, "图片选择需要以下权限:\n\n1.访问设备上的照片\n\n2.拍照", PRC_PHOTO_PICKER, perms);
                }
            }
        });
    }

    private void setUser() {
        name.setText(user.getName());
        if ("1".equals(user.state)) {
            state.setVisibility(View.VISIBLE);
        } else {
            state.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(user.getName())) {
            numHint.setText(user.getName().length() + "/7");
        }
        // The avatar is decoded at 80dp square and cropped to a circle; the same options are
        // reused for a newly picked photo.
        int size = Tools.dip2px(80);
        options = new RequestOptions()
                .error(R.drawable.my_icon_user_white)
                .override(size, size)
                .transform(new GlideCircleTransform());
        // With no head URL, the image keeps whatever the layout shows.
        if (!TextUtils.isEmpty(user.head)) {
            glide.load(user.head).apply(options).into(head);
        }
        // Authenticated users ("1") edit a name and description instead of gender and birthday,
        // which also makes the description mandatory on save.
        if (user.isAuthen.equals("1")) {
            genderView.setVisibility(View.GONE);
            birthdayView.setVisibility(View.GONE);

            desView.setVisibility(View.VISIBLE);
            des.setText(user.authenInfo);
            nameHint.setText("名称");
        } else {
            nameHint.setText("昵称");
            genderView.setVisibility(View.VISIBLE);
            birthdayView.setVisibility(View.VISIBLE);
            desView.setVisibility(View.GONE);
            if (!TextUtils.isEmpty(user.sex)) {
                gender.setText(user.sex);
                gender.setTag(user.sex);
            }
            if (!TextUtils.isEmpty(user.birth)) {
                birthday.setText(user.birth);
                birthday.setTag(user.birth);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RC_CHOOSE_PHOTO && resultCode == RESULT_OK) {
            ArrayList<String> photos = BGAPhotoPickerActivity.getSelectedPhotos(data);
            // Only the first path is used, matching the picker's limit of one.
            if (photos != null && !photos.isEmpty()) {
                headPath = photos.get(0);
                headPathChange = true;
                // Shows the picked avatar right away, although it is not saved until
                // presenter.save succeeds.
                glide.load(photos.get(0)).apply(options).into(head);
            }
        }
    }

    private void initView() {
        head = (ImageView) findViewById(R.id.head);
        name = (EditText) findViewById(R.id.name);
        del = (ImageView) findViewById(R.id.del);
        gender = (TextView) findViewById(R.id.gender);
        genderView = (RelativeLayout) findViewById(R.id.genderView);
        birthday = (TextView) findViewById(R.id.birthday);
        birthdayView = (RelativeLayout) findViewById(R.id.birthdayView);
        save = (TextView) findViewById(R.id.save);
        numHint = (TextView) findViewById(R.id.numHint);
        des = (EditText) findViewById(R.id.des);
        desView = (LinearLayout) findViewById(R.id.desView);
        state = (LinearLayout) findViewById(R.id.state);
        nameHint = (TextView) findViewById(R.id.nameHint);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // Opens the picker whenever this request code reports a grant, without checking that both
        // permissions were given.
        if (requestCode == PRC_PHOTO_PICKER) {
            // 拍照后照片的存放目录
            File takePhotoDir = new File(Environment.getExternalStorageDirectory(), "Photo");
            Intent intent = new BGAPhotoPickerActivity.IntentBuilder(this)
                    .maxChooseCount(1)
                    .cameraFileDir(takePhotoDir)
                    .pauseOnScroll(false) // 滚动列表时是否暂停加载图片
                    .build();
            startActivityForResult(intent, RC_CHOOSE_PHOTO);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, UserInforActivity.this);
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {

    }

    @Override
    public void saveSuccess() {
        // Without a new pick, the user's existing head is kept.
        if (headPathChange) {
            user.head = headPath;
        }
        // The updated user is stored first, then the views are refreshed from it before the screen
        // closes.
        ContextUtil.setUser(user);
        setUser();
        shortMsg("保存成功");
        finish();
    }

    @Override
    public void saveFail() {
        // The screen stays open so the user can retry; the edited fields are still held on user.
        shortMsg("保存失败");
    }
}
