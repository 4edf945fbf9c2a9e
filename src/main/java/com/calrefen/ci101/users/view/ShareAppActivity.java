/*
 * Shows the signed-in user's invite code and invite count, draws a QR code for the download link
 * that carries that code, and shares the same link through the Tencent QQ/Qzone SDK and the WeChat
 * open SDK. initData fetches the code from the server, and an EventBus login event fetches it
 * again. The minviCode field is the state they share: the QR image and every share path append it
 * to url. Long-pressing the QR view saves a bundled image to the gallery once storage permission
 * is held.
 */
package com.calrefen.ci101.users.view;

import android.Manifest;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.calrefen.ci101.BaseActivity;
import com.calrefen.ci101.R;
import com.calrefen.ci101.account.data.AccountRemote;
import com.calrefen.ci101.bean.ChooseOption;
import com.calrefen.ci101.bean.JsonResult;
import com.calrefen.ci101.common.MyObserver;
import com.calrefen.ci101.util.ContextUtil;
import com.calrefen.ci101.util.EventConstant;
import com.calrefen.ci101.util.EventMessage;
import com.calrefen.ci101.util.JsonUtils;
import com.calrefen.ci101.util.Tools;
import com.calrefen.ci101.widget.ChooseDialog;
import com.calrefen.ci101.widget.LoadingDialog;
import com.calrefen.ci101.widget.ShareDialog;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import pub.devrel.easypermissions.EasyPermissions;

public class ShareAppActivity extends BaseActivity  implements View.OnClickListener {


    private LinearLayout actionbarLeftImage;

    private ImageView downloadImg;

    private LinearLayout qqfriend;
    private LinearLayout qqspace;
    private LinearLayout wx;
    private LinearLayout friendspace;

    private TextView code;
    private TextView num;
    /**
     * Filled only by initData; share links built before it arrives carry whatever value it holds
     * then.
     */
    private String minviCode = "";

    /**
     * Base link; each share path appends minviCode to this, and so does the QR code.
     */
    private String url = "http://www.download.example/download.html?invi_code=";
    private String title = "《退休公社》下载链接";
    private String img = "http://www.download.example/log2.png";
    private String desc = "《退休公社》是一款互联网终端科技产品，它通过发布分享、文化娱乐、互动交友、生活购物、人气指数、个人中心等六大功能，专为中老年人量身打造一个表达情感、维系社交、追求健康的实用平台。中老年人足不出户，便能观美景、学养生、交朋友、逛商城、品情怀、保健康，尽享同龄人圈层带来的快乐和陪伴。";


    /**
     * Registers for EventBus before initData so a login event that arrives while the first fetch
     * is pending still triggers a refresh.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_app);
        EventBus.getDefault().register(this);

        initView();
        initData();

        defalut();
    }

    /**
     * On a successful login message, runs initData again so the code, count and QR image switch
     * from the logged-out prompt to the user's data.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(EventMessage message) {
        if (message.MessageType == EventConstant.LOGIN&&message.aBoolean) {
            initData();
        }
    }


    /**
     * Shows the loading dialog, posts the current token and fills the labels from the reply; a
     * reply with suc false leaves the views untouched apart from closing the dialog.
     */
    private void initData() {

       LoadingDialog.show(ShareAppActivity.this.getContext());
        Map<String, String> map = new HashMap<>();
        map.put("token", ContextUtil.getToken());


        new AccountRemote().myinviCode(map, new MyObserver() {
            @Override
            public boolean onPost(JsonResult jsonResult) {
                LoadingDialog.cancle();

                 if (jsonResult.suc) {
                    // The result JSON becomes a raw Map, so each value is cast to String; a
                    // missing key yields null, which TextUtils.isEmpty treats as empty.
                    Map result= new JsonUtils().jsonToMap(jsonResult.result);
                    if (!TextUtils.isEmpty( (String)result.get("count")) ){
                        ShareAppActivity.this.num.setTextColor(Color.parseColor("#000000"));
                        ShareAppActivity.this.num.setText("当前已邀请人数："+ (String)result.get("count"));
                    }

                   // A non-empty minviCode is taken as the logged-in case; otherwise the num label
                   // turns into a login link.
                   if (!TextUtils.isEmpty( (String)result.get("minviCode")) ){
                       ShareAppActivity.this.code.setTextColor(Color.parseColor("#000000"));
                       ShareAppActivity.this.minviCode=(String)result.get("minviCode");
                       ShareAppActivity.this.code.setText("您的专属邀请码："+(String)result.get("minviCode"));

                       // Encodes url plus the code at high error correction with a margin of 1,
                       // orange modules on white; the helper returns null on encoder failure,
                       // leaving the view blank.
                       Bitmap mBitmap= ShareAppActivity.createQRCodeBitmap(url+minviCode,  Tools.dip2px(120),  Tools.dip2px(120), "UTF-8",
                               "H", "1", Color.parseColor("#ff6600"), Color.WHITE);

                       downloadImg.setImageBitmap(mBitmap);

                    }else {
                       ShareAppActivity.this.code.setText("您当前未登录暂无邀请码");
                       ShareAppActivity.this.num.setTextColor(Color.parseColor("#4c7cb1"));
                       ShareAppActivity.this.num.setText("立即登录>");
                       ShareAppActivity.this.num.setOnClickListener(new View.OnClickListener() {
                           @Override
                           public void onClick(View v) {
                               openLogin();
                           }
                       });


                   }

                }

                 return false;
            }
        });

    }

    /**
     * Binds the views and their listeners; code and num are looked up last, which is fine only
     * because initData runs after this and its reply comes back asynchronously.
     */
    private void initView() {

        downloadImg=(ImageView)findViewById(R.id.downloadImg) ;
        downloadImg.setOnClickListener(this);
        // Attaches the long-press save handler right away, so saving works before any click on the
        // image.
        download();


        actionbarLeftImage = (LinearLayout) findViewById(R.id.actionbar_left_image);
        actionbarLeftImage.setOnClickListener(this);



        qqfriend =(LinearLayout) findViewById(R.id.qqfriend);
        qqspace =(LinearLayout) findViewById(R.id.qqspace);
        wx =(LinearLayout) findViewById(R.id.wx);
        friendspace =(LinearLayout) findViewById(R.id.friendspace);

        qqspace.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                QZoneShare();
            }
        });

        qqfriend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                qqShare();
            }
        });

        wx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendToWx(0);
            }
        });

        friendspace.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendToWx(1);
            }
        });

        code=(TextView) findViewById(R.id.code);
        num =(TextView) findViewById(R.id.num);

    }


    /**
     * Back closes the screen; a click on the QR image calls download, which just puts a new copy
     * of the same long-press listener in place.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.actionbar_left_image:
                finish();
                break;
            case R.id.share://分享

                // Opens the app's own share dialog with the logo URL rather than img, and with the
                // invite code appended as in the other paths.
                new ShareDialog(getContext(),"《退休公社》下载链接","《退休公社》是一款互联网终端科技产品，它通过发布分享、文化娱乐、互动交友、生活购物、人气指数、个人中心等六大功能，专为中老年人量身打造一个表达情感、维系社交、追求健康的实用平台。中老年人足不出户，便能观美景、学养生、交朋友、逛商城、品情怀、保健康，尽享同龄人圈层带来的快乐和陪伴。"
                        ,"http://www.download.example/log.png","http://www.download.example/download.html?invi_code="+minviCode
                        ,0L).showDialog();

                break;

            case R.id.downloadImg:
                download();
                break;

        }
    }


    /**
     * Builds the Bundle the Tencent SDK reads for a QQ share; the listener only reports the
     * outcome in a toast.
     */
    private void qqShare() {

        Tencent tencent= ContextUtil.getTencent();

        final Bundle bundle = new Bundle();
        bundle.putString("targetUrl",url+minviCode);
        bundle.putString("title", title);
        bundle.putString("imageUrl", img);
        bundle.putString("summary", desc);
        bundle.putString("appName", "退休公社");



        tencent.shareToQQ(getContext(), bundle, new IUiListener() {
            @Override
            public void onComplete(Object o) {
                Toast.makeText(getContext(), "分享成功", Toast.LENGTH_SHORT).show();

            }

            @Override
            public void onError(UiError uiError) {
                Toast.makeText(getContext(), "分享失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancel() {
                Toast.makeText(getContext(), "取消分享", Toast.LENGTH_SHORT).show();
            }
        });


    }


    /**
     * Same fields as qqShare, except req_type is set to 1 and Qzone takes imageUrl as a list, so
     * the single image is wrapped in an ArrayList.
     */
    private void QZoneShare() {

        Tencent tencent= ContextUtil.getTencent();
        final Bundle bundle = new Bundle();
        bundle.putInt("req_type", 1);
        bundle.putString("targetUrl",url+minviCode);
        bundle.putString("title", title);
        ArrayList<String> imgs = new ArrayList<>();
        imgs.add(img);
        bundle.putStringArrayList("imageUrl", imgs);
        bundle.putString("summary", desc);
        bundle.putString("appName", "退休公社");

        tencent.shareToQzone(getContext(), bundle, new IUiListener() {
            @Override
            public void onComplete(Object o) {
                Toast.makeText(getContext(), "分享成功", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(UiError uiError) {
                Toast.makeText(getContext(), "分享失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancel() {
                Toast.makeText(getContext(), "取消分享", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * scene is the WeChat target: the wx row passes 0 (WXSceneSession, a chat) and friendspace
     * passes 1 (WXSceneTimeline, moments).
     */
    private void sendToWx( final int scene) {

        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = url+minviCode;
        final  WXMediaMessage mediaMessage = new WXMediaMessage(webpage);
        mediaMessage.title = title;

        // On the timeline only the title is shown, so the longer desc replaces it there; chats get
        // both title and desc.
        if(scene == SendMessageToWX.Req.WXSceneTimeline){
            mediaMessage.title = desc;
        }
        mediaMessage.description = desc;

        // Fetches the icon at 150×150 and sends the request only when loading ends, either way, so
        // the tap sends nothing until then.
        Glide.with(getContext()).load(img).apply(new RequestOptions().override(150, 150)).into(new SimpleTarget<Drawable>() {
            @Override
            public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                // Assumes Glide delivers a BitmapDrawable for this URL.
                Bitmap bitmap = ((BitmapDrawable) resource).getBitmap();

                ByteArrayOutputStream output = new ByteArrayOutputStream();
                // JPEG at quality 50 keeps the thumbnail bytes small for thumbData.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 50, output);

                byte[] bytes = output.toByteArray();

                mediaMessage.thumbData = bytes;

                SendMessageToWX.Req req = new SendMessageToWX.Req();
                // A random UUID gives each request a distinct transaction id for matching the
                // SDK's reply.
                req.transaction = UUID.randomUUID().toString();
                req.message = mediaMessage;
                req.scene = scene;

                ContextUtil.wxapi.sendReq(req);


            }

            // If the icon fails to load, the same message goes out without thumbData rather than
            // not being sent.
            @Override
            public void onLoadFailed(Drawable errorDrawable) {
                SendMessageToWX.Req req = new SendMessageToWX.Req();
                req.transaction = UUID.randomUUID().toString();
                req.message = mediaMessage;
                req.scene = scene;
                ContextUtil.wxapi.sendReq(req);
            }
        });
    }



    /**
     * Renders content as a width×height QR bitmap, returning null for empty content, a negative
     * size or an encoder error; margin and the charset and error-level names go in as strings
     * ZXing parses.
     */
    public static Bitmap createQRCodeBitmap(String content, int width, int height,
                                            String character_set, String error_correction, String margin, int color_black, int color_white) {

        if (TextUtils.isEmpty(content)) {
            return null;
        }
        // Only negative sizes are rejected; zero passes this check.
        if ((width < 0 || height < 0)) {
            return null;
        }

        try {
            // Hints are added only when given, so empty or null arguments fall back to ZXing
            // defaults.
            Hashtable<EncodeHintType, String> hst =
                    new Hashtable<EncodeHintType, String>();
            if (!TextUtils.isEmpty(character_set)) {
                hst.put(EncodeHintType.CHARACTER_SET, character_set);
            }
            if (!TextUtils.isEmpty(error_correction)) {
                hst.put(EncodeHintType.ERROR_CORRECTION, error_correction);
            }
            if (!TextUtils.isEmpty(margin)) {
                hst.put(EncodeHintType.MARGIN, margin);
            }
            BitMatrix matrix =
                    new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE,
                            width, height, hst);
            // Row-major ARGB buffer: with width 4, the module at x=1, y=2 lands in pixels[2*4+1] =
            // pixels[9].
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    if (matrix.get(x, y)) {
                        pixels[y * width + x] = color_black;
                    } else
                        pixels[y * width + x] = color_white;
                }
            }

            // ARGB_8888 holds the two given colours exactly as passed.
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);

            return bitmap;
        } catch (WriterException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Installs the long-press handler on the QR image; the handler checks storage permission on
     * each press.
     */
    private void download(){

        downloadImg.setOnLongClickListener(new View.OnLongClickListener() {
            ChooseDialog chooseDialog;
            // Serves both as the option value in the choice dialog and as the permission request
            // code.
            public static final int PRC_WRITE_FILE = 1;
            @Override
            public boolean onLongClick(View v) {

                final  String[] writepermission = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
                if (EasyPermissions.hasPermissions(getContext(), writepermission)) {

                    List<ChooseOption> list=new ArrayList<>();
                    list.add(new ChooseOption("下载图片",PRC_WRITE_FILE));

                    // Kept in a field so the item callback can close the dialog it belongs to.
                    chooseDialog=new ChooseDialog(getContext(), list, new ChooseDialog.onItemClick() {
                        @Override
                        public void onClick(ChooseOption option) {
                            chooseDialog.cancel();
                            if (option.cb_value==PRC_WRITE_FILE){
                                // Saves the packaged drawable R.drawable.downloadimg, not the
                                // generated QR bitmap; Glide copies it to a file first, and the
                                // toast appears after the save call returns.
                                Glide.with(getContext()).downloadOnly().load(R.drawable.downloadimg)
                                        .into(new SimpleTarget<File>() {
                                    @Override
                                    public void onResourceReady(File resource, Transition<? super File> transition) {
                                        Tools.saveImageToGallery( getContext(),resource);
                                        Toast.makeText(getContext(), "下载完成", Toast.LENGTH_SHORT).show();
                                    }
                                });

                            }


                        }

                        @Override
                        public void onCancle() {


                        }
                    });
                    chooseDialog.showDialog();

                } else { // Do not have permissions, request them now
                            // Asks for the permission only; nothing here resumes the save, so the
                            // user must long-press again once it is granted.
                            EasyPermissions.requestPermissions(ShareAppActivity.this, "需要以下权限:\n\n1.访问设备上的文件",
                                    PRC_WRITE_FILE, writepermission);
                }
                // Returning false leaves the long press unconsumed, so other touch handling on the
                // view still runs.
                return false;
            }
        });

    }
}
