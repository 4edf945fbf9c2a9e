/*
 * Lets the user create a group from a name and a picked avatar image, while listing the groups
 * they already own. On start, getMygrop loads the owned groups. setGroup then adds one row per
 * group, each opening GroupActivity, and writes how many of three slots remain, hiding the create
 * form once three exist. Tapping the avatar area checks storage and camera permissions through
 * EasyPermissions, then opens a single-photo picker whose path is stored in headUrl and previewed.
 * upload requires both the name and headUrl, and on success opens MyGroupActivity and closes this
 * screen.
 */
package com.calrefen.ci101.home.view.group;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.bingoogolapple.photopicker.activity.BGAPhotoPickerActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calrefen.ci101.BaseActivity;
import com.calrefen.ci101.R;
import com.calrefen.ci101.bean.JsonResult;
import com.calrefen.ci101.common.GlideCircleTransform;
import com.calrefen.ci101.common.MyObserver;
import com.calrefen.ci101.home.bean.group.GroupInfor;
import com.calrefen.ci101.home.data.GroupRemote;
import com.calrefen.ci101.util.SharedPreferencesUtil;
import com.calrefen.ci101.util.Tools;
import com.calrefen.ci101.widget.LoadingDialog;
import com.calrefen.ci101.widget.MessageDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pub.devrel.easypermissions.EasyPermissions;

public class CreateGroupActivity extends BaseActivity implements EasyPermissions.PermissionCallbacks {
    private EditText name;
    private View nameLine;
    private ImageView head;
    private LinearLayout headView;
    private LinearLayout createView;
    private LinearLayout myGroup;
    private TextView upload;
    /**
     * Local file path returned by the photo picker. It stays null until a photo is chosen, which
     * makes upload refuse to send.
     */
    private String headUrl;
    private TextView myGroupHint;
    /**
     * Kept in a field so the dialog's own button listener can cancel the same instance.
     */
    private MessageDialog messageDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_group);
        setStatus();
        defalut();
        // Assigned before getMygrop, because both setGroup and onActivityResult load images
        // through it.
        glide = Glide.with(this);
        setTitle("我要做圈主");
        initView();
        getMygrop();
        initData();
    }

    private void initData() {
        upload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                upload();
            }
        });
        headView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                choicePhotoWrapper();
            }
        });
    }

    private void upload() {
        String name = this.name.getText().toString();
        // TextUtils.isEmpty rejects both null and zero-length values, so a typed name and a chosen
        // photo are both required.
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(headUrl)) {
            shortMsg("请先完善信息");
        } else {
            Map<String, Object> map = new HashMap<>();
            map.put("token", new SharedPreferencesUtil().getToken());
            map.put("name", name);
            // The avatar goes out as a File built from the picker path, and no initial member ids
            // are sent.
            map.put("headfile", new File(headUrl));
            map.put("userids", "");
            // The loading dialog is cancelled first thing in the callback, so it closes on both
            // success and failure.
            LoadingDialog.show(getContext());
            new GroupRemote().createGroup(map, new MyObserver() {
                @Override
                public boolean onPost(JsonResult suc) {
                    LoadingDialog.cancle();
                    if (suc.suc) {
                        shortMsg("创建成功");
                        // Finishing after starting MyGroupActivity means going back from there
                        // does not return to this form.
                        startActivity(new Intent(getContext(), MyGroupActivity.class));
                        finish();
                    } else {
                        shortMsg("创建失败");
                    }
                    return false;
                }
            });
        }
    }


    /**
     * Matched in onActivityResult to recognise the picker's result. PRC_PHOTO_PICKER separately
     * tags the permission request.
     */
    private int RC_CHOOSE_PHOTO = 2;
    private static final int PRC_PHOTO_PICKER = 1;

    private void choicePhotoWrapper() {
        String[] perms = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA};
        // Without both permissions, the rationale request is shown instead. Once they are granted,
        // onPermissionsGranted calls this method again, and it then takes the picker branch.
        if (EasyPermissions.hasPermissions(this, perms)) {
            startActivityForResult(new BGAPhotoPickerActivity.IntentBuilder(this)
                    .maxChooseCount(1)
                    .pauseOnScroll(false)
                    .build(), RC_CHOOSE_PHOTO);
        } else {
            EasyPermissions.requestPermissions(this, "图片选择需要以下权限:\n\n1.访问设备上的照片\n\n2.拍照", PRC_PHOTO_PICKER, perms);
        }
    }

    private RequestManager glide;

    private void getMygrop() {
        new GroupRemote().getMyGroup(new MyObserver() {
            @Override
            public boolean onPost(JsonResult suc) {
                // Success builds the list. Not-logged-in opens login and closes the screen. An
                // empty result shows the zero-groups hint, and any other code offers a retry
                // dialog.
                if (suc.suc) {
                    setGroup(suc);
                } else if (suc.code.equals(JsonResult.noLogin)) {
                    shortErrMsg("请先登录");
                    openLogin();
                    finish();
                } else if (suc.code.equals(JsonResult.nullResult)) {
                    myGroupHint.setText("*您当前已创建0个圈子,还能创建3个圈子");
                } else {
                    msgError();
                }
                return false;
            }
        });
    }

    private void msgError() {
        // The call arrives from an async callback, so the dialog is skipped if the activity is
        // already finishing or destroyed.
        if (getContext() == null || getContext().isFinishing() || getContext().isDestroyed()) return;
        messageDialog = new MessageDialog.Buider()
                .setMessage("获取数据失败").setTitle("提示").setRightBtnStr("重试").setLeftBtnStr("关闭")
                .setListener(new MessageDialog.onMessageDialogButtonClick() {
                    @Override
                    public void onClick(int type) {
                        messageDialog.cancel();
                        // 2: right button (retry)
                        if (type == MessageDialog.right) {
                            // Retry re-runs the whole group query, and the other button closes the
                            // screen.
                            getMygrop();
                        } else {
                            finish();
                        }
                    }
                }).build(getContext());
        messageDialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RC_CHOOSE_PHOTO && resultCode == RESULT_OK) {
            //获取选择返回的数据
            ArrayList<String> list = BGAPhotoPickerActivity.getSelectedPhotos(data);
            // A missing or empty selection is ignored, and any earlier headUrl and preview are
            // kept.
            if (list == null || list.isEmpty()) return;
            // Only the first path is used, which matches the picker's limit of one photo.
            headUrl = list.get(0);
            glide.load(headUrl).apply(new RequestOptions().override(Tools.dip2px(50), Tools.dip2px(50)).error(R.drawable.my_icon_user).transform(new GlideCircleTransform())).into(head);
        }
    }

    private final static int CHOOSEMEMBER = 0x01;

    private void setGroup(JsonResult suc) {
        Gson gson = new Gson();
        // suc.result is serialized back to JSON so Gson can bind it, whatever structure it holds,
        // to a typed GroupInfor list.
        String json = gson.toJson(suc.result);
        final List<GroupInfor> datas = gson.fromJson(json, new TypeToken<List<GroupInfor>>() {
        }.getType());
        if (datas == null) {
            msgError();
            return;
        }
        for (int i = 0; i < datas.size(); i++) {
            // The check uses the total count, not i, so every pass gives the same result: with 3
            // groups the form is hidden, and with 2 it stays visible.
            if (datas.size() >= 3) {
                createView.setVisibility(View.GONE);
            } else {
                createView.setVisibility(View.VISIBLE);
            }
            final GroupInfor msg = datas.get(i);
            // Inflated without attaching to a parent, then added to myGroup explicitly further
            // down.
            View itemView = LayoutInflater.from(getContext()).inflate(R.layout.group_item, null, false);
            TextView name = itemView.findViewById(R.id.name);
            ImageView head = itemView.findViewById(R.id.head);
            name.setText(msg.groupName);
            glide.load(msg.groupHead).apply(new RequestOptions().override(Tools.dip2px(50), Tools.dip2px(50)).error(R.drawable.my_icon_user).transform(new GlideCircleTransform())).into(head);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each row passes its group's id, name, head and topic id as extras to
                    // GroupActivity.
                    Intent intent = new Intent(getContext(), GroupActivity.class);
                    intent.putExtra("gid", msg.id);
                    intent.putExtra("name", msg.groupName);
                    intent.putExtra("head", msg.groupHead);
                    intent.putExtra("topicId", msg.topicId);
                    startActivity(intent);
                }
            });
            myGroup.addView(itemView);
        }
        // Remaining slots are computed as 3 minus the count, so 2 owned groups reports 2 created
        // and 1 remaining.
        myGroupHint.setText("*您当前已创建" + datas.size() + "个圈子,还能创建" + (3 - datas.size()) + "个圈子");
    }

    private void initView() {
        name = findViewById(R.id.name);
        nameLine = findViewById(R.id.nameLine);
        head = findViewById(R.id.head);
        headView = findViewById(R.id.headView);
        createView = findViewById(R.id.createView);
        myGroup = findViewById(R.id.myGroup);
        upload = findViewById(R.id.upload);
        myGroupHint = findViewById(R.id.myGroupHint);
    }


    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // Only the photo-picker request code reopens the picker.
        if (requestCode == PRC_PHOTO_PICKER) {
            choicePhotoWrapper();
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarding to EasyPermissions lets it route the result to onPermissionsGranted or
        // onPermissionsDenied on this activity.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    /**
     * On denial nothing happens, and the picker stays closed until the user taps the avatar area
     * again.
     */
    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
    }
}
