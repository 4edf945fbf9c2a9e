/*
 * Screen for publishing a post with a title, body text, one category label, a location and up to
 * nine photos. On creation it wires the views, asks for location permission and takes a single
 * location fix, and loads the category labels from the server as tappable chips. The user can
 * replace the location through a two-level province/city picker built from a bundled JSON asset.
 * Submitting checks the fields in a fixed order, optionally compresses the chosen photos, and
 * sends everything through AdvertiseRemote.relLife. The location label's view tag and the selected
 * chip index pos are the shared state that submission reads.
 */
package com.calrefen.ci101.advertisement.view;

import android.Manifest;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.bingoogolapple.photopicker.activity.BGAPhotoPickerActivity;
import cn.bingoogolapple.photopicker.activity.BGAPhotoPickerPreviewActivity;
import cn.bingoogolapple.photopicker.widget.BGASortableNinePhotoLayout;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectChangeListener;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.google.android.flexbox.FlexboxLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calrefen.ci101.BaseActivity;
import com.calrefen.ci101.R;
import com.calrefen.ci101.advertisement.bean.AdverAddr;
import com.calrefen.ci101.advertisement.data.AdvertiseRemote;
import com.calrefen.ci101.bean.JsonResult;
import com.calrefen.ci101.common.MyObserver;
import com.calrefen.ci101.home.bean.home.Label;
import com.calrefen.ci101.util.ContextUtil;
import com.calrefen.ci101.util.FileUtils;
import com.calrefen.ci101.util.JsonUtils;
import com.calrefen.ci101.util.Tools;
import com.calrefen.ci101.widget.LoadingDialog;
import com.calrefen.ci101.widget.MessageDialog;
import com.calrefen.ci101.widget.ProgressDialog;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * Acts as the photo grid's delegate and as the permission callback target, so permission results
 * re-enter getLocation or choicePhotoWrapper by request code.
 */
public class AddAdverActivity extends BaseActivity implements BGASortableNinePhotoLayout.Delegate, EasyPermissions.PermissionCallbacks {
    /**
     * Must match the literal request code passed in choicePhotoWrapper, since onActivityResult
     * compares against this constant.
     */
    private static final int RC_CHOOSE_PHOTO = 1;
    private static final int RC_PHOTO_PREVIEW = 2;

    /**
     * Permission request codes are separate from activity request codes, so PRC_PHOTO_PICKER
     * sharing the value 1 with RC_CHOOSE_PHOTO does not clash.
     */
    private static final int PRC_LOCTION = 3;

    private BGASortableNinePhotoLayout mPhotosSnpl;
    private static final int PRC_PHOTO_PICKER = 1;
    private EditText content;
    private TextView textHint;
    private TextView losHint;
    private TextView los;
    private TextView rechoose;
    private ImageView rechooseIcon;
    private FlexboxLayout flexbox;
    /**
     * Filled by getLabel; indexes here line up with the chip views added to flexbox by initLabel.
     */
    private List<Label> labels;
    private TextView add;
    private EditText title;
    /**
     * Index of the selected category chip, or -1 when none is chosen; submission is refused while
     * it is -1.
     */
    private int pos=-1;

    /**
     * Provinces parsed from address.json; list2 holds each province's city list at the same index,
     * which the picker relies on.
     */
    private List<AdverAddr>list1;
    private List<List<AdverAddr>> list2;
    private OptionsPickerView<AdverAddr> pvOptions;
    private View titleLine,companyAddressLine,companyPeoLine,companyPhoneLine;
    private EditText companyAddress,companyPeo,companyPhone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initView must run first because every later step reads the view fields it assigns.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_adver);
        initView();
        setTitle("发布内容");
        // May only request permission and return; the fix then starts from onPermissionsGranted.
        getLocation();
        setData();
        getLabel();
        defalut();
    }
    /**
     * Without both location permissions this only asks for them; when they are granted
     * onPermissionsGranted calls back here.
     */
    private void getLocation(){
        String[] perms = { Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION };

        if (!EasyPermissions.hasPermissions(this, perms)) {
            EasyPermissions.requestPermissions(this, "发布内容需要定位权限，是否允许APP使用权限？", PRC_LOCTION, perms);
            return;
        }
        // A new client is created on every call, so each retry gets its own single-shot request.
        AMapLocationClient mLocationClient = new AMapLocationClient(getApplicationContext());
        mLocationClient.setLocationListener(new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation aMapLocation) {//处理定位成功和失败的逻辑
                // Failure paths leave the location tag unset unless an earlier fix or picker
                // choice already set it, and make the label tappable to retry.
                if(null != aMapLocation){//有定位结果

                    if(aMapLocation.getErrorCode() == 0){//errCode这里一般是等于0的，等于0的时候说明定位成功
                        String s = aMapLocation.getProvince();//省级信息
                        String s1 = aMapLocation.getCity();//市级信息
                        String district = aMapLocation.getDistrict();//县级信息
                        String cityCode = aMapLocation.getCityCode();//城市编码
                        String adCode = aMapLocation.getAdCode();
                        // For example province "A" and city "B" show as "AB"; the tag keeps the
                        // area code and only the city name, which upload sends as areacode and
                        // areaname.
                        los.setText(s+s1);
                        AdverAddr a=new AdverAddr();
                        a.id=adCode;
                        a.region_name=s1;
                        los.setTag(a);
                    }else{
                        los.setText("获取定位失败,点击重新定位");
                        clickReLoc();
                    }
                }else {
                    los.setText("获取定位失败,点击重新定位");
                    clickReLoc();
                }
                // Stops and destroys the client after any outcome, success or failure.
                mLocationClient.stopLocation();
                mLocationClient.onDestroy();

            }
        });
        // Single-shot mode means the listener fires once, after which the client is stopped and
        // destroyed inside it.
        AMapLocationClientOption option = new AMapLocationClientOption();

        option.setOnceLocation(true);//可选，设置是否单次定位。默认是false

        option.setHttpTimeOut(20000);//可选，设置网络请求超时时间。默认为20秒。仅在设备模式下有效

        option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);//可选，设置定位模式，可选的模式有高精度、仅设备、仅网络。默认为高精度模式

        option.setLocationCacheEnable(false);//可选，设置是否使用缓存定位，默认为true

        mLocationClient.setLocationOption(option);

        mLocationClient.startLocation();

    }
    /**
     * Replaces any click listener on the location label so a tap runs getLocation again.
     */
    private void clickReLoc(){
        los.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getLocation();
            }
        });
    }
    /**
     * Shows a loading dialog, posts the token, and either builds the chips or offers retry/finish
     * when no labels come back.
     */
    private void getLabel(){
        Map<String, String> map=new HashMap<>();
        map.put("token", ContextUtil.getToken());
        showLoadingDialog();
        new AdvertiseRemote().lifeLabel(map, new MyObserver() {
            @Override
            public boolean onPost(JsonResult result) {
                closeLoadingDialog();
                // The response is handled only when isLife() returns true.
                if(isLife()){
                    if(result.suc){
                        Gson gson=new Gson();
                        // Round-trips result.result through JSON so the untyped payload becomes a
                        // typed List<Label>.
                        labels = gson.fromJson(gson.toJson(result.result), new TypeToken<List<Label>>() {}.getType());
                    }
                    // A null or empty list counts as failure even when the request succeeded; the
                    // right button retries, any other closes the screen.
                    if(labels==null||labels.size()<=0){
                        showChooseDialog("获取分类失败,请稍候重试!", "取消", "重试", new MessageDialog.onMessageDialogButtonClick() {
                            @Override
                            public void onClick(int i) {
                                if(i==MessageDialog.right){
                                    getLabel();
                                }else{
                                    finish();
                                }
                            }
                        });
                    }else {
                        initLabel();
                    }
                }
                // Returns false from the callback in every case.
                return false;
            }
        });

    }
    /**
     * Adds one chip per label, in list order, so flexbox child index i is label i; the click
     * handler depends on that to find the previous chip with getChildAt(pos).
     */
    private void initLabel(){
        for(int i=0;i<labels.size();i++){
            Label mlabel=labels.get(i);
            TextView textView=new TextView(getContext());
            textView.setGravity(Gravity.CENTER);
            final int finalI=i;
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Resets the previously selected chip to gray before the tapped one turns red,
                    // keeping at most one chip highlighted.
                    if(pos!=-1){
                        TextView pre_tv=(TextView)flexbox.getChildAt(pos);
                        pre_tv.setBackgroundResource(R.drawable.gray_15dp);
                        pre_tv.setTextColor(getResources().getColor(R.color.color_999999));
                    }
                    v.setBackgroundResource(R.drawable.red_15dp);
                    textView.setTextColor(0xffffffff);
                    pos= finalI;
                }
            });
            // pos is normally -1 here, so all chips start gray; a pos set earlier would keep its
            // chip red.
            if(pos==i){
                textView.setBackgroundResource(R.drawable.red_15dp);
                textView.setTextColor(0xffffffff);
            }else{
                textView.setTextColor(getResources().getColor(R.color.color_999999));
                textView.setBackgroundResource(R.drawable.gray_15dp);
            }
            // Chips are 32dp tall with 20dp side padding and 12dp top / 13dp right margins,
            // letting the flexbox wrap them.
            textView.setPadding(Tools.dip2px(20),0,Tools.dip2px(20),0);
            FlexboxLayout.LayoutParams lp=new FlexboxLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,Tools.dip2px(32));
            lp.setMargins(0,Tools.dip2px(12),Tools.dip2px(13),0);
            textView.setText(mlabel.labelName);
            textView.setLayoutParams(lp);
            flexbox.addView(textView);
        }
    }
    /**
     * Wires the photo grid delegate, the character counter, the address picker, the submit button
     * and the underline focus effects.
     */
    private void setData(){
        mPhotosSnpl.setDelegate(this);
        content.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Shows the current length against 2000, e.g. 37 characters gives "37/2000"; the
                // count is only displayed, not enforced here.
                textHint.setText(s.length()+"/2000");
            }
        });
        rechoose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The asset is parsed again on each tap, and list1/list2 are rebuilt before the
                // picker opens.
                String JsonData = new JsonUtils().getJson("address.json", getContext());//获取assets目录下的json文件数据
                Gson gson = new Gson();
                List<AdverAddr> list = gson.fromJson(JsonData, new TypeToken<List<AdverAddr>>() {}.getType());
                AddAdverActivity.this.list1=list;
                list2=new ArrayList<>();
                for(int i=0;i<list.size();i++){
                    // Keeps list2 parallel to list1: entry i is the city list of province i.
                    list2.add(list.get(i).city_result);
                }
                showAddr();
            }
        });
        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order: login, title, content of at least five characters, a
                // location tag, then a chosen category; the first failure shows a message and
                // stops.
                if(!isLogin()){
                    openLogin();
                    return;
                }
                if(TextUtils.isEmpty(title.getText().toString())){
                    shortErrMsg("请先输入标题");
                    return;
                }
                String con=content.getText().toString();
                if(TextUtils.isEmpty(con)||con.length()<5){
                    shortErrMsg("请先输入内容");
                }else if(los.getTag()==null){
                    shortErrMsg("请先定位或选择地址");
                }else if(pos==-1){
                    shortErrMsg("请先选择分类");
                } else{
                    // With photos, they are compressed first and upload runs from the observer;
                    // without photos, upload runs directly with null.
                    if(mPhotosSnpl.getData()!=null&&mPhotosSnpl.getData().size()>0){
                        LoadingDialog.show(getContext(),"文件处理中");
                        new FileUtils().uploadImage(mPhotosSnpl.getData(), new Observer<File[]>() {
                            @Override
                            public void onSubscribe(Disposable d) {

                            }

                            @Override
                            public void onNext(File[] files) {
                                LoadingDialog.cancle();
                                // A null result and an error are both reported as a compression
                                // failure, and nothing is sent.
                                if(files==null){
                                    shortErrMsg("文件压缩失败");
                                 } else{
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
                    }else{
                        upload(null);
                    }

                }
            }
        });
        // Each input swaps its underline between the focus and normal colors as focus enters or
        // leaves.
        title.setOnFocusChangeListener((v,b)->{
           if(b){
            titleLine.setBackground(getDrawable(R.color.underline_focus));
           }else{
            titleLine.setBackground(getDrawable(R.color.underline_normal));
           }
        });
        companyAddress.setOnFocusChangeListener((v,b)->{
           if(b){
            companyAddressLine.setBackground(getDrawable(R.color.underline_focus));
           }else{
            companyAddressLine.setBackground(getDrawable(R.color.underline_normal));
           }
        });
        companyPeo.setOnFocusChangeListener((v,b)->{
           if(b){
            companyPeoLine.setBackground(getDrawable(R.color.underline_focus));
           }else{
            companyPeoLine.setBackground(getDrawable(R.color.underline_normal));
           }
        });
        companyPhone.setOnFocusChangeListener((v,b)->{
           if(b){
            companyPhoneLine.setBackground(getDrawable(R.color.underline_focus));
           }else{
            companyPhoneLine.setBackground(getDrawable(R.color.underline_normal));
           }
        });
    }
    /**
     * Builds the multipart parameters and posts them with relLife; the progress dialog is driven
     * by onProgress and closed when the response arrives.
     */
    private void upload(File[] files){
        Map<String,Object> map=new HashMap<>();
        String con=content.getText().toString();
        // The file key is added only when compressed images exist, so text-only posts carry no
        // file entry.
        if(files!=null){
            map.put("file",files);
        }
        map.put("content", con);
        // Callers have already checked pos != -1, so this index is valid for labels.
        map.put("labelId",""+labels.get(pos).id);
        // The tag holds either the GPS result (area code, city name) or the city chosen in the
        // picker.
        AdverAddr adverAddr= (AdverAddr) los.getTag();
        map.put("areacode",adverAddr.id);
        map.put("areaname",adverAddr.region_name);
        map.put("token",ContextUtil.getToken());
        map.put("title",title.getText().toString());
        map.put("caddr",companyAddress.getText().toString());
        map.put("cname",companyPeo.getText().toString());
        map.put("cphone",companyPhone.getText().toString());
        new AdvertiseRemote().relLife(map, new MyObserver() {
            @Override
            public boolean onPost(JsonResult result) {
                ProgressDialog.cancle();
                // On success a toast dialog is shown and RESULT_OK is set for the launching
                // screen.
                if(result.suc){
                    showToastDialog("上传成功",true);
                    setResult(RESULT_OK);
                }else {
                    // Only error code "10013" shows the server's own message; any other failure
                    // shows a generic retry message.
                    if(result.code.equals("10013")){
                        shortErrMsg("上传失败,"+result.msg);
                    }else {
                        shortErrMsg("上传失败,请稍候重试");
                    }
                }
                return false;
            }

            @Override
            public void onProgress(long progress, long total, boolean done) {
                // Called repeatedly during the upload with bytes sent and total, so the dialog
                // shows the running fraction.
                ProgressDialog.show(getContext(),progress,total,done);
            }
        });
    }
    /**
     * Opens only after rechoose has filled list1 and list2; it does nothing while either is null.
     */
    private void showAddr(){
        if( list1!=null&& list2!=null){
            pvOptions = new OptionsPickerBuilder(getContext(), new OnOptionsSelectListener() {
                @Override
                public void onOptionsSelect(int options1, int option2, int options3,View v) {
                    // The city comes from list2 at the province index, so selecting province 2 and
                    // city 0 tags list2.get(2).get(0) and shows the province name followed by the
                    // city name.
                    AdverAddr adverAddr2=AddAdverActivity.this.list2.get(options1).get(option2);
                    AdverAddr adverAddr1=AddAdverActivity.this.list1.get(options1);
                    los.setText(adverAddr1.region_name+adverAddr2.region_name);
                    los.setTag(adverAddr2);
                }
            }).setContentTextSize(16)
                    .setDividerColor(Color.LTGRAY)
                    .setSelectOptions(0, 0, 0)
                    .setTitleColor(getResources().getColor(R.color.dd0213))
                    .setCancelColor(Color.BLUE)
                    .setSubmitColor(Color.BLUE)
                    .isRestoreItem(true)
                    .isCenterLabel(true) //是否只显示中间选中项的label文字，false则每项item全部都带有label。
                    .setBackgroundId(0x00000000)
                    .setTitleText("选择")
                    .setTitleSize(14)
                    .setOptionsSelectChangeListener(new OnOptionsSelectChangeListener() {
                        @Override
                        public void onOptionsSelectChanged(int options1, int option2, int options3) {
                            // Updates the picker title live while scrolling, using the same
                            // province/city lookup as the final selection.
                            AdverAddr adverAddr2=AddAdverActivity.this.list2.get(options1).get(option2);
                            AdverAddr adverAddr1=AddAdverActivity.this.list1.get(options1);
                            pvOptions.setTitleText(adverAddr1.region_name+adverAddr2.region_name);
                        }
                    }).build();
            // Only two levels are supplied, so the third option index is ignored in both
            // listeners.
            pvOptions.setPicker(list1, list2);
            pvOptions.show();
        }
    }
    /**
     * Opens the photo picker with the current grid contents preselected, or asks for storage and
     * camera permission, after which onPermissionsGranted returns here.
     */
    private void choicePhotoWrapper() {
        String[] perms = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA};
        if (EasyPermissions.hasPermissions(this, perms)) {
            // 拍照后照片的存放目录
            File takePhotoDir = new File(Environment.getExternalStorageDirectory(), "Photo");

            // At most nine photos can be chosen; the request code 1 is the value onActivityResult
            // checks as RC_CHOOSE_PHOTO.
            startActivityForResult(new BGAPhotoPickerActivity.IntentBuilder(this)
                    .cameraFileDir(takePhotoDir)
                    .selectedPhotos(mPhotosSnpl.getData())
                    .maxChooseCount(9)
                    .pauseOnScroll(false)//控制下滑的过程中，是否停止图片加载，false表示不停止
                    .build(), 1);
        } else {
            EasyPermissions.requestPermissions(this, "图片选择需要以下权限:\n\n1.访问设备上的照片\n\n2.拍照", PRC_PHOTO_PICKER, perms);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A confirmed choice replaces the grid contents: existing data is cleared and the picker's
        // selection added.
        if (resultCode == RESULT_OK && requestCode == RC_CHOOSE_PHOTO) {
            mPhotosSnpl.getData().clear();
            mPhotosSnpl.addMoreData(BGAPhotoPickerActivity.getSelectedPhotos(data));
        } else if (requestCode == RC_PHOTO_PREVIEW) {
            mPhotosSnpl.setData(BGAPhotoPickerPreviewActivity.getSelectedPhotos(data));
        }
    }
    private void initView(){
        content=findViewById(R.id.content);
        textHint=findViewById(R.id.textHint);
        losHint=findViewById(R.id.losHint);
        los=findViewById(R.id.los);
        rechoose=findViewById(R.id.rechoose);
        rechooseIcon=findViewById(R.id.rechooseIcon);
        flexbox=findViewById(R.id.flexbox);
        mPhotosSnpl=findViewById(R.id.snpl_moment_add_photos);
        add=findViewById(R.id.add);
        title=findViewById(R.id.title);
        titleLine=findViewById(R.id.titleLine);
        companyAddress=findViewById(R.id.companyAddress);
        companyAddressLine=findViewById(R.id.companyAddressLine);
        companyPeo=findViewById(R.id.companyPeo);
        companyPeoLine=findViewById(R.id.companyPeoLine);
        companyPhone=findViewById(R.id.companyPhone);
        companyPhoneLine=findViewById(R.id.companyPhoneLine);
    }

    @Override
    public void onClickAddNinePhotoItem(BGASortableNinePhotoLayout sortableNinePhotoLayout, View view, int position, ArrayList<String> models) {
        choicePhotoWrapper();
    }

    @Override
    public void onClickDeleteNinePhotoItem(BGASortableNinePhotoLayout sortableNinePhotoLayout, View view, int position, String model, ArrayList<String> models) {
        // Removes the photo at the tapped position from the grid.
        mPhotosSnpl.removeItem(position);
    }

    @Override
    public void onClickNinePhotoItem(BGASortableNinePhotoLayout sortableNinePhotoLayout, View view, int position, String model, ArrayList<String> models) {
        // Opens a preview over all grid photos starting at the tapped one, with the grid's own
        // maximum as the selection limit.
        startActivityForResult(new BGAPhotoPickerPreviewActivity.IntentBuilder(this)
                .previewPhotos(models) // 当前预览的图片路径集合
                .selectedPhotos(models) // 当前已选中的图片路径集合
                .maxChooseCount(mPhotosSnpl.getMaxItemCount()) // 图片选择张数的最大值
                .currentPosition(position) // 当前预览图片的索引
                .isFromTakePhoto(false) // 是否是从拍照界面过来的
                .build(), RC_PHOTO_PREVIEW);
    }

    @Override
    public void onNinePhotoItemExchanged(BGASortableNinePhotoLayout sortableNinePhotoLayout, int fromPosition, int toPosition, ArrayList<String> models) {

    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // Re-runs the action that asked for permission: photo selection or the location fix.
        if(requestCode==PRC_PHOTO_PICKER){
            choicePhotoWrapper();
        }else if(requestCode==PRC_LOCTION){
            getLocation();
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // Only a location denial is handled, by showing the failure text and enabling
        // tap-to-retry; a photo-permission denial does nothing.
        if(requestCode==PRC_LOCTION){
            los.setText("获取定位失败,点击重新定位");
            clickReLoc();
        }
    }
}
