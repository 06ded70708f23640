package com.drarovia.xinxue.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.SPUtils;
import com.drarovia.phone.tuicore.TUIConfig;
import com.drarovia.phone.tuikit.tuichat.component.AudioPlayer;
import com.drarovia.phone.tuikit.tuicontact.bean.GroupMemberInfo;
import com.drarovia.xinxue.AppTest;
import com.drarovia.xinxue.R;
import com.drarovia.xinxue.bean.GroupSendBean;
import com.previewlibrary.GPreviewActivity;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.imsdk.v2.V2TIMValueCallback;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

public class GroupSendTest extends AppTest {

    private static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void historyRowsResendImageAndSound() throws Exception {
        long now = System.currentTimeMillis() / 1000;
        SPUtils.getInstance().put("group_send_his", ("{\"hisList\":["
                + "{\"type\":1,\"mMembers\":[{\"account\":\"s1001\",\"nickName\":\"张小明\"},{\"account\":\"s1002\"}],\"textMessage\":{\"text\":\"明天交作业\",\"messageTime\":" + now + "}},"
                + "{\"type\":2,\"mMembers\":[{\"account\":\"s1003\",\"nickName\":\"李雷\"}],\"imageMessage\":{\"messageTime\":1500000000,\"imgWidth\":1080,\"imgHeight\":720,"
                + "\"imageBeanList\":[{\"type\":1,\"uuid\":\"img1\",\"url\":\"{host}files/pic1.png\"}]}},"
                + "{\"type\":3,\"mMembers\":[{\"account\":\"s1004\",\"nickName\":\"韩梅梅\"}],\"soundMessage\":{\"messageTime\":" + now + ",\"duration\":0,\"uuid\":\"snd1\",\"url\":\"{host}files/voice1.wav\"}}"
                + "]}").replace("{host}", backend.url()));
        MoreSendActivity activity = Robolectric.buildActivity(MoreSendActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.rv_send_list);
        View textRow = row(list, 0);
        assertEquals(new SimpleDateFormat("HH:mm").format(new Date(now * 1000)), text(textRow, R.id.tv_send_time));
        assertEquals("2位收件人", text(textRow, R.id.tv_semd_count));
        assertEquals("张小明、s1002", text(textRow, R.id.tv_send_names));
        assertEquals("明天交作业", text(textRow, R.id.tv_send_text));

        View imageRow = row(list, 1);
        assertEquals("2017/07/14", text(imageRow, R.id.tv_send_time));
        ImageView image = imageRow.findViewById(R.id.content_image_iv);
        assertEquals(360, image.getLayoutParams().height);
        waitFor(() -> image.getDrawable() != null);
        assertTrue(new File(TUIConfig.getImageDownloadDir() + "img1_1").exists());
        image.performClick();
        assertEquals(GPreviewActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        View soundRow = row(list, 2);
        assertEquals("1''", text(soundRow, R.id.audio_time_tv));
        View play = soundRow.findViewById(R.id.audio_content_ll);
        play.performClick();
        waitForToast("语音下载中，请稍后再点");
        File sound = new File(TUIConfig.getRecordDownloadDir() + "snd1");
        waitFor(() -> sound.length() == 16044);
        settle(); // the download's success comes after the file is written
        play.performClick();
        assertTrue(AudioPlayer.getInstance().isPlaying());
        assertTrue(((ImageView) soundRow.findViewById(R.id.audio_play_iv)).getDrawable() instanceof AnimationDrawable);
        play.performClick();
        assertTrue(!AudioPlayer.getInstance().isPlaying());

        row(list, 0).findViewById(R.id.tv_send_again).performClick();
        Intent again = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        SelectSendUserActivity sending = Robolectric.buildActivity(SelectSendUserActivity.class, again).setup().get();
        assertEquals("已选择2人", text(sending.getWindow().getDecorView(), R.id.tv_select_count));
        RecyclerView friends = sending.findViewById(R.id.select_member_list);
        waitFor(() -> friends.getAdapter().getItemCount() == 5);
        assertTrue(((CheckBox) row(friends, 0)).isChecked());
        assertTrue(((CheckBox) row(friends, 1)).isChecked());
        assertTrue(!((CheckBox) row(friends, 2)).isChecked());
    }

    @Test
    public void chooseSearchAndSend() {
        SelectSendUserActivity activity = Robolectric.buildActivity(SelectSendUserActivity.class).setup().get();
        RecyclerView friends = activity.findViewById(R.id.select_member_list);
        TextView count = activity.findViewById(R.id.tv_select_count);
        TextView all = activity.findViewById(R.id.cancel_button);
        waitFor(() -> friends.getAdapter().getItemCount() == 5);
        ((EditText) activity.findViewById(R.id.et_send_text)).setText("家长会通知");
        activity.findViewById(R.id.bt_send).performClick();
        waitForToast("请选择收件人");
        all.performClick();
        assertEquals("已选择5人", count.getText().toString());
        assertEquals("全选(5)", all.getText().toString());
        all.performClick();
        assertEquals("已选择0人", count.getText().toString());
        EditText search = activity.findViewById(R.id.edt_search);
        search.setText("王");
        assertEquals(1, friends.getAdapter().getItemCount());
        assertEquals("王芳妈妈", ((CheckBox) row(friends, 0)).getText().toString());
        row(friends, 0).performClick();
        assertEquals("已选择1人", count.getText().toString());
        activity.findViewById(R.id.imgv_delete).performClick();
        assertEquals(5, friends.getAdapter().getItemCount());
        assertEquals(View.GONE, activity.findViewById(R.id.imgv_delete).getVisibility());
        row(friends, 3).performClick();
        assertEquals("已选择2人", count.getText().toString());
        ((EditText) activity.findViewById(R.id.et_send_text)).setText(" ");
        activity.findViewById(R.id.bt_send).performClick();
        waitForToast("请输入群发内容");
        ((EditText) activity.findViewById(R.id.et_send_text)).setText("家长会通知");
        activity.findViewById(R.id.bt_send).performClick();
        assertTrue(activity.isFinishing());
        GroupSendBean.SendHis his = GroupSendBean.load().hisList.get(0);
        assertEquals("家长会通知", his.textMessage.getText());
        List<String> sentTo = new ArrayList<>();
        for (GroupMemberInfo member : his.mMembers) {
            V2TIMManager.getInstance().getC2CHistoryMessageList(member.getAccount(), 10, null, new V2TIMValueCallback<List<V2TIMMessage>>() {
                @Override
                public void onSuccess(List<V2TIMMessage> messages) {
                    if ("家长会通知".equals(messages.get(0).getTextElem().getText())) sentTo.add(member.getAccount());
                }

                @Override
                public void onError(int code, String desc) {
                }
            });
        }
        waitFor(() -> sentTo.size() == 2);
        assertEquals("[s1002, s1004]", sentTo.toString());
    }
}
