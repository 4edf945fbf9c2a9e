/*
 * onCreate reads content, type and the starting labelid, then loads channel labels into a
 * three-column grid. publish() checks the label and the ContextUtil.UploadTask flag, builds the
 * request map, saves an UploadLocalTask record and raises the flag before any work starts. A video
 * uploads at once with file, cover and length. Images first go through FileUtils.uploadImage, and
 * the resulting File array is uploaded. upload() sends through ContentRemote.addContent, with
 * setProgress feeding ProgressDialog, and its result lowers the flag.
 */
package com.calrefen.ci101.upload.view;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.widget.CheckBox;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calrefen.ci101.BaseActivity;
import com.calrefen.ci101.R;
import com.calrefen.ci101.bean.JsonResult;
import com.calrefen.ci101.common.LabelAdapter;
import com.calrefen.ci101.common.MyObserver;
import com.calrefen.ci101.home.bean.home.Label;
import com.calrefen.ci101.home.data.ContentRemote;
import com.calrefen.ci101.upload.bean.TypeItem;
import com.calrefen.ci101.upload.bean.Video;
import com.calrefen.ci101.upload.contract.ChooseTypeContract;
import com.calrefen.ci101.upload.data.UploadLocalTask;
import com.calrefen.ci101.util.ACache;
import com.calrefen.ci101.util.ContextUtil;
import com.calrefen.ci101.util.EventConstant;
import com.calrefen.ci101.util.EventMessage;
import com.calrefen.ci101.util.FileUtils;
import com.calrefen.ci101.util.SharedPreferencesUtil;
import com.calrefen.ci101.util.Tools;
import com.calrefen.ci101.widget.LoadingDialog;
import com.calrefen.ci101.widget.ProgressDialog;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * Last step of a post from UpLoadImageActivity ("type" 1, "data" image paths) or
 * UpLoadVideoActivity ("type" 2, "data" Video): pick its channel label and publish it through
 * newShare/relShare with progress. While it runs ContextUtil.UploadTask is set and the post is
 * kept as the "task" record that MainActivity offers to resume; success clears both and posts
 * SHARESUC.
 */
public class ChooseTypeActivity extends BaseActivity implements ChooseTypeContract.View {
    private LabelAdapter adapter;
    private CheckBox privacy;
    private String content;
    private String type;
    /**
     * 0 is the default when the extra is missing and means no channel is chosen; publish refuses
     * to send in that case.
     */
    private long labelId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_type);
        content = getIntent().getStringExtra("content");
        type = getIntent().getStringExtra("type");
        labelId = getIntent().getLongExtra("labelid", 0);
        privacy = findViewById(R.id.privacy);
        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        adapter = new LabelAdapter(this, new ArrayList<>());
        // Only one item is selected at a time: every flag is cleared before the tapped item is
        // set, then the whole grid redraws.
        adapter.setOnItemChildClickListener((a, view, position) -> {
            for (TypeItem item : adapter.getData()) {
                item.isSelected = false;
            }
            TypeItem item = adapter.getItem(position);
            item.isSelected = true;
            labelId = item.label.id;
            adapter.notifyDataSetChanged();
        });
        recyclerView.setAdapter(adapter);
        findViewById(R.id.publish).setOnClickListener(v -> publish());
        setTitle("选择频道");
        getLabels();
        defalut();
    }

    // The channels a post can go to; the cached list stands in when the request fails.
    private void getLabels() {
        Map<String, String> params = new HashMap<>();
        params.put("token", ContextUtil.getToken());
        new ContentRemote().findrele(params, new MyObserver() {
            @Override
            public boolean onPost(JsonResult result) {
                ACache cache = ACache.get(ContextUtil.getInstance());
                // A successful reply is both used and cached under "label". On failure the last
                // cached JSON is used instead, and the error shows only when neither is available.
                String json = result.suc ? new Gson().toJson(result.result) : cache.getAsString("label");
                if (result.suc) {
                    cache.put("label", json);
                }
                if (json == null) {
                    shortErrMsg("频道加载失败");
                } else {
                    // TypeToken gives Gson the generic List<Label> type it needs to build the
                    // list.
                    setUnChooseLabel(new Gson().fromJson(json, new TypeToken<List<Label>>() {
                    }.getType()));
                }
                return false;
            }
        });
    }

    @Override
    public void setUnChooseLabel(List<Label> data) {
        List<TypeItem> items = new ArrayList<>();
        // A null list gives an empty grid rather than an error.
        if (data != null) {
            for (Label label : data) {
                // The label the post was started from ("labelid") comes preselected.
                items.add(new TypeItem(label, label.id == labelId));
            }
        }
        setLabels(items);
    }

    @Override
    public void setLabels(List<TypeItem> data) {
        adapter.setNewData(data);
    }

    private void publish() {
        // This check runs before the busy check, so a missing channel is reported even while
        // another upload runs.
        if (labelId == 0) {
            shortErrMsg("请选择频道");
            return;
        }
        // UploadTask is a static field of ContextUtil. Here it is raised in publish and lowered in
        // upload() or the compression error path, so a second post waits for the first to end.
        if (ContextUtil.UploadTask) {
            showToastDialog("您还要一个未完成的发布任务，请等待完成后再发布");
            return;
        }
        // The privacy checkbox becomes "1" or "0"; the same value goes into the request and into
        // the task record.
        String isPrivacy = privacy.isChecked() ? "1" : "0";
        Map<String, Object> map = new HashMap<>();
        map.put("token", ContextUtil.getToken());
        map.put("content", content);
        map.put("type", type);
        map.put("labelid", "" + labelId);
        map.put("isprivacy", isPrivacy);
        // labeltype is sent only when the caller passed a non-empty value.
        String labelType = getIntent().getStringExtra("labeltype");
        if (!TextUtils.isEmpty(labelType)) {
            map.put("labeltype", labelType);
        }
        UploadLocalTask task;
        // Type "2" is a video. The Video extra supplies the file, an optional cover and the
        // duration in ms; for example, 65000 is sent as videolenth Tools.stringForTime(65000).
        if ("2".equals(type)) {
            Video video = (Video) getIntent().getSerializableExtra("data");
            task = new UploadLocalTask(content, "" + labelId, isPrivacy, type, video.path, video.fileCover, video.duration);
            map.put("file", new File(video.path));
            if (video.fileCover != null) {
                map.put("cover", new File(video.fileCover));
            }
            map.put("videolenth", Tools.stringForTime(video.duration));
        } else {
            // Any other type reads the extra as a list of image paths, saved joined by ";":
            // [a.jpg, b.jpg] becomes "a.jpg;b.jpg".
            ArrayList<String> paths = (ArrayList<String>) getIntent().getSerializableExtra("data");
            task = new UploadLocalTask(content, "" + labelId, isPrivacy, type, TextUtils.join(";", paths));
        }
        // Kept until the post succeeds, so an interrupted or failed upload can be resumed.
        new SharedPreferencesUtil().setUpLoadTask(task.toString());
        // The flag is raised before compression or upload begins; the compression error path and
        // the upload result both lower it again.
        ContextUtil.UploadTask = true;
        if ("2".equals(type)) {
            upload(map);
            return;
        }
        // Images are processed first. LoadingDialog covers that step and is cancelled in both
        // onNext and onError.
        LoadingDialog.show(getContext(), "文件处理中");
        new FileUtils().uploadImage((ArrayList<String>) getIntent().getSerializableExtra("data"), new Observer<File[]>() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onNext(File[] files) {
                LoadingDialog.cancle();
                // A null array is treated as a compression failure, reusing onError to lower the
                // flag and show the toast.
                if (files == null) {
                    onError(null);
                } else {
                    // For images "file" holds a File array, while for video it holds a single
                    // File.
                    map.put("file", files);
                    upload(map);
                }
            }

            @Override
            public void onError(Throwable e) {
                LoadingDialog.cancle();
                ContextUtil.UploadTask = false;
                shortErrMsg("文件压缩失败");
            }

            @Override
            public void onComplete() {
            }
        });
    }

    private void upload(Map<String, Object> map) {
        // Runs on even if the user leaves this screen; the flag and the record follow the result.
        new ContentRemote().addContent(map, this::setProgress, new MyObserver() {
            @Override
            public boolean onPost(JsonResult result) {
                // The progress dialog is closed and the flag lowered for every outcome. The saved
                // task record is cleared only on success, so a failed post can still be resumed.
                ProgressDialog.cancle();
                ContextUtil.UploadTask = false;
                if (result.suc) {
                    new SharedPreferencesUtil().setUpLoadTask("");
                    shortMsg("发布成功");
                    EventBus.getDefault().post(new EventMessage(EventConstant.SHARESUC, true));
                    finish();
                } else if ("10013".equals(result.code)) {
                    hasErrWords(result.msg);
                } else {
                    shortErrMsg("发布失败,请稍候重试");
                }
                return false;
            }
        });
    }

    @Override
    public void setProgress(long writtenBytes, long totalBytes, boolean done) {
        // Called with byte counts as the upload proceeds; every update is passed to
        // ProgressDialog.show, including the done flag.
        ProgressDialog.show(getContext(), writtenBytes, totalBytes, done);
    }

    @Override
    public void hasErrWords(String w) {
        showToastDialog("发布失败," + w);
    }
}
