/*
 * Shows the device's videos in a three-column grid and passes the chosen one to VideoEditActivity
 * as the "data" extra. initData opens a loading dialog and asks the presenter for the videos. The
 * presenter answers through setVideos, which closes the dialog and fills the adapter. A video
 * longer than 30 000 ms can first be cut to its first 30 seconds on an IO thread, and the
 * Disposable of that cut is kept so onDestroy can drop it. Each cell loads its thumbnail off the
 * main thread through a memory cache that the whole grid shares.
 */
package com.calrefen.ci101.upload.view;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.LruCache;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.calrefen.ci101.BaseActivity;
import com.calrefen.ci101.R;
import com.calrefen.ci101.upload.bean.Video;
import com.calrefen.ci101.upload.contract.VideoContract;
import com.calrefen.ci101.upload.presenter.VideoPresenter;
import com.calrefen.ci101.util.ContextUtil;
import com.calrefen.ci101.util.EventConstant;
import com.calrefen.ci101.util.EventMessage;
import com.calrefen.ci101.util.Tools;
import com.calrefen.ci101.util.VideoClip;
import com.calrefen.ci101.widget.MessageDialog;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ChooseVideoActivity extends BaseActivity implements VideoContract.View {
    /**
     * Created in onCreate before initData runs, because initData calls getVideos on it straight
     * away.
     */
    VideoContract.Presenter presenter;
    /**
     * The adapter is built with this field's value, and rows appear once setVideos supplies the
     * presenter's list.
     */
    List<Video> list;
    private RecyclerView recyclerView;
    Myadapter myAdapter;
    /**
     * Set when the clip stream subscribes. onDestroy disposes it so a clip that finishes late is
     * not delivered to a finished activity.
     */
    private Disposable clipDisposable;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_video);
        presenter = new VideoPresenter(this);
        // Registered before any event can arrive and unregistered in onDestroy, so Event only runs
        // while the activity exists.
        EventBus.getDefault().register(this);
        // initView must run before initData, because initData attaches the adapter to
        // recyclerView.
        initView();
        initData();
        setTitle("选择视频");
        defalut();
    }

    /**
     * Runs on the main thread. It closes the screen only for a SHARESUC event whose flag is true,
     * so a SHARESUC with a false flag leaves the grid open.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(EventMessage eventMessage) {
        if (eventMessage.MessageType == EventConstant.SHARESUC&&eventMessage.aBoolean==true) {
            finish();
        }
    }

    private void initData() {
        // The dialog is closed in setVideos, once the presenter delivers the list.
        showLoadingDialog();
        presenter.getVideos(this);
        // Three columns go with Myadapter's cell side of a third of the screen width, which keeps
        // the cells square.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 3);
        myAdapter = new Myadapter(R.layout.activity_choose_video_item, list);
        recyclerView.setAdapter(myAdapter);
        recyclerView.setLayoutManager(gridLayoutManager);

        myAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                Video video = myAdapter.getItem(position);
                // Durations are in milliseconds. A 45 000 ms video opens the clip prompt, and a
                // video of exactly 30 000 ms goes straight to editing.
                if (video.duration > 30 * 1000) {
                    MessageDialog messageDialog = new MessageDialog.Buider()
                            .setMessage("你选择的视频大于30秒,需要自动截取前30秒吗?")
                            .setLeftBtnStr("取消")
                            .setRightBtnStr("确定")
                            .build(getContext());
                    messageDialog.setListener(new MessageDialog.onMessageDialogButtonClick() {
                        @Override
                        public void onClick(int button) {
                            // 2: 右侧“确定”按钮
                            if (button == MessageDialog.right) {
                                clip(video);
                            }
                            // The dialog is dismissed for either button. Only the right button
                            // starts a clip.
                            messageDialog.dismiss();
                        }
                    });
                    messageDialog.show();
                } else {
                    // Short videos are forwarded unchanged.
                    Intent intent = new Intent(ChooseVideoActivity.this, VideoEditActivity.class);
                    intent.putExtra("data", video);
                    startActivity(intent);
                }
            }
        });

    }

    /**
     * Cuts the range 0 to 30 000 ms of video.path into a file named video.name in the app's video
     * directory. It then forwards the same Video object, now pointing at that file.
     */
    private void clip(Video video) {
        String videoPath = ContextUtil.getVideoPath();
        String videoName = video.name;
        // Emits a single marker value once clip() returns. An exception thrown by clip() reaches
        // onError instead, so onNext never runs for a failed cut.
        Observable.<String>create(emitter -> {
            VideoClip videoClip = new VideoClip();
            videoClip.setFilePath(video.path);
            videoClip.setWorkingPath(videoPath);
            videoClip.setOutName(videoName);
            videoClip.setStartTime(0);
            videoClip.setEndTime(30 * 1000);
            videoClip.clip();
            emitter.onNext("succ");
            emitter.onComplete();
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        clipDisposable = d;
                    }

                    @Override
                    public void onNext(String s) {
                        Intent intent = new Intent(ChooseVideoActivity.this, VideoEditActivity.class);
                        // The Video is changed in place. For a working path /v and the name a.mp4
                        // the new path is /v/a.mp4, and the duration becomes the clipped 30 000
                        // ms.
                        video.path = videoPath + "/" + videoName;
                        video.duration = 30 * 1000;
                        intent.putExtra("data", video);
                        startActivity(intent);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // On failure the user stays on the grid and nothing is forwarded.
                        shortErrMsg("截取失败");
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    private void initView() {
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
    }

    @Override
    public void setVideos(List<Video> list) {
        closeLoadingDialog();
        // Replaces the adapter's data and refreshes the grid.
        myAdapter.setNewData(list);
    }

    /**
     * Binds each Video to a square cell that shows its formatted duration and a thumbnail.
     */
    private class Myadapter extends BaseQuickAdapter<Video, BaseViewHolder> {
        /**
         * Cell side in pixels, for example 1080 / 3 = 360 on a screen 1080 px wide.
         */
        int viewHeight = Tools.getWidth() / 3;

        int maxMemory = (int) (Runtime.getRuntime().maxMemory());//获取系统分配的最大内存

        int maxSize = maxMemory / 4;//缓存的内存大小
        /**
         * Entries are weighed by their bitmap byte count, so maxSize limits the total bytes held,
         * not the number of thumbnails.
         */
        private LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(maxSize) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return value.getByteCount();
            }
        };

        public Myadapter(int layoutResId, List<Video> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, Video item) {
            helper.setText(R.id.time, Tools.stringForTime(item.duration));
            ImageView imageView = helper.getView(R.id.image);
            // The placeholder is drawn first so a recycled cell does not keep showing the previous
            // video's picture while the real thumbnail loads.
            Glide.with(ChooseVideoActivity.this).load(R.drawable.my_icon_user).apply(new RequestOptions().centerCrop().override(viewHeight, viewHeight)).into(imageView);
            // These layout params assume the cell's parent is a RelativeLayout.
            imageView.setLayoutParams(new RelativeLayout.LayoutParams(viewHeight, viewHeight));
            setCover(item.path, imageView, cache);
        }

        /**
         * Tags the view with the path, then gets or builds the thumbnail on an IO thread. The
         * result is shown on the main thread only if the view still carries that path.
         */
        public void setCover(String path, ImageView imageView, LruCache<String, Bitmap> cache) {
            // This tag is what onNext compares. A cell that has been rebound to another video
            // ignores the late bitmap.
            imageView.setTag(R.id.image, path);
            Observable.create(new ObservableOnSubscribe<Bitmap>() {
                @Override
                public void subscribe(ObservableEmitter<Bitmap> emitter) throws Exception {
                    Bitmap thumb = cache.get(path);
                    // A cache hit skips decoding the video again.
                    if (thumb != null) {
                        emitter.onNext(thumb);
                    } else {
                        File file = new File(path);
                        if (file.exists()) {
                            thumb = ThumbnailUtils.createVideoThumbnail(path, MediaStore.Video.Thumbnails.MINI_KIND);
                            cache.put(path, thumb);
                            emitter.onNext(thumb);
                        } else {
                            // A missing file gets the placeholder bitmap. It is not cached, so
                            // every later bind checks the file again.
                            thumb = BitmapFactory.decodeResource(getResources(), R.drawable.my_icon_user);
                            emitter.onNext(thumb);
                        }
                    }
                    emitter.onComplete();
                }
            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Bitmap>() {
                @Override
                public void onSubscribe(Disposable d) {

                }

                @Override
                public void onNext(Bitmap bitmap) {
                    if (path.equals(imageView.getTag(R.id.image))) {
                        Glide.with(ChooseVideoActivity.this).load(bitmap).apply(new RequestOptions().centerCrop().override(viewHeight, viewHeight)).into(imageView);
                    }
                }

                // Errors are ignored, and the cell keeps its placeholder.
                @Override
                public void onError(Throwable e) {

                }

                @Override
                public void onComplete() {

                }
            });
        }

    }

    @Override
    protected void onDestroy() {
        // Stays null if no clip was started.
        if (clipDisposable != null) {
            clipDisposable.dispose();
        }
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
