/*
 * A chat screen for one conversation. It loads the stored messages from MessageLocal into a
 * reversed message list, where position 0 is the newest, and sends text, image, video and voice
 * messages through MiMsgManager. Media is uploaded first: images and videos are prepared on an
 * RxJava io thread and then sent to CommonRemote. The returned paths are written into the
 * MyMessage, and only then is the message serialized with Gson and sent. Each outgoing message
 * shows at once as SEND_GOING; a failure sets SEND_FAILED, stores the message and posts an
 * EventBus MSGCHANGE that Event applies to the adapter. NEWUSERMSG events pull rows newer than the
 * top item from MessageLocal, so the activity must stay registered on EventBus from onCreate to
 * onDestroy.
 */
package com.calrefen.ci101.users.view;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.PowerManager;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.Toast;

import cn.bingoogolapple.photopicker.activity.BGAPhotoPickerActivity;
import cn.jiguang.imui.chatinput.ChatInputView;
import cn.jiguang.imui.chatinput.listener.OnCameraCallbackListener;
import cn.jiguang.imui.chatinput.listener.OnMenuClickListener;
import cn.jiguang.imui.chatinput.listener.RecordVoiceListener;
import cn.jiguang.imui.chatinput.model.FileItem;
import cn.jiguang.imui.chatinput.model.VideoItem;
import cn.jiguang.imui.commons.ImageLoader;
import cn.jiguang.imui.commons.models.IMessage;
import cn.jiguang.imui.messages.MsgListAdapter;
import cn.jzvd.JZVideoPlayerStandard;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.gson.Gson;
import com.hw.videoprocessor.VideoProcessor;
import com.calrefen.ci101.BaseActivity;
import com.calrefen.ci101.R;
import com.calrefen.ci101.bean.JsonResult;
import com.calrefen.ci101.bean.UserBaseMsg;
import com.calrefen.ci101.common.CommonRemote;
import com.calrefen.ci101.common.MiMsgManager;
import com.calrefen.ci101.common.MyObserver;
import com.calrefen.ci101.customView.ChatView;
import com.calrefen.ci101.customView.PhotoViewActivity;
import com.calrefen.ci101.home.data.DefaultUser;
import com.calrefen.ci101.home.view.OthersUserActivity;
import com.calrefen.ci101.users.bean.MessageList;
import com.calrefen.ci101.users.bean.MessageListItem;
import com.calrefen.ci101.users.bean.MyMessage;
import com.calrefen.ci101.users.contract.MessageContract;
import com.calrefen.ci101.users.data.MessageLocal;
import com.calrefen.ci101.users.presenter.MessagePresenter;
import com.calrefen.ci101.util.ContextUtil;
import com.calrefen.ci101.util.EventConstant;
import com.calrefen.ci101.util.EventMessage;
import com.calrefen.ci101.util.FileUtils;
import com.calrefen.ci101.widget.MessageDialog;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.xiaomi.mimc.MIMCGroupMessage;
import com.xiaomi.mimc.MIMCMessage;
import com.xiaomi.mimc.MIMCServerAck;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * Serves as the MessageContract.View for a MessagePresenter, as the touch listener of the chat
 * view, and as the EasyPermissions callback target.
 */
public class UserMessageDetailActivity extends BaseActivity implements MessageContract.View, View.OnTouchListener, EasyPermissions.PermissionCallbacks {

    /**
     * Request code for the storage and camera prompt shown by choicePhotoWrapper when either
     * permission is missing.
     */
    private static final int PRC_PHOTO_PICKER = 1;

    /**
     * The conversation passed in the "data" extra. Its id keys local storage and the history
     * cursor, getToid() is the send target, tname sets the title, and thead and tname go into
     * every stored record.
     */
    private MessageList messageList;

    private ChatView mChatView;
    /**
     * Position 0 holds the newest message. addToStart inserts there and scrollToBottom scrolls
     * there, so the list reads from the oldest item at the end to the newest at the start.
     */
    private MsgListAdapter<MyMessage> mAdapter;
    private InputMethodManager mImm;
    private Window mWindow;
    private HeadsetDetectReceiver mReceiver;
    private PowerManager mPowerManager;
    /**
     * Null until setScreenOff creates the proximity lock, and null again after setScreenOn
     * releases it.
     */
    private PowerManager.WakeLock mWakeLock;
    /**
     * The initial history, loaded in initView with cursor 0 before initMsgAdapter hands it to the
     * adapter.
     */
    private List<MyMessage> mData;
    private MessageContract.Presenter presenter;
    /**
     * Permission request code shared by the microphone prompt and the camera prompt.
     */
    private final int RC_RECORD_VOICE = 1;
    /**
     * Permission request code for the gallery panel's read-storage prompt.
     */
    private final int RC_PHOTO = 3;
    /**
     * Paths of images sent from the file panel or the camera. They are appended in step with
     * mMsgIdList, so index i in both lists refers to the same message. The gallery picker path in
     * onActivityResult adds to neither list.
     */
    private ArrayList<String> mPathList=new ArrayList<>();
    private ArrayList<String> mMsgIdList=new ArrayList<>();
    /**
     * Request code for the photo picker activity; onActivityResult handles only this code, and
     * only with RESULT_OK.
     */
    private int RC_CHOOSE_PHOTO=2;
    /**
     * Pull-down container that loads older history; load-more is turned off in initView.
     */
    SmartRefreshLayout refreshLayout;
    RequestManager glide;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_message_detail);
        // Without a signed-in user the screen opens login and finishes, and none of the setup
        // below runs. For that reason onDestroy checks EventBus registration before unregistering.
        if(ContextUtil.getSignedInUser()==null){
            openLogin();
            finish();
        }
        else {
            glide=Glide.with(this);
            // This must be read before initView, because getMessages inside it uses
            // messageList.id.
            messageList= (MessageList) getIntent().getSerializableExtra("data");
            initView();
            mImm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            presenter=new MessagePresenter(this);
            // Event receives posts only after this point; the matching unregister is in onDestroy.
            EventBus.getDefault().register(this);
            setTitle(messageList.tname);
            super.defalut();
        }
    }

    /**
     * Runs on the main thread. For NEWUSERMSG it loads with cursor 0 when the list is empty, as at
     * start; otherwise it asks MessageLocal for rows newer than the id of item 0, the newest
     * shown. It then calls updateMessage for this conversation. For MSGCHANGE the event carries a
     * MyMessage whose new status and paths replace the matching shown item.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(EventMessage event){
        if(event.MessageType == EventConstant.NEWUSERMSG){
            //将未读的消息取出来
            List<MyMessage> messageListItemLists=mAdapter.getMessageList().isEmpty()?getMessages(0):new MessageLocal().getNewMessage(messageList.id,mAdapter.getMessageList().get(0).getId());
            // Each row is inserted at position 0 in turn, so with rows [a, b], b ends up above a.
            for (int i=0;i<messageListItemLists.size();i++){
                mAdapter.addToStart(messageListItemLists.get(i),true);
            }
            MessageLocal messageLocal=new MessageLocal();
            messageLocal.updateMessage(messageList.id);
        }else if(event.MessageType == EventConstant.MSGCHANGE){
            // The object comes from the failure paths of sendMsg, uploadFile, uploadVideo and
            // uploadVoice, each of which posts the message it just marked SEND_FAILED.
            MyMessage msg= (MyMessage) event.object;
            mAdapter.updateMessage(msg);
        }
    }

    /**
     * Builds the chat view and wires every input callback. Order matters: mData must be loaded
     * before initMsgAdapter adds it, and mAdapter must exist before any refresh, event or send can
     * touch it.
     */
    private void initView() {
        mChatView = (ChatView) findViewById(R.id.chat_view);
        mChatView.initModule();
        mWindow = getWindow();
        mData = getMessages(0);
        // Hands the shared MiMsgManager this screen's listener for send timeouts and server acks.
        MiMsgManager.getInstance().setOnMessageListener(onMessageListener);
        initMsgAdapter();
        mChatView.setOnTouchListener(this);
        mChatView.setMenuClickListener(new OnMenuClickListener() {
            @Override
            public boolean onSendTextMessage(CharSequence input) {
                // Empty input returns false and sends nothing.
                if (input.length() == 0) {
                    return false;
                }
                MyMessage message = new MyMessage(input.toString(), IMessage.MessageType.SEND_TEXT.ordinal());
                UserBaseMsg userinfo = ContextUtil.getSignedInUser();
                message.setUserInfo(new DefaultUser(userinfo.id+"", userinfo.getName(), userinfo.head));
                // "HH:mm" is the 24-hour clock, so a quarter past three in the afternoon shows as
                // 15:15.
                String time = new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date());
                message.setTimeString(time);
                message.setMessageStatus(IMessage.MessageStatus.SEND_GOING);
                // sendMsg runs before the item is shown. If the send returns a null id, it has
                // already set SEND_FAILED on this object, so the item appears as failed from the
                // start.
                sendMsg(message);
                mAdapter.addToStart(message, true);
                return true;
            }

            @Override
            public void onSendFiles(List<FileItem> list) {
                // A null or empty selection does nothing.
                if (list == null || list.isEmpty()) {
                    return;
                }
                for (FileItem item : list) {
                    // The limit is 1024*1024*30 = 31,457,280 bytes. A larger file is skipped with
                    // a toast and the loop moves on to the next item, so the other files in the
                    // same selection still go out.
                    if(item.getLongFileSize()>1024*1024*30){
                        shortErrMsg("不能发送大小超过30M的文件");
                        continue;
                    }
                    //判断文件是否小于30M
                    MyMessage message;
                    // Images are recorded in mPathList and mMsgIdList, and videos carry the
                    // duration reported by their VideoItem. Any other type is skipped with a
                    // toast.
                    if (item.getType() == FileItem.Type.Image) {
                        message = new MyMessage("[图片]", IMessage.MessageType.SEND_IMAGE.ordinal());
                        mPathList.add(item.getFilePath());
                        mMsgIdList.add(message.getMsgId());
                    } else if (item.getType() == FileItem.Type.Video) {
                        long dur=((VideoItem)item).getDuration();
                        message = new MyMessage("[视频]", IMessage.MessageType.SEND_VIDEO.ordinal());
                        message.setDuration(dur);
                    }
                    else {
                        shortErrMsg("只能发送视频或图片");
                        continue;
                    }
                    UserBaseMsg userinfo = ContextUtil.getSignedInUser();
                    message.setUserInfo(new DefaultUser(userinfo.id+"", userinfo.getName(), userinfo.head));
                    String time = new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date());
                    message.setTimeString(time);
                    message.setMessageStatus(IMessage.MessageStatus.SEND_GOING);
                    message.setMediaFilePath(item.getFilePath());
                    // Videos go through uploadVideo, which may re-encode them; images go through
                    // uploadFile. Both return at once and finish later, so the message is shown
                    // first as SEND_GOING. The type ordinal is also sent as the upload type
                    // string.
                    if(item.getType() == FileItem.Type.Video)uploadVideo(item,message,item.getType().ordinal());
                    else uploadFile(item,message,item.getType().ordinal());
                    final MyMessage fMsg=message;
                    // runOnUiThread runs the insert immediately when already on the main thread
                    // and posts it otherwise.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mAdapter.addToStart(fMsg, true);
                        }
                    });
                }
            }

            @Override
            public boolean switchToMicrophoneMode() {
                scrollToBottom();
                // Missing permissions are requested, but the method returns true either way, so
                // the microphone panel opens before the user answers.
                String[] perms = {Manifest.permission.RECORD_AUDIO,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE};
                if (!EasyPermissions.hasPermissions(getContext(), perms)) {
                    EasyPermissions.requestPermissions(getContext(), getResources().getString(R.string.rationale_record_voice),
                            RC_RECORD_VOICE, perms);
                }
                return true;
            }

            @Override
            public boolean switchToGalleryMode() {
                scrollToBottom();
                String[] perms = {Manifest.permission.READ_EXTERNAL_STORAGE};
                if (!EasyPermissions.hasPermissions(getContext(), perms)) {
                    EasyPermissions.requestPermissions(getContext(), getResources().getString(R.string.rationale_photo),
                            RC_PHOTO, perms);
                }
                // The photo list refreshes even when the read permission was only just requested
                // and not yet granted.
                mChatView.getChatInputView().getSelectPhotoView().updateData();
                return true;
            }

            @Override
            public boolean switchToCameraMode() {
                scrollToBottom();
                // Without all three permissions it asks for them under RC_RECORD_VOICE and returns
                // false, which keeps the camera panel closed.
                String[] perms = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};
                if (EasyPermissions.hasPermissions(getContext(), perms)) {
                    // A "photo" folder is created under external storage if absent; the capture
                    // file itself goes to ContextUtil.getPhotoPath().
                    File rootDir = new File(Environment.getExternalStorageDirectory(), "photo");
                    if (!rootDir.exists()) {
                        rootDir.mkdirs();
                    }
                    final String videoPath = ContextUtil.getPhotoPath();
                    // hh is the 12-hour field, so a capture at 15:04:05 puts 030405 into the name.
                    String time = new SimpleDateFormat("yyyy-MM-dd-hhmmss", Locale.getDefault()).format(new Date());
                    mChatView.setCameraCaptureFile(videoPath, time);
                } else {
                    EasyPermissions.requestPermissions(getContext(), "拍照需要以下权限:\n\n1.访问设备上的照片\n\n2.拍照",
                            RC_RECORD_VOICE, perms);
                    return false;
                }
                return true;
            }

            @Override
            public boolean switchToEmojiMode() {
                scrollToBottom();
                return true;
            }
        });
        mChatView.setRecordVoiceListener(new RecordVoiceListener() {
            @Override
            public void onStartRecord() {
                String fileName = ContextUtil.getVoicePath();
                // The recording is named under ContextUtil.getVoicePath() with a timestamp from a
                // Calendar in Locale.CHINA; hh is again the 12-hour field.
                String time = "" + DateFormat.format("yyyy-MM-dd-hhmmss", Calendar.getInstance(Locale.CHINA));
                mChatView.setRecordVoiceFile(fileName, time);
            }

            @Override
            public void onFinishRecord(File voiceFile, int duration) {
                // The voice message is built with its local path and duration. uploadVoice swaps
                // paths and calls sendMsg once the server replies, and the item is shown right
                // away as SEND_GOING.
                MyMessage message = new MyMessage("[语音]", IMessage.MessageType.SEND_VOICE.ordinal());
                UserBaseMsg userinfo = ContextUtil.getSignedInUser();
                message.setUserInfo(new DefaultUser(userinfo.id+"", userinfo.getName(), userinfo.head));
                message.setMessageStatus(IMessage.MessageStatus.SEND_GOING);
                message.setMediaFilePath(voiceFile.getPath());
                message.setDuration(duration);
                String time = new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date());
                message.setTimeString(time);
                uploadVoice(voiceFile,message);
                mAdapter.addToStart(message, true);
            }

            @Override
            public void onCancelRecord() {

            }

            @Override
            public void onPreviewCancel() {

            }

            @Override
            public void onPreviewSend() {

            }
        });
        mChatView.setOnCameraCallbackListener(new OnCameraCallbackListener() {

            @Override
            public void onTakePictureCompleted(String path) {
                // Camera photos take the same route as images from the file panel: they are
                // recorded in both lists, uploaded with the Image type, then shown at position 0.
                final MyMessage message = new MyMessage("[图片]", IMessage.MessageType.SEND_IMAGE.ordinal());
                String time = new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date());
                message.setTimeString(time);
                message.setMediaFilePath(path);
                mPathList.add(path);
                mMsgIdList.add(message.getMsgId());
                UserBaseMsg userinfo = ContextUtil.getSignedInUser();
                message.setUserInfo(new DefaultUser(userinfo.id+"", userinfo.getName(), userinfo.head));
                message.setMessageStatus(IMessage.MessageStatus.SEND_GOING);
                uploadFile(new FileItem(path,"","",""), message, FileItem.Type.Image.ordinal());
                getContext().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mAdapter.addToStart(message, true);
                    }
                });
            }

            @Override
            public void onStartVideoRecord() {

            }

            @Override
            public void onFinishVideoRecord(String path) {

            }

            @Override
            public void onCancelVideoRecord() {

            }
        });

        // Touching the text box scrolls to the newest message. Returning false lets the box still
        // take focus and open the keyboard.
        mChatView.getChatInputView().getInputView().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                scrollToBottom();
                return false;
            }
        });
        // The album button goes through choicePhotoWrapper, and the chosen photo comes back in
        // onActivityResult.
        mChatView.getSelectAlbumBtn().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                choicePhotoWrapper();
            }
        });
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshLayout);
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                MessageLocal messageLocal=new MessageLocal();
                // The last adapter item is the oldest shown. Its id is the cursor for older
                // history, which is appended at the end. With an empty list there is no cursor and
                // nothing is loaded.
                if (mAdapter.getItemCount() > 0) {
                    List<MyMessage> messages=messageLocal.getMyMessage(messageList.id,mAdapter.getMessageList().get(mAdapter.getItemCount()-1).getId());
                    mAdapter.addToEndChronologically(messages);
                }
                // finishRefresh(0, true) ends the spinner at once and reports success, even when
                // nothing older was loaded.
                refreshLayout.finishRefresh(0,true);
            }
        });
    }

    /**
     * Opens a picker limited to one photo when storage and camera are both granted; shots taken
     * inside the picker are saved under ContextUtil.getPhotoPath(). Otherwise it requests both.
     * onPermissionsGranted is empty, so after granting the user has to tap again.
     */
    private void choicePhotoWrapper() {
        // 检查权限
        String[] perms = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA};
        if (EasyPermissions.hasPermissions(this, perms)) {
            // 拍照后照片的存放目录
            File takePhotoDir = new File(ContextUtil.getPhotoPath());
            startActivityForResult(new BGAPhotoPickerActivity.IntentBuilder(this)
                    .maxChooseCount(1)
                    .pauseOnScroll(false)   //滑动时是否暂停加载图片
                    .cameraFileDir(takePhotoDir)
                    .build(), RC_CHOOSE_PHOTO);
        } else {
            EasyPermissions.requestPermissions(this, "图片选择需要以下权限:\n\n1.访问设备上的照片\n\n2.拍照", PRC_PHOTO_PICKER, perms);
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful RC_CHOOSE_PHOTO result is handled, and a null or empty selection
        // returns. Only the first path is used, which matches maxChooseCount(1).
        if (requestCode == RC_CHOOSE_PHOTO && resultCode == RESULT_OK) {
            ArrayList<String> selectedPhotos = null;
            selectedPhotos = BGAPhotoPickerActivity.getSelectedPhotos(data);
            if (selectedPhotos == null || selectedPhotos.isEmpty()) {
                return;
            }
            FileItem item=new FileItem(selectedPhotos.get(0),"","","");
            final MyMessage fMsg = new MyMessage("[图片]", IMessage.MessageType.SEND_IMAGE.ordinal());
            UserBaseMsg userinfo = ContextUtil.getSignedInUser();
            fMsg.setUserInfo(new DefaultUser(userinfo.id+"", userinfo.getName(), userinfo.head));
            String time = new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date());
            fMsg.setTimeString(time);
            fMsg.setMessageStatus(IMessage.MessageStatus.SEND_GOING);
            fMsg.setMediaFilePath(item.getFilePath());
            // Unlike the file panel and the camera, this path does not add to mPathList or
            // mMsgIdList.
            uploadFile(item,fMsg, FileItem.Type.Image.ordinal());
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mAdapter.addToStart(fMsg, true);
                }
            });
        }
    }

    /**
     * The file is prepared on an io thread and uploaded from the main thread. For the Image type
     * the file is first re-saved by FileUtils.saveImageToSD with argument 50, and that new file is
     * uploaded; any other type uploads the original path. Every caller in this class passes the
     * Image ordinal. On success sendMsg sends and stores the message; on failure it is marked
     * SEND_FAILED, stored and announced through MSGCHANGE.
     */
    private void uploadFile(final FileItem file, final MyMessage message, final int type){
        ObservableOnSubscribe<File> subscribeOnSubscribe=new ObservableOnSubscribe<File>() {
            @Override
            public void subscribe(ObservableEmitter<File> emitter) throws Exception {
                if(type== FileItem.Type.Image.ordinal()){
                    try {
                        FileUtils utils=new FileUtils();
                        String path=utils.saveImageToSD(file.getFilePath(), 50);
                        emitter.onNext(new File(path));
                    }catch (Exception e){
                        // RxJava 2 rejects null items, so this null is turned into a
                        // NullPointerException that reaches onError below, which marks the message
                        // failed.
                        emitter.onNext(null);
                    }
                }
                else {
                    emitter.onNext(new File(file.getFilePath()));
                }
                // After such an error the emitter is already disposed, so this completion is
                // dropped.
                emitter.onComplete();
            }
        };
        Observable.create(subscribeOnSubscribe)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<File>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(File value) {
                        CommonRemote remote = new CommonRemote();
                        remote.upload(value,type+"",new MyObserver(){
                            @Override
                            public boolean onPost(JsonResult jsonResult) {
                                if(jsonResult.suc){
                                    // String.valueOf turns a null result into "null". A result of
                                    // "a.jpg;b.jpg" sets the media path to a.jpg and the original
                                    // to b.jpg; "a.jpg" alone leaves the original path as it was.
                                    String s[]= String.valueOf(jsonResult.result).split(";");
                                    message.setMediaFilePath(s[0]);
                                    if(s.length>=2){
                                        message.setOriFilePath(s[1]);
                                    }
                                    sendMsg(message);
                                }
                                else {
                                    //变更状态为失败
                                    message.setMessageStatus(IMessage.MessageStatus.SEND_FAILED);
                                    saveMsg(message);
                                    EventBus.getDefault().post(new EventMessage(EventConstant.MSGCHANGE,true,message));
                                }
                                return false;
                            }
                        });
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Reached by an exception thrown in subscribe or by the null emission
                        // above.
                        message.setMessageStatus(IMessage.MessageStatus.SEND_FAILED);
                        saveMsg(message);
                        EventBus.getDefault().post(new EventMessage(EventConstant.MSGCHANGE,true,message));
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * On an io thread it grabs a frame with MediaMetadataRetriever, saves it as a JPEG cover at
     * quality 70, and re-encodes the video when the size-to-duration ratio is above 512. It emits
     * the pair as {cover, video}, and the main thread uploads both in one call. Success stores the
     * message before sending it with sendMsgNoSave; failure marks it SEND_FAILED and posts
     * MSGCHANGE.
     */
    private void uploadVideo(final FileItem file, final MyMessage message, final int type){
        ObservableOnSubscribe<File[]> subscribeOnSubscribe=new ObservableOnSubscribe<File[]>() {
            @Override
            public void subscribe(ObservableEmitter<File[]> emitter) throws Exception {
                long duration=((VideoItem)file).getDuration();
                // A negative duration emits null, which RxJava 2 routes to onError as a failed
                // send.
                if(duration>=0) {
                    // The size comes from FileUtils with argument 2 and is truncated to an int.
                    int size = (int) FileUtils.getFileOrFilesSize(file.getFilePath(), 2);
                    try {
                        MediaMetadataRetriever media = new MediaMetadataRetriever();
                        File video = new File(file.getFilePath());
                        // If the file is absent, nothing is emitted and only onComplete follows,
                        // so no upload runs and the message keeps SEND_GOING.
                        if (video.exists()) {
                            Bitmap bitmap;
                            try {
                                media.setDataSource(video.getAbsolutePath());
                                bitmap = media.getFrameAtTime();
                            } finally {
                                // The retriever is released in finally, even when setDataSource or
                                // getFrameAtTime throws.
                                media.release();
                            }
                            //第一帧图片
                            File saveDir = new File(ContextUtil.getPhotoPath());
                            // The cover is named from System.currentTimeMillis() plus ".jpg"
                            // inside the photo folder.
                            File save = new File(saveDir.getPath() + "/" + System.currentTimeMillis() + ".jpg");
                            FileOutputStream out = new FileOutputStream(save);
                            try {
                                bitmap.compress(Bitmap.CompressFormat.JPEG, 70, out);
                                out.flush();
                            } finally {
                                // The stream is closed in finally, so a failed compress does not
                                // leave it open.
                                out.close();
                            }
                            // This is integer division of size by duration. Size 3000 with
                            // duration 5 gives 600 > 512 and re-encodes; size 2000 with duration 5
                            // gives 400 and uploads the original. A zero duration throws
                            // ArithmeticException, which is caught below as a failed send.
                            if ((size / duration) > 512) {
                                File dir = new File(saveDir.getPath() + "/compress");
                                if (!dir.exists()) dir.mkdirs();
                                // The output keeps the source's last path segment: a source ending
                                // in /clip.mp4 becomes ContextUtil.getVideoPath() + "/clip.mp4".
                                String s[] = file.getFilePath().split("/");
                                String outPut = ContextUtil.getVideoPath()+ "/" + s[s.length - 1];
                                // The re-encode uses a bitrate of 4,000,000 and 20 frames per
                                // second, and writes to outPut.
                                VideoProcessor.processor(getContext())
                                        .input(file.getFilePath())
                                        .output(outPut)
                                        .bitrate(4000000)
                                        .frameRate(20)
                                        .process();
                                if (outPut.equals("error")) {
                                    emitter.onNext(null);
                                } else {
                                    emitter.onNext(new File[]{save, new File(outPut)});
                                }
                            } else {
                                emitter.onNext(new File[]{save, new File(file.getFilePath())});
                            }
                        }
                    } catch (Exception e) {
                        // Any exception while grabbing the frame, writing the cover or re-encoding
                        // emits null, so the message ends up failed.
                        e.printStackTrace();
                        emitter.onNext(null);
                    }
                }
                else {
                    emitter.onNext(null);
                }
                emitter.onComplete();
            }
        };

        Observable.create(subscribeOnSubscribe)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<File[]>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(File[] value) {
                        if(value==null){
                            shortErrMsg("视频发送失败");
                            return;
                        }
                        CommonRemote remote = new CommonRemote();
                        remote.upload(value,type+"",new MyObserver(){
                            @Override
                            public boolean onPost(JsonResult jsonResult) {
                                // The message is stored first, still with its local path and
                                // SEND_GOING status. The reply's paths are set after that write,
                                // and sendMsgNoSave then sends without storing again.
                                if(jsonResult.suc){
                                    saveMsg(message);
                                    String s[]= String.valueOf(jsonResult.result).split(";");
                                    message.setMediaFilePath(s[0]);
                                    if(s.length>=2){
                                        message.setOriFilePath(s[1]);
                                    }
                                    sendMsgNoSave(message);
                                }
                                else {
                                    //变更状态为失败
                                    message.setMessageStatus(IMessage.MessageStatus.SEND_FAILED);
                                    saveMsg(message);
                                    EventBus.getDefault().post(new EventMessage(EventConstant.MSGCHANGE,true,message));
                                }
                                return false;
                            }
                        });
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Any error from the io step, including a null emission, stores the
                        // message as SEND_FAILED and refreshes it through MSGCHANGE.
                        message.setMessageStatus(IMessage.MessageStatus.SEND_FAILED);
                        saveMsg(message);
                        EventBus.getDefault().post(new EventMessage(EventConstant.MSGCHANGE,true,message));
                    }

                    @Override
                    public void onComplete() {

                    }
                });




    }

    /**
     * Uploads with the fixed type "2". On success the media path takes the reply's first part and
     * the original path takes the local file; sendMsg then copies the local path back into the
     * media path before storing, so the stored voice plays from the device. On failure the media
     * path is reset to the local file and the message is stored as failed.
     */
    private void uploadVoice(final File file, final MyMessage message){
        CommonRemote remote = new CommonRemote();
        remote.upload(file,"2",new MyObserver(){
            @Override
            public boolean onPost(JsonResult jsonResult) {
                if(jsonResult.suc){
                    String s[]= String.valueOf(jsonResult.result).split(";");
                    message.setMediaFilePath(s[0]);
                    message.setOriFilePath(file.getPath());
                    sendMsg(message);
                }
                else {
                    //变更状态为失败
                    message.setMessageStatus(IMessage.MessageStatus.SEND_FAILED);
                    message.setMediaFilePath(file.getPath());
                    saveMsg(message);
                    EventBus.getDefault().post(new EventMessage(EventConstant.MSGCHANGE,true,message));
                }
                return false;
            }
        });
    }

    private void sendMsg(MyMessage message){
        Gson gson=new Gson();
        // isAuthen is set before serializing, so it is part of the payload.
        message.isAuthen=ContextUtil.getSignedInUser().isAuthen;
        String msg=gson.toJson(message);
        // These assignments come after toJson, so they change only the object that is later
        // stored, not the bytes already built. From is the conversation id and to is the signed-in
        // user's id.
        message.setFromAccount(messageList.getId()+"");
        message.setToAccount(ContextUtil.getSignedInUser().id+"");
        // Sends to the conversation's toid. A null id stores the message as SEND_FAILED and posts
        // MSGCHANGE.
        String resultId=MiMsgManager.getInstance().sendMsg(messageList.getToid()+"",msg.getBytes());
        if(resultId!=null){
            //将resultId和packetId进行映射
            message.setPacketId(resultId);
            // For voice, uploadVoice put the local file in oriFilePath, so the stored record keeps
            // the local copy as its media path.
            if(message.getType()==IMessage.MessageType.SEND_VOICE.ordinal()){
                //此时需要将oriFilePath变为mediaFilePath
                message.setMediaFilePath(message.getOriFilePath());
            }
            MessageLocal messageLocal=new MessageLocal();
            // A non-null id is kept as the packet id, and the message is written through
            // updateSelfMessage together with the conversation's thead and tname.
            messageLocal.updateSelfMessage(message,false,messageList.thead,messageList.tname);
        }
        else {
            message.setMessageStatus(IMessage.MessageStatus.SEND_FAILED);
            saveMsg(message);
            EventBus.getDefault().post(new EventMessage(EventConstant.MSGCHANGE,true,message));
        }
    }


    private void saveMsg(MyMessage message){
        // Sets the same account fields as sendMsg, then stores the message with the conversation's
        // thead and tname without sending it.
        message.isAuthen=ContextUtil.getSignedInUser().isAuthen;
        message.setFromAccount(messageList.getId()+"");
        message.setToAccount(ContextUtil.getSignedInUser().id+"");
        MessageLocal messageLocal=new MessageLocal();
        messageLocal.updateSelfMessage(message,false,messageList.thead,messageList.tname);
    }

    /**
     * 发送消息，但是不存数据库
     * */
    private void sendMsgNoSave(MyMessage message){
        // Same send steps as sendMsg but without storage: a non-null id only becomes the packet
        // id. A null id leaves the status unchanged and posts nothing.
        Gson gson=new Gson();
        message.isAuthen=ContextUtil.getSignedInUser().isAuthen;
        final String msg=gson.toJson(message);
        List<MyMessage> msgs=new ArrayList<>();
        message.setFromAccount(messageList.getId()+"");
        message.setToAccount(ContextUtil.getSignedInUser().id+"");
        String resultId=MiMsgManager.getInstance().sendMsg(messageList.getToid()+"",msg.getBytes());
        if(resultId!=null){
            //将resultId和packetId进行映射
            message.setPacketId(resultId);
            msgs.add(message);
        }
    }


    /**
     * 设置屏幕一直亮
     */
    private void setScreenOn() {
        // setReferenceCounted(false) makes this single release drop the lock however many acquire
        // calls came before. The field is then cleared so setScreenOff builds a fresh lock.
        if (mWakeLock != null) {
            mWakeLock.setReferenceCounted(false);
            mWakeLock.release();
            mWakeLock = null;
        }
    }

    /**
     * 设置屏幕灭掉
     */
    private void setScreenOff() {
        // PROXIMITY_SCREEN_OFF_WAKE_LOCK turns the screen off while the proximity sensor is
        // covered. The lock is created once and reused on later calls.
        if (mWakeLock == null) {
            mWakeLock = mPowerManager.newWakeLock(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK, this.getClass().getName());
        }
        mWakeLock.acquire();
    }
    /**
     * 处理动态申请权限的结果
     */
    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> list) {

    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> list) {
        // Shows the app settings dialog when a listed permission was refused with "don't ask
        // again", since the system prompt can no longer appear.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, list)) {
            new AppSettingsDialog.Builder(this).build().show();
        }
    }

    /**
     * 获取消息
     * */
    private List<MyMessage> getMessages(long id){
        // id is the cursor: 0 at first load or when the list is empty, and the id of the oldest
        // shown item on pull-to-refresh. MessageLocal decides which rows each cursor returns.
        return new MessageLocal().getMyMessage(messageList.id,id);
    }

    private void initMsgAdapter() {
        // Bubble bounds are dp converted by density. On a density-2 screen MAX_WIDTH and
        // MAX_HEIGHT are 400 px and MIN_HEIGHT is 120 px; MIN_HEIGHT also serves as the minimum
        // width.
        final float density = getResources().getDisplayMetrics().density;
        final float MAX_WIDTH = 200 * density;
        final float MIN_HEIGHT=60*density;
        final float MAX_HEIGHT = 200 * density;
        ImageLoader imageLoader = new ImageLoader() {

            @Override
            public void loadAvatarImage(ImageView avatarImageView, String string) {
                // Strings such as "R.drawable.name" are looked up as drawable resources by name.
                // Anything else is loaded with Glide, but only while isLife() is true.
                if (string.contains("R.drawable")) {
                    avatarImageView.setImageResource(Integer.valueOf(getResources()
                            .getIdentifier(string.replace("R.drawable.", ""), "drawable", getPackageName())));
                } else {
                    if(isLife())Glide.with(getContext()).load(string).apply(new RequestOptions().placeholder(R.drawable.aurora_headicon_default)).into(avatarImageView);
                }
            }

            @Override
            public void loadImage(final ImageView imageView, String string) {
                // Uses the application context, so the request is not bound to this activity's
                // lifecycle.
                Glide.with(getApplicationContext()).asBitmap().load(string)
                        .apply(new RequestOptions().fitCenter().placeholder(R.drawable.aurora_picture_not_found))
                        .into(new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                                float width, height,scale;
                                int w = resource.getWidth();
                                int h = resource.getHeight();
                                // With density 1 (MAX 200, MIN 60), landscape images wider than
                                // 200 scale to width 200: 800x400 gives 200x100, and 1000x200
                                // would give 200x40, which is raised to 200x60. Landscape images
                                // narrower than 60 scale up to width 60: 50x25 gives 60x30.
                                if(w>h){
                                    width=w;
                                    if(width>MAX_WIDTH){
                                        //宽较大
                                        height=MAX_WIDTH/width*h;
                                        if(height>MIN_HEIGHT){
                                            width=MAX_WIDTH;
                                        }
                                        else {
                                            height=MIN_HEIGHT;
                                            width=MAX_WIDTH;
                                        }
                                    }
                                    else if(width<MIN_HEIGHT){
                                        height=MIN_HEIGHT/width*h;
                                        if(height<MAX_HEIGHT){
                                            width=MIN_HEIGHT;
                                        }
                                        else {
                                            height=MAX_HEIGHT;
                                            width=MIN_HEIGHT;
                                        }
                                    }
                                    else {
                                        // scale is the aspect ratio, capped at 3. 300x200 gives
                                        // scale 1.5 and a 300x200 box. 390x130 gives scale 3 and a
                                        // 390x130 box. scale never exceeds 3 here.
                                        scale=(float)w/h;
                                        if (scale > 3) scale = 3f;
                                        height=width/scale;
                                    }
                                }
                                else {
                                    // Square and portrait images take this branch. At density 1,
                                    // anything taller than 200 scales to height 200: 300x600 gives
                                    // 100x200, and 100x1000 gives width 20, which is raised to 60.
                                    // Anything shorter than 60 scales up to height 60: 20x40 gives
                                    // 30x60. In between, width is height / min(h/w, 3): 60x190 has
                                    // ratio 3.17, capped to 3, so 63x190, and 100x100 stays
                                    // 100x100.
                                    height=h;
                                    if(height>MAX_HEIGHT){
                                        //高较大
                                        width=MAX_HEIGHT/height*w;
                                        if(width>MIN_HEIGHT){
                                            height=MAX_HEIGHT;
                                        }
                                        else {
                                            width=MIN_HEIGHT;
                                            height=MAX_HEIGHT;
                                        }
                                    }
                                    else if(height<MIN_HEIGHT){
                                        width=MIN_HEIGHT/height*w;
                                        if(width<MAX_WIDTH){
                                            height=MIN_HEIGHT;
                                        }
                                        else {
                                            width=MAX_WIDTH;
                                            height=MIN_HEIGHT;
                                        }
                                    }
                                    else {
                                        scale=(float)h/w;
                                        if (scale > 3) scale = 3f;
                                        width=height/scale;
                                    }
                                }

                                ViewGroup.LayoutParams params = imageView.getLayoutParams();
                                params.width = (int) width;
                                params.height = (int) height;
                                imageView.setLayoutParams(params);

                                Matrix matrix = new Matrix();
                                // The bitmap is scaled by box over source on each axis, with
                                // filtering on. 800x400 into 200x100 is 0.25 both ways, so the
                                // drawn bitmap matches the new view size.
                                matrix.postScale(width/w, height/h);
                                imageView.setImageBitmap(Bitmap.createBitmap(resource, 0, 0, w, h, matrix, true));
                            }
                        });
            }

            @Override
            public void loadVideo(ImageView imageCover, String uri) {
                // RequestOptions.frame takes microseconds, so the cover is the frame at 5 s;
                // override limits the decode to 200x400 px.
                Glide.with(getContext()).asBitmap().load(uri)
                        .apply(new RequestOptions().frame(5000000).override(200,400))
                        .into(imageCover);
            }
        };

        MsgListAdapter.HoldersConfig holdersConfig = new MsgListAdapter.HoldersConfig();
        mAdapter = new MsgListAdapter<>("0", holdersConfig, imageLoader);
        mAdapter.setOnMsgClickListener(new MsgListAdapter.OnMsgClickListener<MyMessage>() {
            @Override
            public void onMessageClick(MyMessage message) {
                // Videos play fullscreen from the original path when one is set, and from the
                // media path otherwise. An empty media path does nothing.
                if (message.getType() == IMessage.MessageType.RECEIVE_VIDEO.ordinal() || message.getType() == IMessage.MessageType.SEND_VIDEO.ordinal()) {
                    if (!TextUtils.isEmpty(message.getMediaFilePath())) {
                        JZVideoPlayerStandard.startFullscreen(getContext(), JZVideoPlayerStandard.class,
                                TextUtils.isEmpty(message.getOriFilePath()) ? message.getMediaFilePath() : message.getOriFilePath(), "");
                    }
                } else if (message.getType() == IMessage.MessageType.RECEIVE_IMAGE.ordinal()||message.getType() == IMessage.MessageType.SEND_IMAGE.ordinal()) {
                    // Images open only when both paths are non-empty, as openPhotoView checks.
                    openPhotoView(message.getMediaFilePath(),message.getOriFilePath());
                }
            }
        });

        mAdapter.setMsgLongClickListener(new MsgListAdapter.OnMsgLongClickListener<MyMessage>() {
            @Override
            public void onMessageLongClick(View view, MyMessage message) {
                // For received voice, the left dialog button passes 0 to setAudioPlayByEarPhone
                // and the right one passes 2. Text messages are copied to the clipboard with a
                // toast; a null clipboard service returns quietly.
                if (message.getType() == IMessage.MessageType.RECEIVE_VOICE.ordinal()) {
                    showChooseDialog("选择话筒模式", "外放", "话筒", new MessageDialog.onMessageDialogButtonClick() {
                        @Override
                        public void onClick(int i) {
                            if (i == MessageDialog.left) {
                                mAdapter.setAudioPlayByEarPhone(0);
                            } else {
                                mAdapter.setAudioPlayByEarPhone(2);
                            }
                        }
                    });
                }
                else if(message.getType()==IMessage.MessageType.SEND_TEXT.ordinal()||message.getType()==IMessage.MessageType.RECEIVE_TEXT.ordinal()){
                    ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                    if (clipboard == null) {
                        return;
                    }
                    clipboard.setText(message.getText());
                    Toast.makeText(getContext(), "已复制到粘贴板", Toast.LENGTH_SHORT).show();
                }
            }
        });

        mAdapter.setOnAvatarClickListener(new MsgListAdapter.OnAvatarClickListener<MyMessage>() {
            @Override
            public void onAvatarClick(MyMessage message) {
                // Outgoing messages built here carry a DefaultUser; the cast needs the same of
                // stored and received messages.
                DefaultUser userInfo = (DefaultUser) message.getFromUser();
                Intent intent = new Intent(getContext(), OthersUserActivity.class);
                intent.putExtra("userid", "" + userInfo.getId());
                startActivity(intent);
            }
        });

        mAdapter.setMsgStatusViewClickListener(new MsgListAdapter.OnMsgStatusViewClickListener<MyMessage>() {
            @Override
            public void onStatusViewClick(MyMessage message) {
            }
        });
        // mData must already be loaded. After the adapter is attached, scrollToPosition(0) jumps
        // to the newest item before the delayed smooth scroll runs.
        mAdapter.addToEndChronologically(mData);
        mChatView.setAdapter(mAdapter);
        mAdapter.getLayoutManager().scrollToPosition(0);
        scrollToBottom();
    }

    /**
     * 打开图片浏览框
     * */
    private void openPhotoView(String miniImgs,String imgs){
        // Both values are ;-separated lists split into arrays. "s1.jpg;s2.jpg" and "o1.jpg;o2.jpg"
        // give two thumbnails and two originals, opening on index 0. If either value is empty,
        // nothing opens.
        if(!TextUtils.isEmpty(miniImgs)&&!TextUtils.isEmpty(imgs)){
            Intent intent=new Intent(getContext(), PhotoViewActivity.class);
            intent.putExtra("miniimgs",miniImgs.split(";"));
            intent.putExtra("imgs",imgs.split(";"));
            intent.putExtra("selected",0);
            startActivity(intent);
        }
    }

    /**
     * The listener given to MiMsgManager in initView. Both timeout callbacks only log to the "msg"
     * tag, and the ack callback changes no message state.
     */
    private MiMsgManager.OnMessageListener onMessageListener=new MiMsgManager.OnMessageListener() {
        @Override
        public void onHandleSendMessageTimeout(MIMCMessage message) {
            //发送信息超时
            Log.v("msg",message.toString());
        }
        @Override
        public void onHandleSendGroupMessageTimeout(MIMCGroupMessage mimcGroupMessage) {
            //发送群信息超时
            Log.v("msg",mimcGroupMessage.toString());
        }
        @Override
        public void onHandleServerAck(MIMCServerAck serverAck) {
            serverAck.getDesc().equals("");
        }
    };



    /**
     * Passes the "state" extra of ACTION_HEADSET_PLUG straight to setAudioPlayByEarPhone, so an
     * unplug gives 0 and a plug gives 1. Broadcasts without the extra are ignored.
     */
    private class HeadsetDetectReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Intent.ACTION_HEADSET_PLUG)) {
                if (intent.hasExtra("state")) {
                    int state = intent.getIntExtra("state", 0);
                    mAdapter.setAudioPlayByEarPhone(state);
                }
            }
        }
    }

    private void scrollToBottom() {
        // The scroll runs 200 ms later on the calling thread's looper. Position 0 is the newest
        // message in this reversed list.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mChatView.getMessageListView().smoothScrollToPosition(0);
            }
        }, 200);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // On down, it closes the input menu if open, hides the keyboard, sets the resize mode and
        // clears focus on the touched view; exceptions are only printed. On up it calls
        // performClick. Returning false leaves the event to the view's normal handling.
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
                v.performClick();
                break;
            case MotionEvent.ACTION_DOWN:
                ChatInputView chatInputView = mChatView.getChatInputView();
                if (chatInputView.getMenuState() == View.VISIBLE) {
                    chatInputView.dismissMenuLayout();
                }
                try {
                    View view = getCurrentFocus();
                    if (mImm != null && view != null) {
                        mImm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                        mWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                        v.clearFocus();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The check is needed because the signed-out path in onCreate finishes before registering.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * The MessageContract.View callbacks have empty bodies; this screen fills its list from
     * MessageLocal and EventBus events instead.
     */
    @Override
    public void setMessage(List<MessageList> messageLists) {

    }

    @Override
    public void addMessage(MessageListItem messageListItem) {

    }

    @Override
    public void delAllMessage() {

    }

    @Override
    public void delMessage(int id) {

    }

    @Override
    public void setUserMessage(List<MessageListItem> messageListItems) {

    }


}
