/*
 * Sends one message to each chosen recipient and records the send in the GroupSendBean history.
 * Recipients live in the embedded UserSelectFragment's mMembers, and text, picked images and
 * held-to-record voice clips all check that list first. Text is recorded at once, while images and
 * voice are recorded on the first successful delivery, using the uploaded file's uuid and url.
 * Writing the history always ends the activity.
 */
package com.drarovia.xinxue.group;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.blankj.utilcode.util.FileUtils;
import com.drarovia.phone.tuicore.util.ImageUtil;
import com.drarovia.phone.tuicore.util.ToastUtil;
import com.drarovia.phone.tuikit.tuichat.bean.message.ImageMessageBean;
import com.drarovia.phone.tuikit.tuichat.bean.message.SoundMessageBean;
import com.drarovia.phone.tuikit.tuichat.bean.message.TextMessageBean;
import com.drarovia.phone.tuikit.tuicontact.bean.GroupMemberInfo;
import com.drarovia.xinxue.R;
import com.drarovia.xinxue.bean.GroupSendBean;
import com.drarovia.xinxue.utils.Utils;
import com.galdalor.chatroom.utls.GlideImageLoader;
import com.galdalor.common.RoutePath;
import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.ui.ImageGridActivity;
import com.tencent.imsdk.v2.V2TIMImageElem;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.imsdk.v2.V2TIMSendCallback;
import com.tencent.imsdk.v2.V2TIMValueCallback;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * 群发：选择收件人，发送文字、图片或语音给每个人
 */
@Route(path = RoutePath.selectSending)
public class SelectSendUserActivity extends AppCompatActivity {
    /**
     * Matched against the picker result in onActivityResult.
     */
    private static final int REQUEST_CODE_PICK_PHOTO = 101;
    private UserSelectFragment mFragment;
    private TextView mTvCount;
    /**
     * Non-null only while a recording runs; the touch handler checks it to know whether a
     * recording started.
     */
    private MediaRecorder mRecorder;
    /**
     * Output of the latest recording, which is sent or deleted when the finger lifts.
     */
    private File mRecordFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_send_user);
        mTvCount = findViewById(R.id.tv_select_count);
        EditText etText = findViewById(R.id.et_send_text);
        mFragment = new UserSelectFragment();
        Bundle args = new Bundle();
        // Forwards the caller's Members extra to the fragment, or null when there is none.
        args.putSerializable("Members", getIntent().getSerializableExtra("Members"));
        mFragment.setArguments(args);
        // commitNow runs the transaction synchronously, so the fragment is attached before
        // onCreate returns.
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_select_user, mFragment).commitNow();
        findViewById(R.id.bt_send).setOnClickListener(v -> send(etText.getText().toString().trim()));
        // The picker screens draw images through this loader.
        ImagePicker.getInstance().setImageLoader(new GlideImageLoader());
        findViewById(R.id.bt_send_image).setOnClickListener(v -> {
            if (hasMembers()) startActivityForResult(new Intent(this, ImageGridActivity.class), REQUEST_CODE_PICK_PHOTO);
        });
        //按住录音，松开发送
        findViewById(R.id.bt_record).setOnTouchListener((v, event) -> {
            // Returning true below consumes the DOWN event, which lets this view receive the
            // matching UP or CANCEL.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                startRecord();
            } else if ((event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) && mRecorder != null) {
                //松开才发送，按住的手指被移走时不发
                if (stopRecord() && event.getAction() == MotionEvent.ACTION_UP) {
                    // The length comes from the gesture times and is truncated: a 2.7 s hold sends
                    // 2, and under 1 s sends 0.
                    sendFile(3, mRecordFile.getAbsolutePath(), 0, 0, (int) ((event.getEventTime() - event.getDownTime()) / 1000));
                } else {
                    // Cancelled gestures and failed stops discard the file.
                    mRecordFile.delete();
                }
            }
            return true;
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        //收件人在 fragment 创建界面时取得
        setSelectCount();
    }

    public void setSelectCount() {
        // Shows the current size of the fragment's member list.
        mTvCount.setText("已选择" + mFragment.mMembers.size() + "人");
    }

    private boolean hasMembers() {
        if (mFragment.mMembers.isEmpty()) {
            ToastUtil.toastShortMessage("请选择收件人");
            return false;
        }
        return true;
    }

    private void send(String text) {
        if (!hasMembers()) {
            return;
        }
        if (TextUtils.isEmpty(text)) {
            ToastUtil.toastShortMessage("请输入群发内容");
            return;
        }
        // Copied so the history keeps the recipients as they were for this send, even if the
        // fragment's list changes later.
        ArrayList<GroupMemberInfo> members = new ArrayList<>(mFragment.mMembers);
        for (GroupMemberInfo member : members) {
            V2TIMManager.getInstance().sendC2CTextMessage(text, member.getAccount(), new V2TIMValueCallback<V2TIMMessage>() {
                @Override
                public void onSuccess(V2TIMMessage message) {
                }

                @Override
                public void onError(int code, String desc) {
                    // A failure only shows a toast; the history below is saved anyway, since
                    // nothing waits for these callbacks, and the toast uses the app context so it
                    // still shows after finish.
                    ToastUtil.toastShortMessage("发送给" + member.getNickName() + "失败: " + desc);
                }
            });
        }
        GroupSendBean.SendHis his = new GroupSendBean.SendHis();
        his.type = 1;
        his.mMembers = members;
        // Seconds since the epoch.
        his.textMessage = new TextMessageBean(text, System.currentTimeMillis() / 1000);
        saveHis(his);
    }

    private void saveHis(GroupSendBean.SendHis his) {
        GroupSendBean history = GroupSendBean.load();
        // Prepends, so a history of [h1, h2] becomes [new, h1, h2].
        history.hisList.add(0, his);
        history.save();
        // Closes the send screen after every saved record.
        finish();
    }

    private void startRecord() {
        if (!hasMembers()) {
            return;
        }
        // Without permission it only requests it and returns; the user must press again after
        // granting, since the callback does nothing.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            Utils.handlePermission(this, "为了发送语音消息，需要申请录音权限。", granted -> {
            }, Manifest.permission.RECORD_AUDIO);
            return;
        }
        // A millisecond timestamp gives each press its own file under files/record.
        mRecordFile = new File(getFilesDir(), "record/" + System.currentTimeMillis() + ".m4a");
        mRecordFile.getParentFile().mkdirs();
        mRecorder = new MediaRecorder();
        mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        mRecorder.setOutputFile(mRecordFile.getAbsolutePath());
        try {
            mRecorder.prepare();
            mRecorder.start();
        } catch (IOException e) {
            ToastUtil.toastShortMessage("录音失败: " + e.getMessage());
            // Released and nulled so the lift handler skips stopping and sending.
            mRecorder.release();
            mRecorder = null;
        }
    }

    /**
     * 停止并释放录音；按得太短什么也没录到时 stop 会抛出异常
     */
    private boolean stopRecord() {
        try {
            mRecorder.stop();
            return true;
        } catch (RuntimeException e) {
            ToastUtil.toastShortMessage("录音失败: " + e.getMessage());
            return false;
        } finally {
            // Runs on both outcomes, leaving mRecorder null for the next press.
            mRecorder.release();
            mRecorder = null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result codes 1001 to 1007 with data present are handled.
        if (requestCode == REQUEST_CODE_PICK_PHOTO && resultCode >= 1001 && resultCode <= 1007 && data != null) {
            // Only the first picked image is sent.
            String path = ((ArrayList<ImageItem>) data.getSerializableExtra(ImagePicker.EXTRA_RESULT_ITEMS)).get(0).path;
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Decodes just the header, filling outWidth and outHeight without loading pixels; both
            // are -1 if the file cannot be decoded.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            // Type 2 marks an image; duration 0 because it does not apply.
            sendFile(2, path, options.outWidth, options.outHeight, 0);
        }
    }

    /**
     * 图片（type 2）或语音（type 3）逐个发给收件人，第一条发送成功后记入群发记录
     */
    private void sendFile(int type, String path, int width, int height, int duration) {
        ArrayList<GroupMemberInfo> members = new ArrayList<>(mFragment.mMembers);
        // One timestamp in seconds, shared by every recipient's send.
        long time = System.currentTimeMillis() / 1000;
        // A one-slot array, because the anonymous callbacks can only capture effectively final
        // locals but must flip this flag.
        boolean[] saved = {false};
        for (GroupMemberInfo member : members) {
            // A fresh message is built for each recipient from the same file.
            V2TIMMessage message = type == 2 ? V2TIMManager.getMessageManager().createImageMessage(path)
                    : V2TIMManager.getMessageManager().createSoundMessage(path, duration);
            V2TIMManager.getMessageManager().sendMessage(message, member.getAccount(), null, V2TIMMessage.V2TIM_PRIORITY_NORMAL, false, null, new V2TIMSendCallback<V2TIMMessage>() {
                @Override
                public void onProgress(int progress) {
                }

                @Override
                public void onSuccess(V2TIMMessage sent) {
                    // Only the first success writes history and later ones return here; if every
                    // send fails, nothing is saved and the screen stays open.
                    if (saved[0]) {
                        return;
                    }
                    saved[0] = true;
                    GroupSendBean.SendHis his = new GroupSendBean.SendHis();
                    his.type = type;
                    his.mMembers = members;
                    if (type == 2) {
                        //原图留在本地，缩略图用发送后的地址下载
                        V2TIMImageElem.V2TIMImage image = sent.getImageElem().getImageList().get(0);
                        // Copies the picked file to the type-0 path for this uuid, which is where
                        // TUIChatUtils.getOriginImagePath looks for a local original.
                        String original = ImageUtil.generateImagePath(image.getUUID(), 0);
                        FileUtils.copy(path, original);
                        // The type 0 and type 1 entries share the uuid and url of the first image
                        // in the sent element.
                        his.imageMessage = new ImageMessageBean(time, width, height, Arrays.asList(new ImageMessageBean.ImageBean(0, image.getUUID(), image.getUrl()),
                                new ImageMessageBean.ImageBean(1, image.getUUID(), image.getUrl())));
                        his.imageMessage.setDataPath(original);
                    } else {
                        // self is true, and the local recording path is kept as dataPath.
                        his.soundMessage = new SoundMessageBean(time, true, duration, path, sent.getSoundElem().getUUID(), sent.getSoundElem().getUrl());
                    }
                    // Finishes the activity; callbacks for the remaining recipients still run and
                    // may show toasts.
                    saveHis(his);
                }

                @Override
                public void onError(int code, String desc) {
                    ToastUtil.toastShortMessage("发送给" + member.getNickName() + "失败: " + desc);
                }
            });
        }
    }
}
