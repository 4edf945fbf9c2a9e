/*
 * Bottom-anchored share sheet that sends one page (url, title, description, first image) to QQ
 * friends, QZone, a WeChat chat or WeChat moments. The constructor shortens the texts, inflates
 * the layout and wires the four option rows, and showDialog attaches that layout and places the
 * window. Both QQ paths pass an IUiListener that toasts the outcome and, on success with a nonzero
 * id, reports a forward through ContentRemote.upforword. The WeChat paths may first load a
 * thumbnail asynchronously. They then hand the id to WXEntryActivity through a static field and
 * dismiss once the request is sent.
 */
package com.calrefen.ci101.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.calrefen.ci101.R;
import com.calrefen.ci101.bean.JsonResult;
import com.calrefen.ci101.common.MyObserver;
import com.calrefen.ci101.home.data.ContentRemote;
import com.calrefen.ci101.util.ContextUtil;
import com.calrefen.ci101.util.Tools;
import com.calrefen.ci101.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.UUID;

/**
 * 分享dialog
 */
public class ShareDialog extends Dialog {
    private String url;
    private String title;
    private String desc;
    private String img;
    private long id;
    private LinearLayout rootView;

    private Button cancleButton;
    private RelativeLayout qqfriend;
    private RelativeLayout wx;
    private RelativeLayout qqspace;
    private RelativeLayout friendspace;
    private Context mContext;

    public ShareDialog(Context context, String title, String desc, String img, String url, long id) {
        super(context, R.style.transparentFrameWindowStyle);
        this.mContext = context;
        this.url = url;
        this.id = id;
        title = Tools.getStr(title);
        // Texts longer than 100 characters are cut to their first 99; e.g. a 150-character title
        // keeps 99, and a 100-character one is kept whole.
        if (title.length() > 100) {
            this.title = title.substring(0, 99);
        } else {
            this.title = title;
        }
        desc = Tools.getStr(desc);
        if (desc.length() > 100) {
            this.desc = desc.substring(0, 99);
        } else {
            this.desc = desc;
        }
        this.img = img;
        // Inflated with no parent; it is attached to the window only when showDialog calls
        // setContentView.
        rootView = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.share_dialog, null);
        cancleButton = (Button) rootView.findViewById(R.id.dialog_back);
        // initView must run first because initEvent attaches listeners to the rows it looks up.
        initView();
        initEvent();
    }

    private void initEvent() {
        qqspace.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The QQ paths dismiss right after starting the share; the WeChat paths dismiss
                // inside sendWxReq instead.
                QZoneShare();
                dismiss();
            }
        });
        qqfriend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                qqShare();
                dismiss();
            }
        });
        wx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The value becomes req.scene: in the WeChat SDK 0 is a chat session and 1 is the
                // moments timeline.
                sendToWx(0);
            }
        });
        friendspace.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendToWx(1);
            }
        });
    }

    /**
     * qq好友分享
     */
    private void qqShare() {
        Tencent tencent = ContextUtil.getTencent();
        final Bundle params = new Bundle();
        params.putString("targetUrl", url);//这条分享消息被好友点击后的跳转URL。
        params.putString("title", title);//分享的标题
        if (!TextUtils.isEmpty(img)) {
            // img may list several URLs joined by ';' and only the first is shared; e.g.
            // "a.jpg;b.jpg" shares a.jpg, while ";b.jpg" has an empty first part, so no image is
            // sent.
            String[] imgs = img.split(";");
            if (imgs != null && !TextUtils.isEmpty(imgs[0])) {
                params.putString("imageUrl", imgs[0]);//分享图片的URL
            }
        }
        params.putString("summary", desc);
        params.putString("appName", "退休公社");
        // shareToQQ needs an Activity, so the dialog must be built with an Activity context or
        // this cast throws.
        tencent.shareToQQ((Activity) mContext, params, new IUiListener() {
            @Override
            public void onComplete(Object o) {
                Toast.makeText(mContext, "分享成功", Toast.LENGTH_SHORT).show();
                // An id of 0 means there is no content item to report; otherwise the id is sent as
                // a decimal string.
                if (id != 0) {
                    new ContentRemote().upforword(id+"", new MyObserver() {
                        @Override
                        public boolean onPost(JsonResult jsonResult) {
                            return false;
                        }
                    });
                }
            }

            @Override
            public void onError(UiError uiError) {
                Toast.makeText(mContext, "分享失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancel() {
                Toast.makeText(mContext, "取消分享", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * qq空间分享
     */
    private void QZoneShare() {
        Tencent tencent = ContextUtil.getTencent();
        final Bundle params = new Bundle();
        params.putInt("req_type", 1);
        params.putString("targetUrl", url);//这条分享消息被好友点击后的跳转URL。
        params.putString("title", title);//分享的标题。
        ArrayList<String> imageUrls = new ArrayList<>();
        // Same first-image rule as qqShare, but QZone takes the image as a list.
        if (!TextUtils.isEmpty(img) && !TextUtils.isEmpty(img.split(";")[0])) {
            imageUrls.add(img.split(";")[0]);
        }
        // With no usable image the list is empty rather than missing.
        params.putStringArrayList("imageUrl", imageUrls);
        params.putString("summary", desc);
        tencent.shareToQzone((Activity) mContext, params, new IUiListener() {
            @Override
            public void onComplete(Object o) {
                if (id != 0) {
                    new ContentRemote().upforword(id+"", new MyObserver() {
                        @Override
                        public boolean onPost(JsonResult jsonResult) {
                            return false;
                        }
                    });
                }
                Toast.makeText(mContext, "分享成功", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(UiError uiError) {
                Toast.makeText(mContext, "分享失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancel() {
                Toast.makeText(mContext, "取消分享", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 分享到微信
     */
    private void sendToWx(int type) {
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = url;
        final WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = title;
        msg.description = desc;
        if (!TextUtils.isEmpty(img)) {
            String[] imgs = img.split(";");
            if (imgs != null && !TextUtils.isEmpty(imgs[0])) {
                // The thumbnail loads asynchronously at 150x150 and the request is sent from its
                // callback, so the return below stops a second send.
                Glide.with(mContext)
                        .load(imgs[0])
                        .apply(new RequestOptions()
                                .override(150, 150)).into(new SimpleTarget<Drawable>() {
                    @Override
                    public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                        // Assumes Glide delivered a BitmapDrawable for this URL.
                        Bitmap bitmap = ((BitmapDrawable) resource).getBitmap();
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        // JPEG at quality 50 keeps the thumbnail bytes small before they go into
                        // the message.
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 50, baos);
                        byte[] bytes = baos.toByteArray();
                        msg.thumbData = bytes;
                        sendWxReq(msg, type);
                    }

                    @Override
                    public void onLoadFailed(Drawable errorDrawable) {
                        // If the image cannot be loaded the message is still sent, just without a
                        // thumbnail.
                        sendWxReq(msg, type);
                    }
                });
                return;
            }
        }
        sendWxReq(msg, type);
    }

    private void sendWxReq(WXMediaMessage msg, int type) {
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // A random transaction string tells this request apart from others when the result comes
        // back.
        req.transaction = UUID.randomUUID().toString();
        req.message = msg;
        req.scene = type;
        // The WeChat result is delivered to WXEntryActivity, not to this dialog, so the id is
        // passed through its static field before sending.
        WXEntryActivity.id = id;
        ContextUtil.wxapi.sendReq(req);
        dismiss();
    }

    private void initView() {
        qqfriend = (RelativeLayout) rootView.findViewById(R.id.qqfriend);
        qqspace = (RelativeLayout) rootView.findViewById(R.id.qqspace);
        wx = (RelativeLayout) rootView.findViewById(R.id.wx);
        friendspace = (RelativeLayout) rootView.findViewById(R.id.friendspace);
        // Each of the four option cells is a square sized from Tools.getWidth() less 87 dp, split
        // four ways; e.g. 1080 px and 261 px give 819 / 4 = 204 px after integer division.
        int width = (Tools.getWidth() - Tools.dip2px(87)) / 4;
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width, width);
        LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp2.gravity=Gravity.CENTER;
        lp.gravity=Gravity.CENTER;
        qqfriend.setLayoutParams(lp);
        qqspace.setLayoutParams(lp);
        wx.setLayoutParams(lp);
        friendspace.setLayoutParams(lp);
        createCancle();
    }

    public void createCancle() {
        cancleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ShareDialog.this.dismiss();
            }
        });
        // The button label is set in code, overriding whatever the layout gives it.
        cancleButton.setText("取消");
    }

    /**
     * 显示dialog
     */
    public void showDialog() {
        // The content view is set here, not in the constructor, so the inflated layout is attached
        // only when the sheet is shown.
        this.setContentView(rootView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        Window window = this.getWindow();
        window.setWindowAnimations(R.style.main_menu_animstyle);
        WindowManager.LayoutParams wl = window.getAttributes();

        wl.x = 0;
        // A y offset of the full display height pushes the window down as far as the window
        // manager allows, so it sits at the bottom edge.
        wl.y = mContext.getResources().getDisplayMetrics().heightPixels;

        wl.width = ViewGroup.LayoutParams.MATCH_PARENT;
        wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;

        // A fully transparent window background leaves only the layout's own drawing visible.
        window.setBackgroundDrawable(new ColorDrawable(0x00000000));

        this.onWindowAttributesChanged(wl);
        // Unlike the progress dialog, tapping outside closes this sheet.
        this.setCanceledOnTouchOutside(true);
        this.show();
    }
}
