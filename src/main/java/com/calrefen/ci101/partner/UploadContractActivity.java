/*
 * Lets the user attach contract and ID photos and then submit the contract. onCreate finds the
 * views, wires the click handlers and fetches the existing contract record, whose data can
 * pre-mark slots as done and fills two preview images. Each of the four single-image slots goes
 * through a permission check, the photo picker and onActivityResult, and is then uploaded on its
 * own right away. The nine-photo grid collects extra images that are sent only when the submit
 * button is pressed. The shared resultMap records which slots succeeded, plus a confirmation
 * toggle, and setCommit enables submit only when all five entries are true.
 */
package com.calrefen.ci101.partner;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.bingoogolapple.photopicker.activity.BGAPhotoPickerActivity;
import cn.bingoogolapple.photopicker.activity.BGAPhotoPickerPreviewActivity;
import cn.bingoogolapple.photopicker.widget.BGASortableNinePhotoLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.gson.Gson;
import com.calrefen.ci101.BaseActivity;
import com.calrefen.ci101.R;
import com.calrefen.ci101.bean.JsonResult;
import com.calrefen.ci101.common.MyObserver;
import com.calrefen.ci101.customView.PhotoViewActivity;
import com.calrefen.ci101.customView.WebViewActivity;
import com.calrefen.ci101.util.ContextUtil;
import com.calrefen.ci101.util.HttpClientUtils;
import com.calrefen.ci101.util.Tools;
import com.calrefen.ci101.widget.LoadingDialog;
import com.calrefen.ci101.widget.LoadingImgView;
import com.calrefen.ci101.widget.TasksCompletedView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pub.devrel.easypermissions.EasyPermissions;

public class UploadContractActivity extends BaseActivity implements EasyPermissions.PermissionCallbacks, BGASortableNinePhotoLayout.Delegate {
    /**
     * RC_ values go to startActivityForResult and PRC_ values to EasyPermissions. Each pair shares
     * one number from 1 to 5. The numbers 1 to 4 also serve as the slot type sent to the server
     * and as keys in resultMap, and 5 is the key for the confirmation toggle.
     */
    private static final int RC_CARDFRONT = 1;
    private static final int PRC_CARDFRONT = 1;

    private static final int PRC_CARDBACKGROUND = 2;
    private static final int RC_CARDBACKGROUND = 2;
    private static final int PRC_CONTRACTIMG = 3;

    private static final int RC_CONTRACTIMG = 3;
    private static final int PRC_CONTRACTPEOIMG = 4;

    private static final int RC_CONTRACTPEOIMG = 4;
    private static final int PRC_CHOOSEMORE = 5;

    private static final int RC_CHOOSEMORE = 5;

    /**
     * Used only for the grid preview screen, whose returned selection replaces the grid contents.
     */
    private static final int RC_PHOTO_PREVIEW = 6;

    /**
     * Each slot has three parts: an image view that shows the chosen picture and upload progress,
     * an overlay made visible once the slot counts as done, and a clickable container sized in
     * initView.
     */
    private LoadingImgView contractImg;
    private RelativeLayout contractImgSuc;
    private RelativeLayout contractImgView;

    private LoadingImgView contractPeoImg;
    private RelativeLayout contractPeoSuc;
    private RelativeLayout contractPeoImgView;
    private ImageView contractImgSim;
    private RelativeLayout contractImgSimView;

    private ImageView contractPeoSimImg;
    private RelativeLayout contractPeoSimView;

    private LoadingImgView cardfront;
    private RelativeLayout cardfrontSuc;
    private RelativeLayout cardfrontView;

    private LoadingImgView cardbackgroundImg;
    private RelativeLayout cardbackgroundSuc;
    private RelativeLayout cardbackgroundView;

    /**
     * taskView and dialog are created again on each submit press and are read by that upload's
     * progress callback.
     */
    private TasksCompletedView taskView;
    private TextView add;
    private Dialog dialog;
    private RequestManager glide;

    private BGASortableNinePhotoLayout mPhotosSnpl;
    private TextView agreement;
    private ImageView chooseok;
    private TextView contract;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // glide is assigned before getDefalt because its response callback loads images. initView
        // runs before initData because the listeners attach to fields that initView fills.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload_contract);
        glide = Glide.with(this);
        initView();
        initData();
        getDefalt();
        defalut();
    }

    /**
     * Shows a loading dialog and posts the token. On success, slots are filled only when state is
     * "4" or "3". If address is set, each non-empty path among paddr, naddr, caddr and pcaddr
     * marks its slot done. If address is empty, a message is shown instead. On failure
     * contractData stays null, which the click handlers check for.
     */
    private void getDefalt() {
        LoadingDialog.show(getContext());
        HttpClientUtils.getInstance().doPost("ylb/fstore/ylbUser/FindseContract", "token", ContextUtil.getToken(), new MyObserver() {
            @Override
            public boolean onPost(JsonResult obj) {
                LoadingDialog.cancle();
                if (obj.suc) {
                    Gson gson = new Gson();
                    // obj.result has no concrete type, so it is serialised back to JSON and parsed
                    // into Contract.
                    contractData = gson.fromJson(gson.toJson(obj.result), Contract.class);
                    if (contractData.state.equals("4") || contractData.state.equals("3")) {
                        if (!TextUtils.isEmpty(contractData.address)) {
                            if (!TextUtils.isEmpty(contractData.paddr))
                                setImageSuc(cardfront, cardfrontSuc, contractData.paddr, 1);
                            if (!TextUtils.isEmpty(contractData.naddr))
                                setImageSuc(cardbackgroundImg, cardbackgroundSuc, contractData.naddr, 2);
                            if (!TextUtils.isEmpty(contractData.caddr))
                                setImageSuc(contractImg, contractImgSuc, contractData.caddr, 3);
                            if (!TextUtils.isEmpty(contractData.pcaddr))
                                setImageSuc(contractPeoImg, contractPeoSuc, contractData.pcaddr, 4);
                            // setImageSuc does not re-check the button itself, so the check runs
                            // once here after all slots are marked.
                            setCommit();
                        }else{
                            shortErrMsg("合同暂未生成");
                        }
                        // The two previews load whether or not address is set, as long as the
                        // state matches.
                        glide.load(contractData.fl1).apply(new RequestOptions().centerInside()).into(contractImgSim);
                        glide.load(contractData.fl2).apply(new RequestOptions().centerInside()).into(contractPeoSimImg);
                    }
                } else {
                    shortErrMsg("请先申请");
                }
                return false;
            }
        });
    }

    /**
     * Null until getDefalt gets a successful response. The download and preview handlers return
     * early while it is null.
     */
    private Contract contractData;
    private void initData() {
        contractImgView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                choicePhotoWrapper(RC_CONTRACTIMG, PRC_CONTRACTIMG);
            }
        });
        contractPeoImgView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                choicePhotoWrapper(RC_CONTRACTPEOIMG, PRC_CONTRACTPEOIMG);
            }
        });
        cardfrontView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                choicePhotoWrapper(RC_CARDFRONT, PRC_CARDFRONT);
            }
        });
        cardbackgroundView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                choicePhotoWrapper(RC_CARDBACKGROUND, PRC_CARDBACKGROUND);
            }
        });
        chooseok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A missing key reads as false, so the first tap sets the toggle to true.
                if (getBol(RC_CHOOSEMORE)) {
                    chooseok.setImageResource(R.drawable.ok_no);
                    resultMap.put(RC_CHOOSEMORE, false);
                } else {
                    chooseok.setImageResource(R.drawable.ok_yes);
                    resultMap.put(RC_CHOOSEMORE, true);
                }
                // The toggle is one of the five conditions, so the button state is re-evaluated on
                // every tap.
                setCommit();
            }
        });
        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the grid photos are sent here, because the four slot images were already
                // uploaded one by one.
                Map<String, Object> map = new HashMap<>();
                map.put("token", ContextUtil.getToken());
                ArrayList<String> imgs = mPhotosSnpl.getData();
                // With an empty grid the "file" key is left out, and the request carries only the
                // token.
                if (imgs != null && imgs.size() > 0) {
                    File[] files = new File[imgs.size()];
                    for (int i = 0; i < imgs.size(); i++) {
                        files[i] = new File(imgs.get(i));
                    }
                    map.put("file", files);
                }
                // The dialog cannot be closed by touching outside it, so it stays up until the
                // server answers.
                View view1 = LayoutInflater.from(getContext()).inflate(R.layout.progress_dialog, null);
                dialog = new Dialog(getContext(), R.style.custom_dialog);
                taskView = (TasksCompletedView) view1.findViewById(R.id.progressView);
                dialog.setContentView(view1);
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
                HttpClientUtils.getInstance().doPostWithFile("ylb/fstore/ylbUser/seContract", map, new HttpClientUtils.ProgressListener() {
                    @Override
                    public void onProgress(long progress, long total, boolean done) {
                        // Progress callbacks that arrive after the dialog is dismissed are
                        // ignored.
                        if (taskView != null && dialog.isShowing()) {
                            if (done) {
                                taskView.setProgress(100); // 当底层读取完字节数据
                            } else {
                                // For example, 512 of 2048 bytes gives 512 / 2048 * 100 = 25.
                                taskView.setProgress((int) ((float) progress / total * 100)); // 上传中的进度
                            }
                        }

                    }
                }, new MyObserver() {
                    @Override
                    public boolean onPost(JsonResult obj) {
                        if (dialog != null)
                            dialog.dismiss();
                        // On success the screen closes. On failure the dialog is gone and the user
                        // can press submit again.
                        if (obj.suc) {
                            shortMsg("上传成功");
                            finish();
                        } else {
                            shortErrMsg("上传失败");
                        }
                        return false;
                    }
                });
            }
        });
        agreement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), WebViewActivity.class);
                intent.putExtra("url", "http://www.company.example/hhrxy.html");
                intent.putExtra("title", "高级合伙人协议");
                startActivity(intent);
            }
        });
        contract.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // contract data is not loaded yet (or the request failed)
                if (contractData == null)
                    return;
                LoadingDialog.show(getContext(), "下载中");
                // Fetches the file at address as a local File. When it is ready, the file is
                // copied into the gallery and a dialog names the photo path. A failure only hides
                // the loading dialog and shows no message.
                glide.downloadOnly().load(contractData.address)
                        .into(new SimpleTarget<File>() {
                            @Override
                            public void onResourceReady(@NonNull File file, @Nullable Transition<? super File> transition) {
                                Tools.saveImageToGallery(getContext(),file);
                                LoadingDialog.cancle();
                                showToastDialog("已保存至:" + ContextUtil.getPhotoPath());
                            }

                            @Override
                            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                                LoadingDialog.cancle();
                            }
                        });
            }
        });
        contractImgSim.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (contractData == null)
                    return;
                // The same fl1 string is passed as both the thumbnail list and the full list, with
                // index 0 selected.
                openPhotoView(contractData.fl1, contractData.fl1, contractImgSim, 0);
            }
        });
        contractPeoSimImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (contractData == null)
                    return;
                openPhotoView(contractData.fl2, contractData.fl2, contractPeoSimImg, 0);
            }
        });
    }

    /**
     * Both strings are split on ';', so "a.jpg;b.jpg" becomes a two-entry array.
     */
    private void openPhotoView(String miniImgs, String imgs, View view, int selected) {
        // Nothing opens when imgs is empty or miniImgs is null.
        if (!TextUtils.isEmpty(imgs) && miniImgs != null) {
            Intent intent = new Intent(getContext(), PhotoViewActivity.class);
            intent.putExtra("miniimgs", miniImgs.split(";"));
            intent.putExtra("imgs", imgs.split(";"));
            intent.putExtra("selected", selected);
            // "photoView" is the shared-element name for the transition from the tapped view.
            ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(getContext(), view, "photoView");
            ActivityCompat.startActivity(getContext(), intent, options.toBundle());
        }
    }

    private void initView() {
        contract = (TextView) findViewById(R.id.contract);
        contractImg = (LoadingImgView) findViewById(R.id.contractImg);
        contractImgSuc = (RelativeLayout) findViewById(R.id.contractImgSuc);
        contractImgView = (RelativeLayout) findViewById(R.id.contractImgView);
        contractPeoImg = (LoadingImgView) findViewById(R.id.contractPeoImg);
        contractPeoSuc = (RelativeLayout) findViewById(R.id.contractPeoSuc);
        contractPeoImgView = (RelativeLayout) findViewById(R.id.contractPeoImgView);
        contractImgSim = (ImageView) findViewById(R.id.contractImgSim);
        contractImgSimView = (RelativeLayout) findViewById(R.id.contractImgSimView);
        contractPeoSimImg = (ImageView) findViewById(R.id.contractPeoSimImg);
        contractPeoSimView = (RelativeLayout) findViewById(R.id.contractPeoSimView);
        cardfront = (LoadingImgView) findViewById(R.id.cardfront);
        cardfrontSuc = (RelativeLayout) findViewById(R.id.cardfrontSuc);
        cardfrontView = (RelativeLayout) findViewById(R.id.cardfrontView);
        cardbackgroundImg = (LoadingImgView) findViewById(R.id.cardbackgroundImg);
        cardbackgroundSuc = (RelativeLayout) findViewById(R.id.cardbackgroundSuc);
        cardbackgroundView = (RelativeLayout) findViewById(R.id.cardbackgroundView);
        // Two tiles fit across with a 50dp margin. For example, on a 1080 px wide screen where
        // 50dp is 150 px, w = (1080 - 150) / 2 = 465.
        int w = (Tools.getWidth() - Tools.dip2px(50)) / 2;
        // One LayoutParams instance is set on all four contract views, so all four share it and
        // any later change to it affects all of them.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) contractImgView.getLayoutParams();
        params.width = w;
        params.height = w;
        contractImgView.setLayoutParams(params);
        contractPeoImgView.setLayoutParams(params);
        contractPeoSimView.setLayoutParams(params);
        contractImgSimView.setLayoutParams(params);
        LinearLayout.LayoutParams params1 = (LinearLayout.LayoutParams) cardfrontView.getLayoutParams();
        params1.width = w;
        // Card tiles are 0.63 times as tall as they are wide. For example, 465 * 0.63 = 292.95,
        // which is truncated to 292.
        params1.height = (int) (w * 0.63);
        cardfrontView.setLayoutParams(params1);
        cardbackgroundView.setLayoutParams(params1);
        mPhotosSnpl = (BGASortableNinePhotoLayout) findViewById(R.id.snpl_moment_add_photos);
        agreement = (TextView) findViewById(R.id.agreement);
        add = (TextView) findViewById(R.id.add);
        // Taps on the grid are routed to the Delegate methods at the end of this class.
        mPhotosSnpl.setDelegate(this);
        chooseok = (ImageView) findViewById(R.id.chooseok);
    }

    /**
     * Opens the picker for one slot with a limit of one photo, saving camera shots under the photo
     * path. Without both permissions it asks for them with prc, and onPermissionsGranted reopens
     * the picker for the same slot.
     */
    private void choicePhotoWrapper(int rc, int prc) {
        String[] perms = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA};
        if (EasyPermissions.hasPermissions(this, perms)) {
            Intent photoPickerIntent = new BGAPhotoPickerActivity.IntentBuilder(this)
                    .maxChooseCount(1)
                    .pauseOnScroll(false)
                    .cameraFileDir(new File(ContextUtil.getPhotoPath())) // 拍照后照片的存放目录，如果不传递该参数的话就没有拍照功能
                    .build();
            startActivityForResult(photoPickerIntent, rc);
        } else {
            EasyPermissions.requestPermissions(this, "图片选择需要以下权限:\n\n1.访问设备上的照片\n\n2.拍照", prc, perms);
        }
    }

    /**
     * The limit is the grid's maximum, and the current paths are preselected. The picker therefore
     * returns the whole new selection, not just additions.
     */
    private void choicePhotoWrapper() {
        String[] perms = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA};
        if (EasyPermissions.hasPermissions(this, perms)) {
            Intent photoPickerIntent = new BGAPhotoPickerActivity.IntentBuilder(this)
                    .maxChooseCount(mPhotosSnpl.getMaxItemCount())
                    .selectedPhotos(mPhotosSnpl.getData()) // 当前已选中的图片路径集合
                    .pauseOnScroll(false)
                    .cameraFileDir(new File(ContextUtil.getPhotoPath())) // 拍照后照片的存放目录，如果不传递该参数的话就没有拍照功能
                    .build();
            startActivityForResult(photoPickerIntent, RC_CHOOSEMORE);
        } else {
            EasyPermissions.requestPermissions(this, "图片选择需要以下权限:\n\n1.访问设备上的照片\n\n2.拍照", PRC_CHOOSEMORE, perms);
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // requestCode here is a PRC_ value. Each RC_ constant has the same number as its PRC_
        // partner, so comparing against RC_CONTRACTIMG matches PRC_CONTRACTIMG (3).
        if (requestCode == RC_CONTRACTIMG) {
            choicePhotoWrapper(RC_CONTRACTIMG, PRC_CONTRACTIMG);
        } else if (requestCode == PRC_CARDFRONT) {
            choicePhotoWrapper(RC_CARDFRONT, PRC_CARDFRONT);
        } else if (requestCode == PRC_CARDBACKGROUND) {
            choicePhotoWrapper(RC_CARDBACKGROUND, PRC_CARDBACKGROUND);
        } else if (requestCode == RC_CONTRACTPEOIMG) {
            choicePhotoWrapper(RC_CONTRACTPEOIMG, PRC_CONTRACTPEOIMG);
        } else if (requestCode == RC_CHOOSEMORE) {
            choicePhotoWrapper();
        }
    }

    /**
     * Nothing happens on denial, so the slot stays empty and submit stays disabled.
     */
    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick (not RESULT_OK) changes nothing. Otherwise only the first path is used,
        // and it is uploaded at once.
        if (requestCode == RC_CONTRACTIMG && resultCode == RESULT_OK) {
            ArrayList<String> img = BGAPhotoPickerActivity.getSelectedPhotos(data);
            if (img != null && !img.isEmpty()) {
                upload(img.get(0), contractImg, RC_CONTRACTIMG, contractImgSuc);
            }

        } else if (requestCode == RC_CARDFRONT && resultCode == RESULT_OK) {
            ArrayList<String> img = BGAPhotoPickerActivity.getSelectedPhotos(data);
            if (img != null && !img.isEmpty()) {
                upload(img.get(0), cardfront, RC_CARDFRONT, cardfrontSuc);
            }
        } else if (requestCode == RC_CARDBACKGROUND && resultCode == RESULT_OK) {
            ArrayList<String> img = BGAPhotoPickerActivity.getSelectedPhotos(data);
            if (img != null && !img.isEmpty()) {
                upload(img.get(0), cardbackgroundImg, RC_CARDBACKGROUND, cardbackgroundSuc);
            }
        } else if (requestCode == RC_CONTRACTPEOIMG && resultCode == RESULT_OK) {
            ArrayList<String> img = BGAPhotoPickerActivity.getSelectedPhotos(data);
            if (img != null && !img.isEmpty()) {
                upload(img.get(0), contractPeoImg, RC_CONTRACTPEOIMG, contractPeoSuc);
            }
        } else if (resultCode == RESULT_OK && requestCode == RC_CHOOSEMORE) {
            // The picker returned the full selection, including earlier photos, so the old list is
            // cleared first to avoid duplicates.
            mPhotosSnpl.getData().clear();
            mPhotosSnpl.addMoreData(BGAPhotoPickerActivity.getSelectedPhotos(data));
        } else if (requestCode == RC_PHOTO_PREVIEW) {
            mPhotosSnpl.setData(BGAPhotoPickerPreviewActivity.getSelectedPhotos(data));
        }
    }

    /**
     * Marks a slot done from a server path without uploading. The image is stretched to fill its
     * tile, loaded by URL and the overlay is shown. type must be the slot's number from 1 to 4 so
     * that setCommit finds it.
     */
    private void setImageSuc(LoadingImgView img, RelativeLayout rela, String fileName, int type) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) img.getLayoutParams();
        params.height = RelativeLayout.LayoutParams.MATCH_PARENT;
        params.width = RelativeLayout.LayoutParams.MATCH_PARENT;
        img.setLayoutParams(params);
        glide.load(fileName).apply(new RequestOptions().centerInside()).into(img);
        rela.setVisibility(View.VISIBLE);
        resultMap.put(type, true);

    }

    /**
     * Hides the overlay, shows the local file right away, then posts it with type set to rc as
     * text (for example "3"). Upload progress goes to setPer as a fraction, so 512 of 2048 gives
     * 0.25. The result is stored under rc, so a failed re-upload clears a slot that was done
     * before.
     */
    private void upload(String path, final LoadingImgView contractImg, final int rc, final RelativeLayout contractImgSuc) {
        Map<String, Object> map = new HashMap<>();
        map.put("file", new File(path));
        map.put("type", rc + "");
        map.put("token", ContextUtil.getToken());
        // Hiding the overlay first means a slot being re-uploaded does not look done while the
        // upload runs.
        contractImgSuc.setVisibility(View.GONE);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) contractImg.getLayoutParams();
        params.height = RelativeLayout.LayoutParams.MATCH_PARENT;
        params.width = RelativeLayout.LayoutParams.MATCH_PARENT;
        contractImg.setLayoutParams(params);
        glide.load(path).apply(new RequestOptions().centerInside()).into(contractImg);
        HttpClientUtils.getInstance().doPostWithFile("ylb/fstore/ylbUser/seContractFile", map, new HttpClientUtils.ProgressListener() {
            @Override
            public void onProgress(long progress, long total, boolean done) {
                contractImg.setPer(((float) progress) / total);
            }
        }, new MyObserver() {
            @Override
            public boolean onPost(JsonResult obj) {
                if (obj.suc) {
                    contractImgSuc.setVisibility(View.VISIBLE);
                } else {
                    // On failure, the full-size params are replaced with a centered 34dp icon so
                    // the slot looks empty again.
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(Tools.dip2px(34), Tools.dip2px(34));
                    contractImg.setImageResource(R.drawable.add);
                    params.addRule(RelativeLayout.CENTER_IN_PARENT);
                    contractImg.setLayoutParams(params);
                }
                resultMap.put(rc, obj.suc);
                setCommit();
                return false;
            }
        });
    }

    /**
     * Keys 1 to 4 are the slots and 5 is the confirmation toggle. A key is absent until its slot
     * is first set.
     */
    private HashMap<Integer, Boolean> resultMap = new HashMap<>();


    /**
     * The submit button is enabled only when all five entries are true, and it is re-evaluated
     * after every slot result and every toggle tap.
     */
    private void setCommit() {
        if (getBol(RC_CARDFRONT) && getBol(RC_CARDBACKGROUND) && getBol(RC_CONTRACTIMG) && getBol(RC_CONTRACTPEOIMG) && getBol(RC_CHOOSEMORE)) {
            add.setEnabled(true);
        } else {
            add.setEnabled(false);
        }

    }

    /**
     * An absent key returns false, so a slot that has never been set counts as not done.
     */
    private boolean getBol(int type) {
        if (resultMap.get(type) == null)
            return false;
        else
            return resultMap.get(type);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Passing the result to EasyPermissions is what triggers onPermissionsGranted or
        // onPermissionsDenied.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onClickAddNinePhotoItem(BGASortableNinePhotoLayout sortableNinePhotoLayout, View view, int position, ArrayList<String> models) {
        // The add tile opens the grid picker, not a single-slot picker.
        choicePhotoWrapper();
    }

    @Override
    public void onClickDeleteNinePhotoItem(BGASortableNinePhotoLayout sortableNinePhotoLayout, View view, int position, String model, ArrayList<String> models) {
        // Only the grid holds these photos, so removing the item from the grid is all that is
        // needed. Submit reads the list at the moment it is pressed.
        mPhotosSnpl.removeItem(position);
    }

    @Override
    public void onClickNinePhotoItem(BGASortableNinePhotoLayout sortableNinePhotoLayout, View view, int position, String model, ArrayList<String> models) {
        // The preview starts on the tapped photo with every grid photo preselected, and its result
        // comes back through RC_PHOTO_PREVIEW.
        Intent photoPickerPreviewIntent = new BGAPhotoPickerPreviewActivity.IntentBuilder(this)
                .previewPhotos(models) // 当前预览的图片路径集合
                .selectedPhotos(models) // 当前已选中的图片路径集合
                .maxChooseCount(mPhotosSnpl.getMaxItemCount()) // 图片选择张数的最大值
                .currentPosition(position) // 当前预览图片的索引
                .isFromTakePhoto(false) // 是否是拍完照后跳转过来
                .build();
        startActivityForResult(photoPickerPreviewIntent, RC_PHOTO_PREVIEW);
    }

    /**
     * Nothing is done here, and submit reads the grid order from getData when it is pressed.
     */
    @Override
    public void onNinePhotoItemExchanged(BGASortableNinePhotoLayout sortableNinePhotoLayout, int fromPosition, int toPosition, ArrayList<String> models) {

    }
}
