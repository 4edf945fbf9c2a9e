/*
 * Lets a user rate and review each item of an order. onCreate reads the order from the launching
 * intent, then initView builds one Comment per order item and shows them through MyAdapter, and
 * initData wires the like/dislike buttons and the submit button. Each row's text box and photo
 * grid write back into its Comment. Picker and preview screens return through onActivityResult,
 * which uses choosePos to find the row that launched them. On submit, each Comment becomes a JSON
 * object, its photos joined as comma-separated Base64 JPEG strings, and is sent with the token and
 * order id through GoodsRemote.addComment.
 */
package com.calrefen.ci101.shop;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.bingoogolapple.photopicker.activity.BGAPhotoPickerActivity;
import cn.bingoogolapple.photopicker.activity.BGAPhotoPickerPreviewActivity;
import cn.bingoogolapple.photopicker.widget.BGASortableNinePhotoLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.calrefen.ci101.BaseActivity;
import com.calrefen.ci101.R;
import com.calrefen.ci101.bean.JsonResult;
import com.calrefen.ci101.common.MyObserver;
import com.calrefen.ci101.shop.bean.Comment;
import com.calrefen.ci101.shop.bean.Order;
import com.calrefen.ci101.shop.bean.OrderGoods;
import com.calrefen.ci101.shop.data.GoodsRemote;
import com.calrefen.ci101.util.ContextUtil;
import com.calrefen.ci101.util.EventConstant;
import com.calrefen.ci101.util.EventMessage;
import com.calrefen.ci101.util.Tools;
import com.calrefen.ci101.widget.LoadingDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

import pub.devrel.easypermissions.EasyPermissions;

public class GoodsCommentActivity extends BaseActivity implements EasyPermissions.PermissionCallbacks {
    /**
     * One Comment per order item, built in initView and handed to MyAdapter; later code reads the
     * rows back through adapter.getData() and adapter.getItem rather than this field.
     */
    private List<Comment> list;
    private RecyclerView recyclerView;
    private MyAdapter adapter;
    /**
     * Order read from the "data" extra; initView dereferences order.list and the submit handler
     * uses order.id, so it must be present in the intent.
     */
    private Order order;
    private boolean isLike = true;
    private TextView commit;
    /**
     * Glide request manager tied to this activity, reused to load every row's goods thumbnail.
     */
    private RequestManager glide;
    private OrderGoods goods;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goods_comment);
        order = (Order) getIntent().getSerializableExtra("data");
        goods = (OrderGoods) getIntent().getSerializableExtra("good");
        glide = Glide.with(this);
        // initView must run before initData, because initData attaches listeners to adapter and
        // commit, which initView creates.
        initView();
        initData();
        setTitle("发表评论");
        super.defalutNoStatus();
    }

    private void initData() {
        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // isGood is a string code, "1" for like and "2" for dislike; convert treats any
                // value other than "1" as dislike.
                Comment temp = (Comment) adapter.getItem(position);
                switch (view.getId()) {
                    case R.id.like:
                        temp.isGood = "1";
                        // Redrawing the row makes convert re-apply the icons and colours for the
                        // new choice.
                        adapter.notifyItemChanged(position, temp);
                        break;
                    case R.id.dislike:
                        temp.isGood = "2";
                        adapter.notifyItemChanged(position, temp);
                        break;
                }
            }
        });

        commit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog stays up while the payload is built; both exits, an encoding failure
                // or the server reply, cancel it.
                LoadingDialog.show(getContext(), "上传中");
                Map<String, String> map = new HashMap<>();
                map.put("token", ContextUtil.getToken());
                map.put("orderid", "" + order.id);
                //商品评价
                List<Comment> list = adapter.getData();
                JSONArray jsonArray = new JSONArray();
                // One JSON object per row, in adapter order.
                for (int i = 0; i < list.size(); i++) {
                    Comment temp = list.get(i);
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("gid", "" + temp.id);
                        jsonObject.put("stockid", temp.spec);
                        // A row whose text was never touched has null info and is sent as an empty
                        // string.
                        jsonObject.put("info", temp.info == null ? "" : temp.info);
                        jsonObject.put("isGood", temp.isGood);
                        BGASortableNinePhotoLayout snpl = (BGASortableNinePhotoLayout) adapter.getViewByPosition(i, R.id.snpl_moment_add_photos);
                        ArrayList<String> data = temp.imgs;

                        StringBuilder sb = new StringBuilder();
                        StringBuilder name = new StringBuilder();

                        // Each non-empty path is decoded, compressed and encoded, and file and
                        // name grow in step, so the nth entry of file matches the nth name; paths
                        // /a/x.jpg and /b/y.jpg give name "x.jpg,y.jpg". Base64 output never
                        // contains a comma, so the comma stays an unambiguous separator.
                        for (String url : data
                                ) {
                            if (!TextUtils.isEmpty(url)) {
                                Bitmap bm = BitmapFactory.decodeFile(url);
                                String encodeStr = Bitmap2StrByBase64(bm);
                                // Recycling right after encoding frees the decoded pixels before
                                // the next photo is decoded, so only one full bitmap is held at a
                                // time.
                                bm.recycle();
                                sb.append(encodeStr);
                                sb.append(",");
                                // The uploaded file name is the last path segment.
                                String[] split = url.split("/");
                                name.append(split[split.length - 1]);
                                name.append(",");
                            }
                        }
                        // drop the trailing separator, if any image was added
                        if (sb.length() > 0) {
                            sb.deleteCharAt(sb.length() - 1);
                        }
                        if (name.length() > 0) {
                            name.deleteCharAt(name.length() - 1);
                        }
                        jsonObject.put("file", sb.toString());
                        jsonObject.put("name", name.toString());
                    } catch (Exception e) {
                        shortErrMsg("上传失败");
                        LoadingDialog.cancle();
                        e.printStackTrace();
                        return;
                    }
                    jsonArray.put(jsonObject);
                }


                // The whole array is serialized into the single "list" form field.
                map.put("list", jsonArray.toString());
                new GoodsRemote().addComment(map, new MyObserver() {
                    @Override
                    public boolean onPost(JsonResult jsonResult) {
                        LoadingDialog.cancle();
                        if (jsonResult.suc) {
                            shortMsg("评论成功");
                            // On success, subscribers to REFRESHORDER are told to reload, the
                            // success screen is opened, and finish removes this screen from the
                            // back stack.
                            EventBus.getDefault().post(new EventMessage(EventConstant.REFRESHORDER, true));
                            startActivity(new Intent(getContext(), AddCommentSucActivity.class));
                            finish();
                        } else {
                            shortErrMsg("评价失败,请稍后重试");
                        }
                        return false;
                    }
                });
            }
        });
    }

    /**
     * 将图片转换成Base64编码的字符串
     */
    public String Bitmap2StrByBase64(Bitmap bit) {
        // Quality 30 out of 100 trades detail for a much smaller upload; Base64.DEFAULT splits its
        // output into lines with newline characters.
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        bit.compress(Bitmap.CompressFormat.JPEG, 30, bos);
        byte[] bytes = bos.toByteArray();
        return Base64.encodeToString(bytes, Base64.DEFAULT);
    }

    private void initView() {
        commit = (TextView) findViewById(R.id.commit);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        list = new ArrayList<>();
        // Each order item becomes a liked ("1") Comment carrying its thumbnail address, goods id
        // and stock id as a string; the ids are later sent as gid and stockid.
        for (int i = 0; i < order.list.size(); i++) {
            Comment temp = new Comment();
            temp.isGood = "1";
            temp.address = order.list.get(i).gAddress;
            temp.id = order.list.get(i).goodsId;
            temp.spec = order.list.get(i).stockId + "";
            list.add(temp);
        }
        adapter = new MyAdapter(list);
        recyclerView.setHasFixedSize(true);
        recyclerView.setNestedScrollingEnabled(false);
        // bindToRecyclerView sets the adapter on the list and lets adapter.getViewByPosition look
        // up row views.
        adapter.bindToRecyclerView(recyclerView);

    }

    /**
     * Row index recorded when the picker or preview is launched; onActivityResult writes the
     * returned photos into that row, so only one launch is tracked at a time.
     */
    private int choosePos;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The returned selection replaces the row's imgs list wholesale, and notifyItemChanged
        // re-runs convert so the grid shows it.
        if (resultCode == RESULT_OK && requestCode == RC_CHOOSE_PHOTO) {
            adapter.getItem(choosePos).imgs = BGAPhotoPickerActivity.getSelectedPhotos(data);
            adapter.notifyItemChanged(choosePos);
        } else if (requestCode == RC_PHOTO_PREVIEW) {
            adapter.getItem(choosePos).imgs = BGAPhotoPickerActivity.getSelectedPhotos(data);
            adapter.notifyItemChanged(choosePos);
        }
    }

    /**
     * PRC_PHOTO_PICKER tags the permission request; the other two codes tell picker results from
     * preview results.
     */
    private static final int PRC_PHOTO_PICKER = 1;
    private static final int RC_CHOOSE_PHOTO = 1;
    private static final int RC_PHOTO_PREVIEW = 2;


    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {

    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {

    }

    /**
     * Binds one row per Comment using the add_goodcomment_row layout; each row has like/dislike
     * buttons, a text box with a counter, a goods thumbnail and a photo grid.
     */
    private class MyAdapter extends BaseQuickAdapter<Comment, BaseViewHolder> {
        public MyAdapter(List<Comment> data) {
            super(R.layout.add_goodcomment_row, data);

        }

        @Override
        protected void convert(final BaseViewHolder helper, Comment item) {
            // Every bind adds a new TextWatcher and grid delegate to the row's views; keeping
            // holders out of reuse stops one row's listeners from acting on another row's Comment.
            helper.setIsRecyclable(false);
            // Routes like/dislike taps to the OnItemChildClickListener set in initData.
            helper.addOnClickListener(R.id.like);
            helper.addOnClickListener(R.id.dislike);
            ImageView likeIcon = helper.getView(R.id.likeIcon);
            TextView likeText = helper.getView(R.id.likeText);
            ImageView dislikeIcon = helper.getView(R.id.dislikeIcon);
            TextView dislikeText = helper.getView(R.id.dislikeText);
            // "1" highlights the like icon and text and greys dislike; any other value does the
            // reverse.
            if (item.isGood.equals("1")) {
                likeIcon.setImageResource(R.drawable.shop_me_praise_choice);
                likeText.setTextColor(getResources().getColor(R.color.dd0213));
                dislikeIcon.setImageResource(R.drawable.shop_me_negativecomment_no);
                dislikeText.setTextColor(getResources().getColor(R.color.c666666));
            } else {
                likeIcon.setImageResource(R.drawable.shop_me_praise_no);
                likeText.setTextColor(getResources().getColor(R.color.c666666));
                dislikeIcon.setImageResource(R.drawable.shop_me_negativecomment_choice);
                dislikeText.setTextColor(getResources().getColor(R.color.c389bd3));
            }

            final TextView hint = helper.getView(R.id.textHint);
            EditText editText = helper.getView(R.id.content);

            editText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Counter shows the current length out of 80; typing 12 characters shows
                    // "12/80".
                    hint.setText(s.length() + "/80");
                    // Typed text is stored in the Comment at the holder's current position, so
                    // submit reads it from the data, not from the view.
                    GoodsCommentActivity.this.adapter.getItem(helper.getAdapterPosition()).info = s.toString();
                }
            });

            ImageView goodsImg = helper.getView(R.id.img);
            // Thumbnail is loaded at 44dp square, converted to pixels.
            glide.load(item.address).apply(new RequestOptions().override(Tools.dip2px(44), Tools.dip2px(44))).into(goodsImg);
            final BGASortableNinePhotoLayout bgap = helper.getView(R.id.snpl_moment_add_photos);
            bgap.setData(item.imgs);
            // Restores saved text on rebind; the watcher attached above fires and writes the same
            // text back into info.
            helper.setText(R.id.content, item.info);
            bgap.setDelegate(new BGASortableNinePhotoLayout.Delegate() {
                @Override
                public void onClickAddNinePhotoItem(BGASortableNinePhotoLayout sortableNinePhotoLayout, View view, int i, ArrayList<String> arrayList) {

                    // Storage and camera access are both required because the picker can take new
                    // photos into the Photo directory on external storage.
                    String[] perms = {"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.CAMERA"};
                    if (EasyPermissions.hasPermissions(getContext(), perms)) {
                        File takePhotoDir = new File(Environment.getExternalStorageDirectory(), "Photo");
                        // Picker allows up to 3 photos and starts with the grid's current photos
                        // already selected.
                        Intent photoPickerIntent = new BGAPhotoPickerActivity.IntentBuilder(getContext())
                                .cameraFileDir(takePhotoDir)
                                .maxChooseCount(3)
                                .selectedPhotos(bgap.getData())
                                .pauseOnScroll(false)
                                .build();
                        startActivityForResult(photoPickerIntent, RC_CHOOSE_PHOTO);
                        choosePos = helper.getAdapterPosition();
                    } else {
                        // When access is missing, EasyPermissions asks for it and the picker is
                        // not opened in this call; the user taps add again once access is granted.
                        EasyPermissions.requestPermissions(GoodsCommentActivity.this, "图片选择需要以下权限:\n\n1.访问设备上的照片\n\n2.拍照", PRC_PHOTO_PICKER, perms);
                    }
                }

                @Override
                public void onClickNinePhotoItem(BGASortableNinePhotoLayout sortableNinePhotoLayout, View view, int i, String s, ArrayList<String> arrayList) {
                    // Preview shows the grid's list as both previewed and selected, opens at the
                    // tapped index i, and caps selection at the grid's max count.
                    Intent photoPickerPreviewIntent = new BGAPhotoPickerPreviewActivity.IntentBuilder(getContext())
                            .previewPhotos(arrayList) // 当前预览的图片路径集合
                            .selectedPhotos(arrayList) // 当前已选中的图片路径集合
                            .maxChooseCount(bgap.getMaxItemCount()) // 图片选择张数的最大值
                            .currentPosition(i) // 当前预览图片的索引
                            .isFromTakePhoto(false) // 是否是拍完照后跳转过来
                            .build();
                    startActivityForResult(photoPickerPreviewIntent, RC_PHOTO_PREVIEW);
                    choosePos = helper.getAdapterPosition();
                }

                @Override
                public void onClickDeleteNinePhotoItem(BGASortableNinePhotoLayout sortableNinePhotoLayout, View view, int i, String s, ArrayList<String> arrayList) {
                    // Removes the tapped photo from the grid.
                    bgap.removeItem(i);
                }

                @Override
                public void onNinePhotoItemExchanged(BGASortableNinePhotoLayout sortableNinePhotoLayout, int i, int i1, ArrayList<String> arrayList) {

                }
            });

        }
    }

}
