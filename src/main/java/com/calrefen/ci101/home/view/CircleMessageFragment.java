/*
 * Runs the group chat screen for one topic. It restores stored messages into a MsgListAdapter that
 * holds the newest message at position 0, and lets the signed-in user send text, voice, photos and
 * video through the ChatView input bar. Outgoing media goes through uploadFile, uploadVideo or
 * uploadVoice, which prepare the file on an IO thread, upload it with CommonRemote and then call
 * sendMsg. sendMsg serializes the message, sends it with MiMsgManager and stores it through
 * CircleMsgLocal, while failed uploads are stored by saveMsg as SEND_FAILED. EventBus events add
 * new or changed messages and refresh the join state. Pull-to-refresh pages older history from the
 * local store and falls back to getRemoteMsg, and the topic id and join flag are read from the
 * static CircleActivity.circle.
 */
package com.calrefen.ci101.home.view;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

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
import com.google.gson.reflect.TypeToken;
import com.hw.videoprocessor.VideoProcessor;
import com.calrefen.ci101.BaseFragment;
import com.calrefen.ci101.R;
import com.calrefen.ci101.bean.JsonResult;
import com.calrefen.ci101.bean.UserBaseMsg;
import com.calrefen.ci101.common.CommonRemote;
import com.calrefen.ci101.common.MiMsgManager;
import com.calrefen.ci101.common.MyObserver;
import com.calrefen.ci101.customView.ChatView;
import com.calrefen.ci101.customView.PhotoViewActivity;
import com.calrefen.ci101.home.bean.home.CircleMessage;
import com.calrefen.ci101.home.data.CircleMsgLocal;
import com.calrefen.ci101.home.data.DefaultUser;
import com.calrefen.ci101.users.data.MessageRemote;
import com.calrefen.ci101.util.ContextUtil;
import com.calrefen.ci101.util.EventConstant;
import com.calrefen.ci101.util.EventMessage;
import com.calrefen.ci101.util.FileUtils;
import com.calrefen.ci101.util.HttpClientUtils;
import com.calrefen.ci101.util.OnMultiClickListener;
import com.calrefen.ci101.widget.MessageDialog;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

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
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * Acts as the ChatView's touch listener, which closes the input menu and the keyboard. It also
 * takes EasyPermissions callbacks, which onRequestPermissionsResult forwards to the library.
 */
public class CircleMessageFragment extends BaseFragment implements View.OnTouchListener,EasyPermissions.PermissionCallbacks {


    private ChatView mChatView;
    private MsgListAdapter<CircleMessage> mAdapter;
    /**
     * Request code used when microphone mode lacks the record and storage permissions. The camera,
     * voice-record and picker requests pass the literal 1 instead.
     */
    private final int RC_RECORD_VOICE = 0x0001;
    /**
     * Request code for the storage permission requested when the gallery mode opens.
     */
    private final int RC_PHOTO = 0x0003;
    private View view;
    private List<CircleMessage> mData;
    private String mParam2;
    private TextView join;
    private SmartRefreshLayout refreshLayout;
    private InputMethodManager mImm;
    private Window mWindow;
    private TextView text;
    private RelativeLayout nojoin;
    /**
     * Topic whose messages are shown and sent. A value of 0 means no topic is known, and
     * pull-to-refresh then does nothing. It is set from the arguments and overwritten by
     * setJoinState once the user has joined.
     */
    private long topicId;
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    public CircleMessageFragment() {
        // Required empty public constructor
    }

    /**
     * Puts the topic id under ARG_PARAM1 and the second value under ARG_PARAM2, so a fragment
     * recreated by the framework gets the same arguments back.
     */
    public static CircleMessageFragment newInstance(long param1, String param2) {
        CircleMessageFragment fragment = new CircleMessageFragment();
        Bundle args = new Bundle();
        args.putLong(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so Event receives posts for the whole
        // lifetime of the fragment.
        EventBus.getDefault().register(this);
        if (getArguments() != null) {
            // A missing argument leaves topicId at 0.
            topicId = getArguments().getLong(ARG_PARAM1,0);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The order matters: initView binds the views that setData reads, and setData builds
        // mAdapter, which sends and later events write to.
        view = inflater.inflate(R.layout.fragment_circle_message, container, false);
        glide = Glide.with(this);
        initView();
        setData();
        initMsg();
        // Obtained only after setData has run; onTouch checks mImm for null before it uses it.
        mImm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        return view;
    }
    /**
     * Loads the stored messages from message id 0 and builds the adapter. It then attaches the
     * input-bar, recorder, camera, text-field, album and refresh listeners, and applies the join
     * state last.
     */
    private void setData() {

        mChatView.initModule();
        mWindow = getActivity().getWindow();

        // Returns null when nobody is signed in; initMsgAdapter skips filling the list in that
        // case.
        mData = getMessages(0);
        initMsgAdapter();
        mChatView.setOnTouchListener(this);
        mChatView.setMenuClickListener(new OnMenuClickListener() {
            @Override
            public boolean onSendTextMessage(CharSequence input) {
                // Sending needs a signed-in user. Returning false tells the input view that the
                // text was not sent.
                if(ContextUtil.getSignedInUser()==null){
                    openLogin();
                    return false;
                }
                if (input.length() == 0) {
                    return false;
                }
                UserBaseMsg userInfo = ContextUtil.getSignedInUser();
                // The message is sent before it is shown. sendMsg compares against mAdapter's
                // newest entry to decide the time label, so this order checks the previous message
                // rather than the new one.
                final CircleMessage message = new CircleMessage(input.toString(),
                        IMessage.MessageType.SEND_TEXT.ordinal());
                message.setUserInfo(new DefaultUser(userInfo.id+"", userInfo.getName(), userInfo.head));
                message.setMessageStatus(IMessage.MessageStatus.SEND_GOING);
                sendMsg(message);
                mAdapter.addToStart(message, true);
                return true;
            }

            @Override
            public void onSendFiles(final List<FileItem> list) {
                // A null or empty selection is ignored before the login check runs.
                if (list == null || list.isEmpty()) {
                    return;
                }
                if(ContextUtil.getSignedInUser()==null){
                    openLogin();
                    return;
                }
                for (final FileItem item : list) {
                    // The limit is 30 × 1024 × 1024 = 31,457,280 bytes. A larger file is reported
                    // and skipped, and the remaining items are still processed.
                    if(item.getLongFileSize()>1024*1024*30){
                        shortErrMsg("不能发送大小超过30M的文件");
                        continue;
                    }
                    final CircleMessage message;
                    if (item.getType() == FileItem.Type.Image) {

                        message = new CircleMessage("[图片]", IMessage.MessageType.SEND_IMAGE.ordinal());
                        // Image paths and message ids are appended to two parallel lists, so the
                        // same index in each list refers to the same message.
                        mPathList.add(item.getFilePath());
                        mMsgIdList.add(message.getMsgId());
                    } else if (item.getType() == FileItem.Type.Video) {
                        // Video items are cast to VideoItem to read their duration, which is kept
                        // on the message.
                        long time = ((VideoItem) item).getDuration();
                        message = new CircleMessage("[视频]", IMessage.MessageType.SEND_VIDEO.ordinal());
                        message.setDuration(time);
                    } else {
                        shortErrMsg("只能发送视频或图片");
                        continue;
                    }
                    UserBaseMsg userInfo = ContextUtil.getSignedInUser();
                    message.setUserInfo(new DefaultUser(userInfo.id+"", userInfo.getName(), userInfo.head));
                    message.setMessageStatus(IMessage.MessageStatus.SEND_GOING);
                    // The local path is set before the upload so the bubble can show the file at
                    // once. On success the upload callbacks replace it with the id returned by the
                    // server.
                    message.setMediaFilePath(item.getFilePath());
                    if (item.getType() == FileItem.Type.Video) {
                        // The FileItem.Type ordinal is sent to the server as the upload type
                        // string.
                        uploadVideo(item, message, item.getType().ordinal());
                    } else {
                        uploadFile(item, message, item.getType().ordinal());
                    }
                    CircleMessage fMsg = message;
                    // The upload runs asynchronously, so the bubble appears in SEND_GOING state
                    // before any upload result arrives.
                    getActivity().runOnUiThread(new Runnable() {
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
                String[] perms = {Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE};
                // Returns true whether or not the permission is held. The request only opens the
                // system prompt, and a permanent denial is handled in onPermissionsDenied.
                if (!EasyPermissions.hasPermissions(getContext(), perms)) {
                    EasyPermissions.requestPermissions(getContext(),
                            getResources().getString(R.string.rationale_record_voice), RC_RECORD_VOICE, perms);
                }
                return true;
            }

            @Override
            public boolean switchToGalleryMode() {
                scrollToBottom();
                String[] perms = {Manifest.permission.READ_EXTERNAL_STORAGE};
                if (!EasyPermissions.hasPermissions(getContext(), perms)) {
                    EasyPermissions.requestPermissions(getContext(),
                            getResources().getString(R.string.rationale_photo), RC_PHOTO, perms);
                }
                // The photo grid is refreshed even when a permission request has just been
                // started.
                mChatView.getChatInputView().getSelectPhotoView().updateData();
                return true;
            }

            @Override
            public boolean switchToCameraMode() {
                scrollToBottom();
                String[] perms = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};
                // With all three permissions, the capture file is placed in
                // ContextUtil.getPhotoPath() and named after the current date and time. Without
                // them, the request starts and false is returned to the input view.
                if (EasyPermissions.hasPermissions(getContext(), perms)) {
                    File file = new File(Environment.getExternalStorageDirectory(),
                            "photo");
                    // The external "photo" directory is created if it is absent, while the capture
                    // itself goes to the path from ContextUtil.
                    if (!file.exists()) {
                        file.mkdirs();// 创建照片的存储目录
                    }
                    String fileName = ContextUtil.getPhotoPath();
                    mChatView.setCameraCaptureFile(fileName,
                            new SimpleDateFormat("yyyy-MM-dd-hhmmss",
                                    Locale.getDefault()).format(new Date()));
                } else {
                    EasyPermissions.requestPermissions(getContext(),
                            "拍照需要以下权限:\n\n1.访问设备上的照片\n\n2.拍照",
                            1, perms);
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
                String[] perms = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO};
                // The recorder's output file is set only when both permissions are held; otherwise
                // only the permission request starts.
                if (EasyPermissions.hasPermissions(getContext(), perms)) {
                    mChatView.setRecordVoiceFile(ContextUtil.getVoicePath(), DateFormat.format("yyyy-MM-dd-hhmmss", Calendar.getInstance(Locale.CHINA)) + "");
                } else {
                    EasyPermissions.requestPermissions(getContext(),
                            "发送语音需要以下权限:\n\n1.访问设备空间\n\n2.录音",
                            1, perms);
                }
            }

            @Override
            public void onFinishRecord(File voiceFile, int duration) {
                // A recording finished while signed out is dropped after the login screen opens.
                if(ContextUtil.getSignedInUser()==null){
                    openLogin();
                    return;
                }
                final CircleMessage message = new CircleMessage("[语音]", IMessage.MessageType.SEND_VOICE.ordinal());
                UserBaseMsg user = ContextUtil.getSignedInUser();
                message.setUserInfo(new DefaultUser(user.id +"", user.getName(), user.head));
                message.setMessageStatus(IMessage.MessageStatus.SEND_GOING);
                message.setMediaFilePath(voiceFile.getPath());
                message.setDuration(duration);
                // Voice messages always get an HH:mm label here, and sendMsg only replaces it when
                // the newest shown message is over three minutes old.
                message.setTimeString(new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date()));
                // The upload starts before the bubble is added. uploadVoice calls sendMsg only
                // after the server returns the file id.
                uploadVoice(voiceFile, message);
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
        // Only completed photos are handled; the video-recording callbacks do nothing.
        mChatView.setOnCameraCallbackListener(new OnCameraCallbackListener() {
            @Override
            public void onStartVideoRecord() {

            }

            @Override
            public void onFinishVideoRecord(String videoPath) {

            }

            @Override
            public void onCancelVideoRecord() {

            }

            @Override
            public void onTakePictureCompleted(String photoPath) {
                if(ContextUtil.getSignedInUser()==null){
                    openLogin();
                    return;
                }
                final CircleMessage message = new CircleMessage("[图片]", IMessage.MessageType.SEND_IMAGE.ordinal());
                message.setTimeString(new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date()));
                message.setMediaFilePath(photoPath);
                mPathList.add(photoPath);
                mMsgIdList.add(message.getMsgId());
                UserBaseMsg user = ContextUtil.getSignedInUser();
                message.setUserInfo(new DefaultUser(user.id+"", user.getName(), user.head));
                message.setMessageStatus(IMessage.MessageStatus.SEND_GOING);
                // The photo path is wrapped in a FileItem with empty extra fields, so it follows
                // the same compression and upload path as picked images.
                uploadFile(new FileItem(photoPath,"","",""), message, FileItem.Type.Image.ordinal());
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mAdapter.addToStart(message, true);
                    }
                });
            }
        });
        // Touching the text field scrolls to the newest message. Returning false lets the field
        // still take focus and bring up the keyboard.
        mChatView.getChatInputView().getInputView().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                scrollToBottom();
                return false;
            }
        });
        // The album button goes through choicePhotoWrapper, which checks permissions and then
        // opens the single-photo picker.
        mChatView.getSelectAlbumBtn().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                choicePhotoWrapper();
            }
        });
        refreshLayout       = (SmartRefreshLayout) view.findViewById(R.id.refreshLayout);
        // Only pull-down refresh is used, and it loads older history.
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Runs only when at least one message is shown and a topic is known. The last
                // adapter item is the oldest, because new messages are added at the start, so its
                // id is the paging cursor for older local messages.
                if(mAdapter.getItemCount()>=1&& topicId!=0 ) {
                    List<CircleMessage> messages= new CircleMsgLocal().getCircleMessage(topicId,mAdapter.getMessageList().get(mAdapter.getItemCount()-1).getId());
                    if (messages!=null&&messages.size()!=0){
                        // Older local messages are appended at the end in chronological order.
                        mAdapter.addToEndChronologically(messages);
                    }else if(mAdapter.getMessageList()!=null&&mAdapter.getMessageList().size()>0){
                        // With no older local messages, the server is asked for messages from the
                        // oldest shown message's sequence. getRemoteMsg saves the results locally
                        // but does not add them to the adapter.
                        getRemoteMsg(mAdapter.getMessageList().get(mAdapter.getMessageList().size()-1).getSequence() + "");
                    }
                    else{
                        // Reached only when the adapter counts items but its message list is null
                        // or empty; sequence 0 is requested in that case.
                        getRemoteMsg("0");
                    }

                }
                // The refresh finishes at once and reports success, even if a remote fetch is
                // still running.
                refreshLayout.finishRefresh(0,true);//传入false表示刷新失败
            }

        });
        setJoinState();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(EventMessage message) {
        // For new group messages, the store is asked for messages after the newest shown one
        // (index 0), or for the full topic history when the list is empty. Each result is added at
        // the start, in the order returned.
        if(message.MessageType == EventConstant.NEWGROUPMSG){
            List<CircleMessage> messages ;
            if(mAdapter.getMessageList()!=null&&mAdapter.getMessageList().size()>0){
                messages = new CircleMsgLocal().getNewMessage(topicId,mAdapter.getMessageList().get(0).getId());
            }else{
                messages = getMessages(0);
            }
            if(messages==null){
                return;
            }
            for(int i=0;i<messages.size();i++){
                mAdapter.addToStart(messages.get(i), true);
            }
        }else if(message.MessageType == EventConstant.GROUPMSGCHANGE){
            // The event's object must be a CircleMessage; updateMessage redraws the matching
            // bubble.
            CircleMessage userMessage = (CircleMessage)message.object;
            mAdapter.updateMessage(userMessage);
        }else if(message.MessageType == EventConstant.ADDTOPICSUC){
            setJoinState();
            // After a successful join, the history is fetched from sequence 0.
            if(message.aBoolean){
                getRemoteMsg("0");
            }
        }else if(message.MessageType == EventConstant.TOPICCHANGE)
        {
            setJoinState();
        }
    }
    /**
     * Fetches up to 20 messages of the topic from the server, starting at the given sequence. It
     * normalizes them and stores them through CircleMsgLocal, and does not update the adapter
     * itself.
     */
    private void getRemoteMsg(String msgid){
        Map<String,String> param = new HashMap<String,String>();
        param.put("sequence",msgid);
        // Uses the topic id of the static CircleActivity.circle, not the topicId field.
        param.put("topicId",CircleActivity.circle.topicId+"");
        param.put("count","20");
        new MessageRemote().getMimcInfo(param, new MyObserver() {
            @Override
            public boolean onPost(JsonResult result) {
                if(result.suc) {
                    // result.result arrives as a generic object. Serializing it back to JSON and
                    // parsing it with a TypeToken turns it into a typed List<CircleMessage>.
                    Gson gson = new Gson();
                    String json = gson.toJson(result.result);
                    List<CircleMessage> messages = gson.fromJson(json, new TypeToken<List<CircleMessage>>() {}.getType());
                    if(messages!=null) {
                        for (int i = 0; i < messages.size(); i++) {
                            try{
                                // Each message is tagged with the signed-in user's id. If nobody
                                // is signed in, this throws, the catch skips the rest of that
                                // message's processing, and the message is still saved below.
                                messages.get(i).belongid = ContextUtil.getSignedInUser().id;
                                final CircleMessage myMessage = messages.get(i);
                                // Own messages keep their SEND_* type. Own voice messages switch
                                // their media path to oriFilePath, matching what sendMsg does for
                                // the local copy.
                                if(myMessage.getFromAccount().equals(ContextUtil.getSignedInUser().id+"")){
                                    if(myMessage.getType()== IMessage.MessageType.SEND_VOICE.ordinal()){
                                        myMessage.setMediaFilePath(myMessage.getOriFilePath());
                                    }
                                }
                                else{
                                    // received messages use the RECEIVE_* type right after the SEND_* one
                                    myMessage.setType(myMessage.getType() + 1 );
                                }
                                // A received voice message needs a local file. The download starts
                                // at once and the message is marked RECEIVE_GOING. When the
                                // download ends, the callback sets SUCCEED with the downloaded
                                // path, or FAILED, and updates the stored row.
                                if(myMessage.getType()== IMessage.MessageType.RECEIVE_VOICE.ordinal()){
                                    HttpClientUtils.getInstance().downloadFile2(myMessage.getMediaFilePath(), ContextUtil.getVoicePath(), new MyObserver() {
                                        @Override
                                        public boolean onPost(JsonResult result) {
                                            if(result.suc){
                                                myMessage.setMessageStatus(IMessage.MessageStatus.RECEIVE_SUCCEED);
                                                myMessage.setMediaFilePath(String.valueOf(result.result));
                                            }else{
                                                myMessage.setMessageStatus(IMessage.MessageStatus.RECEIVE_FAILED);
                                            }
                                            new CircleMsgLocal().update(myMessage,true);

                                            return false;
                                        }
                                    });
                                    messages.get(i).setMessageStatus(IMessage.MessageStatus.RECEIVE_GOING);
                                }
                            }catch (Exception e){
                                e.printStackTrace();
                            }

                        }
                    }
                    // The whole batch is saved, including messages whose loop step threw.
                    new CircleMsgLocal().updateUserMessage(messages,true);
                }
                return false;
            }
        });
    }

    private void initView() {
        mChatView = (ChatView) view.findViewById(R.id.chat_view);
        nojoin = (RelativeLayout) view.findViewById(R.id.nojoin);
        join = view.findViewById(R.id.join);
        text = view.findViewById(R.id.text);
        // A click opens login when nobody is signed in. Otherwise it posts ADDTOPIC with true, and
        // the outcome is handled by Event under ADDTOPICSUC.
        join.setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMutiClick(View v) {
                if (ContextUtil.getSignedInUser() == null) {
                    openLogin();
                }else{
                    EventBus.getDefault().post(new EventMessage(EventConstant.ADDTOPIC,true));
                }
            }
        });
    }
    /**
     * An isjoin of "0" shows the not-joined overlay and leaves topicId unchanged. Any other value
     * hides the overlay and takes topicId from CircleActivity.circle. A null isjoin throws here.
     */
    private void setJoinState(){
        if(CircleActivity.circle.isjoin.equals("0")){
                nojoin.setVisibility(View.VISIBLE);
            }else{
                nojoin.setVisibility(View.GONE);
                topicId = CircleActivity.circle.topicId;
        }
    }
    private void choicePhotoWrapper() {
        String[] perms = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA};
        // The picker opens only with both storage-write and camera permissions. It allows one
        // photo, and its own camera saves into the photo path.
        if (EasyPermissions.hasPermissions(getContext(), perms)) {
            File takePhotoDir = new File(ContextUtil.getPhotoPath());
            Intent photoPickerIntent = new BGAPhotoPickerActivity.IntentBuilder(getContext())
                    .maxChooseCount(1)
                    .pauseOnScroll(false)
                    .cameraFileDir(takePhotoDir)
                    .build();
            // The result comes back to onActivityResult under RC_CHOOSE_PHOTO.
            startActivityForResult(photoPickerIntent, RC_CHOOSE_PHOTO);
        } else {
            // The request uses this fragment as host, so the result reaches
            // onRequestPermissionsResult here, which forwards it to EasyPermissions.
            EasyPermissions.requestPermissions(this, "图片选择需要以下权限:\n\n1.访问设备上的照片\n\n2.拍照", 1, perms);
        }
    }
    /**
     * Request code 2 ties the picker launch to its result.
     */
    private int RC_CHOOSE_PHOTO = 2;
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 拍照或者选择系统图库
        if (requestCode == RC_CHOOSE_PHOTO && resultCode == Activity.RESULT_OK) {
            // Only the first photo is sent, which matches maxChooseCount(1).
            ArrayList<String> photoLists = BGAPhotoPickerActivity.getSelectedPhotos(data);
            if(photoLists==null||photoLists.isEmpty()){
                return;
            }
            if(ContextUtil.getSignedInUser()==null){
                openLogin();
                return;
            }
            FileItem fileItem;
            final CircleMessage message;
            fileItem = new FileItem(photoLists.get(0),"","","");
            message = new CircleMessage("[图片]", IMessage.MessageType.SEND_IMAGE.ordinal());
            UserBaseMsg user = ContextUtil.getSignedInUser();
            message.setUserInfo(new DefaultUser(user.id+"", user.getName(), user.head));
            message.setMessageStatus(IMessage.MessageStatus.SEND_GOING);
            message.setMediaFilePath(fileItem.getFilePath());
            uploadFile(fileItem,message,FileItem.Type.Image.ordinal());
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mAdapter.addToStart(message, true);
                }
            });
        }
    }
    /**
     * Prepares the file on an IO thread, then uploads it from the main thread. On success it
     * stores the returned ids on the message and sends it. Images are re-saved through
     * FileUtils.saveImageToSD with 50 as the second argument, and other types are uploaded
     * unchanged.
     */
    private void uploadFile(final FileItem file,final CircleMessage message,final int type){
        Observable.create(new ObservableOnSubscribe<File>() {
            @Override
            public void subscribe(ObservableEmitter<File> e) throws Exception {
                if(type==FileItem.Type.Image.ordinal()){
                    // 压缩图片
                    try{
                        String url = new FileUtils().saveImageToSD(file.getFilePath(), 50);
                        e.onNext(new File(url));
                    }catch (Exception e1){
                        // RxJava 2's create emitter rejects null by sending a NullPointerException
                        // to onError. A failed compression therefore ends in onError and marks the
                        // message SEND_FAILED.
                        e.onNext(null);
                    }
                }else {
                    e.onNext(new File(file.getFilePath()));
                }
                e.onComplete();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<File>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(File file1) {
                        new CommonRemote().upload(file1,type+"", new MyObserver() {
                            @Override
                            public boolean onPost(JsonResult result) {
                                if(result.suc){

                                    // The server result is split on ';': the first part becomes
                                    // the media path and the second part, if present, the original
                                    // path. For example, "a;b" gives media a and original b, while
                                    // "a" leaves the original path as it was.
                                    String[] ids = String.valueOf(result.result).split(";");
                                    message.setMediaFilePath(ids[0]);
                                    if(ids.length>=2) {
                                        message.setOriFilePath(ids[1]);
                                    }
                                    sendMsg(message);
                                }
                                else{
                                    // On upload failure, the message is stored with SEND_FAILED
                                    // and a MSGCHANGE event carrying it is posted.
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
     * On an IO thread, writes a JPEG thumbnail and, when the size-per-duration ratio is high, a
     * re-encoded copy of the video. It then uploads both files in one request and sends the
     * message with the returned ids.
     */
    private void uploadVideo(final FileItem fileItem,final CircleMessage message,final int type){
        Observable.create(new ObservableOnSubscribe<File[]>() {
            @Override
            public void subscribe(ObservableEmitter<File[]> e) throws Exception {
                long duration = ((VideoItem)fileItem).getDuration();
                // A negative duration emits null, which ends in onError and marks the message
                // SEND_FAILED.
                if(duration>=0){
                    // The size comes from FileUtils.getFileOrFilesSize with argument 2, cast to
                    // int. It is divided by the duration below.
                    int fileSize = (int) FileUtils.getFileOrFilesSize(fileItem.getFilePath(),2);
                    try {
                        MediaMetadataRetriever media = new MediaMetadataRetriever();
                        File videoPath = new File(fileItem.getFilePath());
                        // If the source file is missing, nothing is emitted before onComplete, so
                        // no upload runs and the message status is left unchanged.
                        if(videoPath.exists()){
                            Bitmap bitmap;
                            try {
                                media.setDataSource(videoPath.getAbsolutePath()); // videoPath 本地视频的路径
                                // Without arguments the retriever picks the frame itself. It is
                                // released in finally, even when setDataSource throws.
                                bitmap = media.getFrameAtTime();
                            } finally {
                                media.release();
                            }
                            File photoPath = new File(ContextUtil.getPhotoPath());
                            // The thumbnail is named after the current time in milliseconds and
                            // written at JPEG quality 70. Its stream is closed in finally.
                            File file = new File(photoPath.getPath() + "/" + System.currentTimeMillis() + ".jpg");
                            FileOutputStream fos = null;
                            fos = new FileOutputStream(file);
                            try {
                                bitmap.compress(Bitmap.CompressFormat.JPEG, 70, fos);
                            } finally {
                                fos.close();
                            }
                            // Size divided by duration decides whether to re-encode. For example,
                            // size 10240 and duration 10 give 1024 > 512, so the video is
                            // processed, while 4000 and 10 give 400 and the original file is used.
                            // Both operands are integers, so the quotient is truncated, and a zero
                            // duration throws ArithmeticException, which the catch below turns
                            // into a failure.
                            if((fileSize/duration)> 512) {
                                File file1=new File(photoPath.getPath()+"/compress");
                                if(!file1.exists()){
                                    file1.mkdirs();
                                }
                                String[] temp = fileItem.getFilePath().split("/");
                                // The output keeps the source's file name but is written under
                                // ContextUtil.getVideoPath(). The processor is set to a 4,000,000
                                // bitrate and 20 frames per second.
                                String path =ContextUtil.getVideoPath()+"/"+ temp[temp.length-1] ;
                                VideoProcessor.processor(getContext())
                                        .input(fileItem.getFilePath())
                                        .output(path)
                                        .bitrate(4000000)
                                        .frameRate(20)
                                        .process();
                                if(path.equals("error")){
                                    e.onNext(null);
                                }else {
                                    // The array holds the thumbnail first and the video second.
                                    e.onNext(new File[]{file, new File(path)});
                                }
                            }else{
                                e.onNext(new File[]{file, new File(fileItem.getFilePath())});
                            }
                        }
                    } catch (Exception e1) {
                        e1.printStackTrace();
                        e.onNext(null);
                    }

                }else {
                    e.onNext(null);
                }
                e.onComplete();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<File[]>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(File[] file1) {
                        if(file1==null){
                            shortErrMsg("视频发送失败");
                        }else {
                            // Both files go up in one upload with the video type string, and the
                            // reply is parsed the same way as in uploadFile.
                            new CommonRemote().upload(file1,type+"", new MyObserver() {
                                @Override
                                public boolean onPost(JsonResult result) {
                                    if(result.suc){
                                        String[] ids = String.valueOf(result.result).split(";");
                                        message.setMediaFilePath(ids[0]);
                                        if(ids.length>=2) {
                                            message.setOriFilePath(ids[1]);
                                        }
                                        sendMsg(message);
                                    }
                                    else{
                                        message.setMessageStatus(IMessage.MessageStatus.SEND_FAILED);
                                        saveMsg(message);
                                        EventBus.getDefault().post(new EventMessage(EventConstant.MSGCHANGE,true,message));
                                    }
                                    return false;
                                }
                            });
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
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
     * Uploads a recorded voice file with type "2". On success, the server id becomes the media
     * path, which sendMsg serializes, and the local path becomes the original path, which sendMsg
     * restores for playback. On failure, the local path stays as the media path, so a retry from
     * the status view finds a real file and uploads it again.
     */
    private void uploadVoice(File file, final CircleMessage message){
        new CommonRemote().upload(file,2+"", new MyObserver() {
            @Override
            public boolean onPost(JsonResult result) {
                if(result.suc){
                    String[] ids = String.valueOf(result.result).split(";");
                    message.setMediaFilePath(ids[0]);
                    message.setOriFilePath(file.getPath());
                    sendMsg(message);
                }
                else{
                    message.setMessageStatus(IMessage.MessageStatus.SEND_FAILED);
                    message.setMediaFilePath(file.getPath());
                    saveMsg(message);
                    EventBus.getDefault().post(new EventMessage(EventConstant.MSGCHANGE,true,message));
                }
                return false;
            }
        });
    }
    /**
     * Sends the message to the topic's group through MiMsgManager and stores it locally with the
     * returned packet id.
     */
    private void sendMsg(CircleMessage message){
        message.isAuthen = ContextUtil.getSignedInUser().isAuthen;
        long now = new Date().getTime();
        if(mAdapter.getMessageList()!=null&&mAdapter.getMessageList().size()>0) {
            // A time label is added only when the newest shown message is more than 3 minutes
            // (180,000 ms) old. For example, a previous message 2 minutes old leaves the label
            // unset, and an empty list sets no label here.
            if(mAdapter.getMessageList().get(0).getTimestamp()<now-3*60*1000){
                message.setTimeString(new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date()));
            }
        }
        Gson gson=new Gson();
        // The message is serialized here, so the from-account, packet id and topic id set below
        // reach only the stored copy, not the bytes sent. isAuthen and any time label set above
        // are included.
        String json = gson.toJson(message);
        List<CircleMessage> messageLists = new ArrayList<>();
        message.setFromAccount(ContextUtil.getSignedInUser().id+"");
        // The JSON is sent as bytes in the platform default charset, and the returned id becomes
        // the packet id.
        String id = MiMsgManager.getInstance().sendGroupMsg(topicId, json.getBytes());//发送群云消息
        // Voice messages switch back to the local file for playback after the server id has gone
        // out in the payload.
        if(message.getType()==IMessage.MessageType.SEND_VOICE.ordinal()){
            message.setMediaFilePath(message.getOriFilePath());
        }
        message.setPacketId(id);
        message.setTopicId(topicId);
        messageLists.add(message);
        // Stored with false as the second argument, whereas messages fetched by getRemoteMsg are
        // stored with true.
        new CircleMsgLocal().updateUserMessage(messageLists,false);
    }

    /**
     * Stores an unsent message with the same sender, authentication and topic fields as sendMsg,
     * but with no network send and no packet id.
     */
    private void saveMsg(CircleMessage message){
        message.isAuthen = ContextUtil.getSignedInUser().isAuthen;
        List<CircleMessage> messageLists = new ArrayList<>();
        message.setFromAccount(ContextUtil.getSignedInUser().id+"");
        messageLists.add(message);
        message.setTopicId(topicId);
        new CircleMsgLocal().updateUserMessage(messageLists,false);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // EasyPermissions handles the request result.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults);

    }
    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {

    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // (Optional) Check whether the user denied any permissions and checked "NEVER ASK AGAIN."
        // This will display a dialog directing them to enable the permission in app settings.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            // Shown only when some permission was denied permanently; it sends the user to the app
            // settings.
            new AppSettingsDialog.Builder(this).build().show();
        }
    }
    /**
     * Reads the topic's stored messages relative to msgid from CircleMsgLocal. It returns null
     * when nobody is signed in, and both callers check for null.
     */
    private List<CircleMessage> getMessages(long msgid){
        List<CircleMessage> messageLists=null;
        if(ContextUtil.getSignedInUser()!=null){
            messageLists= new CircleMsgLocal().getCircleMessage(topicId,msgid);
        }
        return messageLists;
    }
    private void initMsg() {

    }
    /**
     * Builds the adapter with an image loader that sizes bubbles in density pixels, plus handlers
     * for media clicks, voice long-clicks, avatars and retries. It then fills the adapter with the
     * initially loaded messages and attaches it to the view.
     */
    private void initMsgAdapter() {
        // Converts the limits to pixels: at density 2.0, MIN_HEIGHT is 120 px and both MAX_WIDTH
        // and MAX_HEIGHT are 400 px.
        final float density = getResources().getDisplayMetrics().density;
        final float MIN_HEIGHT = 60 * density;
        final float MAX_WIDTH = 200 * density;
        final float MAX_HEIGHT = 200 * density;

        ImageLoader imageLoader = new ImageLoader() {
            @Override
            public void loadAvatarImage(ImageView avatarImageView, String string) {
                // You can use other image load libraries.
                if (string.contains("R.drawable")) {
                    // Avatar strings of the form R.drawable.name are resolved by name to a
                    // drawable in this package; getIdentifier returns 0 when no drawable matches.
                    Integer resId = getResources().getIdentifier(string.replace("R.drawable.", ""),
                            "drawable", getContext().getPackageName());
                    avatarImageView.setImageResource(resId);
                } else {
                    // Remote avatars are loaded only while isLife() returns true, with the default
                    // head icon as placeholder.
                    if(isLife()) {
                        Glide.with(getContext())
                                .load(string)
                                .apply(new RequestOptions()
                                        .placeholder(R.drawable.aurora_headicon_default))
                                .into(avatarImageView);
                    }
                }
            }

            @Override
            public void loadImage(final ImageView imageView, String string) {
                // You can use other image load libraries.
                if(!isLife()){
                    return;
                }
                // Loaded with ContextUtil's instance as a bitmap, so the bubble size can be
                // computed from the decoded pixel size.
                Glide.with(ContextUtil.getInstance())
                        .asBitmap()
                        .load(string)
                        .apply(new RequestOptions()
                                .fitCenter()
                                .placeholder(R.drawable.aurora_picture_not_found)
                        )
                        .into(new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(
                                    Bitmap resource,
                                    Transition<? super Bitmap> transition) {
                                int imageWidth = resource.getWidth();
                                int imageHeight = resource.getHeight();

                                float width, height;
                                // 裁剪
                                if (imageWidth > imageHeight) {
                                    width = imageWidth;
                                    if (width > MAX_WIDTH) {
                                        float temp = MAX_WIDTH / width * imageHeight;
                                        height = temp > MIN_HEIGHT ? temp : MIN_HEIGHT;
                                        width = MAX_WIDTH;
                                    } else if (width < MIN_HEIGHT) {
                                        float temp = MIN_HEIGHT / width * imageHeight;
                                        height = temp < MAX_HEIGHT ? temp : MAX_HEIGHT;
                                        width = MIN_HEIGHT;
                                    } else {
                                        // Within range, the long side stays and the aspect ratio
                                        // is capped at 3. For example, 390×100 has ratio 3.9,
                                        // capped to 3, which gives height 130 at width 390, while
                                        // 300×150 stays 300×150.
                                        float i = (float) imageWidth / imageHeight;
                                        if (i > 3) {
                                            i = 3;
                                        }
                                        height = imageWidth / i;
                                    }
                                } else {
                                    height = imageHeight;
                                    if (height > MAX_HEIGHT) {
                                        float temp = MAX_HEIGHT / height * imageWidth;
                                        width = temp > MIN_HEIGHT ? temp : MIN_HEIGHT;
                                        height = MAX_HEIGHT;
                                    } else if (height < MIN_HEIGHT) {
                                        // For example, at density 2 a 50×50 image lands here:
                                        // width becomes 120 / 50 × 50 = 120 and height becomes
                                        // 120.
                                        float temp = MIN_HEIGHT / height * imageWidth;
                                        width = temp < MAX_WIDTH ? temp : MAX_WIDTH;
                                        height = MIN_HEIGHT;
                                    } else {
                                        float i = (float) imageHeight / imageWidth;
                                        if (i > 3) {
                                            i = 3;
                                        }
                                        width = imageHeight / i;
                                    }
                                }
                                // The view is resized to the computed size and the bitmap is
                                // scaled by the same factors, so the bubble shows the whole image
                                // at that size.
                                ViewGroup.LayoutParams params = imageView.getLayoutParams();
                                params.width = (int) width;
                                params.height = (int) height;
                                imageView.setLayoutParams(params);

                                Matrix matrix = new Matrix();
                                float scaleW = width / imageWidth;
                                float scaleH = height / imageHeight;
                                matrix.postScale(scaleW, scaleH);
                                imageView.setImageBitmap(
                                        Bitmap.createBitmap(resource, 0, 0,
                                                imageWidth, imageHeight, matrix, true));
                            }
                        });
            }

            @Override
            public void loadVideo(ImageView imageCover, String uri) {
                // Glide's frame option takes microseconds, so the cover is the frame at 5 seconds,
                // limited to 200×400.
                Glide.with(getContext())
                        .asBitmap()
                        .load(uri)
                        .apply(new RequestOptions()
                                .frame(5000000)
                                .override(200, 400))

                        .into(imageCover);
            }
        };
        MsgListAdapter.HoldersConfig holdersConfig = new MsgListAdapter.HoldersConfig();
        mAdapter = new MsgListAdapter<>("0", holdersConfig, imageLoader);
        mAdapter.setOnMsgClickListener(new MsgListAdapter.OnMsgClickListener<CircleMessage>() {
            @Override
            public void onMessageClick(CircleMessage message) {
                // Videos play full screen from the original path when it is set, and otherwise
                // from the media path. Nothing happens when the media path is empty.
                if (message.getType() == IMessage.MessageType.RECEIVE_VIDEO.ordinal() ||
                        message.getType() == IMessage.MessageType.SEND_VIDEO.ordinal()) {

                if(!TextUtils.isEmpty(message.getMediaFilePath())){

                    JZVideoPlayerStandard.startFullscreen(getContext(), JZVideoPlayerStandard.class, TextUtils.isEmpty(message.getOriFilePath()) ? message.getMediaFilePath() : message.getOriFilePath(), "");

                }
                }
                // Images open in PhotoViewActivity only when both the thumbnail path and the
                // original path are non-empty. Each is split on ';' and the first entry is
                // selected.
                if (message.getType() == IMessage.MessageType.RECEIVE_IMAGE.ordinal() ||
                        message.getType() == IMessage.MessageType.SEND_IMAGE.ordinal()) {
                    openPhotoView(message.getMediaFilePath(),message.getOriFilePath());
                }
            }
        });
        mAdapter.setMsgLongClickListener(new MsgListAdapter.OnMsgLongClickListener<CircleMessage>() {
            @Override
            public void onMessageLongClick(View view, CircleMessage message) {
                // Only received voice messages offer this choice: the left button picks speaker
                // mode 0 and the right one earpiece mode 2.
                if (message.getType() == IMessage.MessageType.RECEIVE_VOICE.ordinal()) {
                    showChooseDialog("选择话筒模式", "外放", "话筒", new MessageDialog.onMessageDialogButtonClick() {
                        @Override
                        public void onClick(int index) {
                            if (index == MessageDialog.left) {
                                mAdapter.setAudioPlayByEarPhone(0);
                            } else {
                                mAdapter.setAudioPlayByEarPhone(2);
                            }
                        }
                    });
                }
            }
        });
        mAdapter.setOnAvatarClickListener(new MsgListAdapter.OnAvatarClickListener<CircleMessage>() {
            @Override
            public void onAvatarClick(CircleMessage message) {
                // The sender must be a DefaultUser; its id is passed as a string extra to the
                // profile screen.
                DefaultUser userInfo = (DefaultUser) message.getFromUser();
                Intent intent = new Intent(getContext(), OthersUserActivity.class);
                intent.putExtra("userid", userInfo.getId() + "");
                startActivity(intent);
            }
        });
        mAdapter.setMsgStatusViewClickListener(new MsgListAdapter.OnMsgStatusViewClickListener<CircleMessage>() {
            @Override
            public void onStatusViewClick(final CircleMessage message) {
                // Retrying a received voice message downloads it again from its media path and
                // saves the result with status SUCCEED or FAILED.
                if (message.getType() == IMessage.MessageType.RECEIVE_VOICE.ordinal()) {
                    // The status is shown as RECEIVE_GOING before the download starts, so the
                    // bubble reflects the retry at once.
                    message.setMessageStatus(IMessage.MessageStatus.RECEIVE_GOING);
                    mAdapter.updateMessage(message);
                    HttpClientUtils.getInstance().downloadFile2(message.getMediaFilePath(), ContextUtil.getVoicePath(), new MyObserver() {
                        @Override
                        public boolean onPost(JsonResult result) {
                            if(result.suc){
                                message.setMessageStatus(IMessage.MessageStatus.RECEIVE_SUCCEED);
                                message.setMediaFilePath(String.valueOf(result.result));
                            }else{
                                shortErrMsg("下载失败");
                                message.setMessageStatus(IMessage.MessageStatus.RECEIVE_FAILED);
                            }
                            new CircleMsgLocal().updateUserMessage(message,true);

                            return false;
                        }
                    });
                }
                else if(message.getType() == IMessage.MessageType.SEND_VOICE.ordinal()
                        ||message.getType() == IMessage.MessageType.SEND_IMAGE.ordinal()
                        ||message.getType() == IMessage.MessageType.SEND_VIDEO.ordinal()
                        ||message.getType() == IMessage.MessageType.SEND_TEXT.ordinal()) {
                    // A media message that still points at its local file, whose upload failed,
                    // is uploaded again; any other retry calls sendMsg with the path it holds.
                    message.setMessageStatus(IMessage.MessageStatus.SEND_GOING);
                    // String.valueOf turns a null path into "null", which is not a file, so such a
                    // message is passed straight to sendMsg.
                    File local = new File(String.valueOf(message.getMediaFilePath()));
                    if (message.getType() == IMessage.MessageType.SEND_TEXT.ordinal() || !local.isFile()) {
                        sendMsg(message);
                    } else if (message.getType() == IMessage.MessageType.SEND_VOICE.ordinal()) {
                        uploadVoice(local, message);
                    } else if (message.getType() == IMessage.MessageType.SEND_VIDEO.ordinal()) {
                        uploadVideo(new VideoItem(local.getPath(), "", "", "", message.getDuration()), message, FileItem.Type.Video.ordinal());
                    } else {
                        uploadFile(new FileItem(local.getPath(), "", "", ""), message, FileItem.Type.Image.ordinal());
                    }
                }

            }
        });

        // mData is null when nobody was signed in at load time. Otherwise the stored messages are
        // appended chronologically.
        if (mData != null) {
            mAdapter.addToEndChronologically(mData);
        }

        mChatView.setAdapter(mAdapter);
        // Position 0 holds the newest message, so the view starts at the latest message.
        mAdapter.getLayoutManager().scrollToPosition(0);
        scrollToBottom();

    }

    private void openPhotoView(String miniImgs,String imgs){
        if(!TextUtils.isEmpty(miniImgs)&&!TextUtils.isEmpty(imgs)){
            Intent intent = new Intent(getContext(), PhotoViewActivity.class);
            intent.putExtra("miniimgs",miniImgs.split(";"));
            intent.putExtra("imgs",imgs.split(";"));
            intent.putExtra("selected",0);
            startActivity(intent);
        }
    }

    /**
     * Position 0 holds the newest message because new ones are added with addToStart. The scroll
     * is posted 200 ms later on a Handler of the calling thread.
     */
    private void scrollToBottom() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mChatView.getMessageListView().smoothScrollToPosition(0);
            }
        }, 200);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // On press, closes the input menu if it is open and hides the soft keyboard of the focused
        // view, resetting the window to adjust-resize. On release, it performs a click. Returning
        // false lets the touch continue to the list.
        int action = event.getAction();
        switch (action){
            case MotionEvent.ACTION_DOWN:
                ChatInputView chatInputView = mChatView.getChatInputView();
                if(chatInputView.getMenuState() == View.VISIBLE){
                    chatInputView.dismissMenuLayout();
                }
                // 点击空白处，收起软键盘
                try {
                    View view = getActivity().getCurrentFocus();
                    if (mImm != null && view != null) {
                        mImm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                        mWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                        v.clearFocus();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case MotionEvent.ACTION_UP:
                v.performClick();
                break;
            default:
                break;
        }
        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);

    }
    /**
     * Glide request manager bound to this fragment's lifecycle, created in onCreateView.
     */
    RequestManager glide;
    /**
     * Parallel to mMsgIdList: each image sent from the file list or the camera adds its path here
     * and its message id there at the same index.
     */
    private ArrayList<String> mPathList = new ArrayList<>();
    private ArrayList<String> mMsgIdList = new ArrayList<>();


    /**
     * Passes the HEADSET_PLUG broadcast's state extra to the adapter's audio routing. Android
     * reports 0 for unplugged and 1 for plugged, and the broadcast is ignored when the extra is
     * missing.
     */
    private class HeadsetDetectReceiver extends BroadcastReceiver {
        public HeadsetDetectReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("android.intent.action.HEADSET_PLUG")) {
                if (intent.hasExtra("state")) {
                    int state = intent.getIntExtra("state", 0);
                    mAdapter.setAudioPlayByEarPhone(state);
                }
            }
        }
    }
}
