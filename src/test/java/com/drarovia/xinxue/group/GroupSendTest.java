/*
 * Robolectric tests of group sending. MoreSendActivity lists the history saved under the
 * preference key group_send_his, and SelectSendUserActivity, opened from it, picks recipients from
 * five friends and sends text, a picture or a voice recording. Screens are built from the intents
 * that earlier screens started and are driven by clicks and touch events. Results are checked in
 * the views, in the history reread with GroupSendBean.load(), and in each account's inbox read
 * through AppTest.inbox.
 */
package com.drarovia.xinxue.group;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaRecorder;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.SPUtils;
import com.drarovia.phone.tuicore.util.ImageUtil;
import com.drarovia.phone.tuikit.tuichat.component.AudioPlayer;
import com.drarovia.phone.tuikit.tuicontact.bean.GroupMemberInfo;
import com.drarovia.xinxue.AppTest;
import com.drarovia.xinxue.R;
import com.drarovia.xinxue.bean.GroupSendBean;
import com.lzy.imagepicker.ui.ImageGridActivity;
import com.previewlibrary.GPreviewActivity;
import com.sun.net.httpserver.HttpServer;
import com.tencent.imsdk.v2.V2TIMMessage;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class GroupSendTest extends AppTest {

    /**
     * Idling the main looper after the scroll lets the list lay out and bind that row before its
     * holder is looked up.
     */
    private static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** The sending screen as the history's 新建群发 opens it, with the first two friends chosen. */
    private static SelectSendUserActivity newSend(MoreSendActivity history, boolean choose) {
        // The new-send button starts the sending screen; its intent is taken from the history
        // screen's shadow and built into a real activity.
        history.findViewById(R.id.bt_new_send).performClick();
        SelectSendUserActivity sending = Robolectric.buildActivity(SelectSendUserActivity.class,
                shadowOf(history).getNextStartedActivity()).setup().get();
        RecyclerView friends = sending.findViewById(R.id.select_member_list);
        // Friends load asynchronously, so rows can be clicked only once all five are in the
        // adapter; with choose false, nobody is selected.
        waitFor(() -> friends.getAdapter().getItemCount() == 5);
        if (choose) {
            row(friends, 0).performClick();
            row(friends, 1).performClick();
        }
        return sending;
    }

    @Test
    public void historyRowAndSendAgain() {
        // messageTime is in seconds, so the expected HH:mm text is formatted from now × 1000 ms in
        // the default time zone.
        long now = System.currentTimeMillis() / 1000;
        // One text entry (type 1) to two members: s1001 has a nick name and s1002 has none, so the
        // names line shows the account instead, giving 张小明、s1002.
        SPUtils.getInstance().put("group_send_his", "{\"hisList\":[{\"type\":1,\"mMembers\":[{\"account\":\"s1001\",\"nickName\":\"张小明\"},"
                + "{\"account\":\"s1002\"}],\"textMessage\":{\"text\":\"明天交作业\",\"messageTime\":" + now + "}}]}");
        MoreSendActivity activity = Robolectric.buildActivity(MoreSendActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.rv_send_list);
        View textRow = row(list, 0);
        assertEquals(new SimpleDateFormat("HH:mm").format(new Date(now * 1000)), text(textRow, R.id.tv_send_time));
        assertEquals("2位收件人", text(textRow, R.id.tv_semd_count));
        assertEquals("张小明、s1002", text(textRow, R.id.tv_send_names));
        assertEquals("明天交作业", text(textRow, R.id.tv_send_text));

        // Send again starts the sending screen through the application and carries that entry's
        // two members.
        textRow.findViewById(R.id.tv_send_again).performClick();
        Intent again = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        SelectSendUserActivity sending = Robolectric.buildActivity(SelectSendUserActivity.class, again).setup().get();
        // The count is read before the friends load, so 已选择2人 must come from the intent; after
        // loading, rows 0 and 1 are checked and row 2 is not.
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
        EditText search = activity.findViewById(R.id.edt_search);
        search.setText("王");
        // Filtering happens on the text change itself, so the count is asserted without idling.
        assertEquals(1, friends.getAdapter().getItemCount());
        assertEquals("王芳妈妈", ((CheckBox) row(friends, 0)).getText().toString());
        row(friends, 0).performClick();
        assertEquals("已选择1人", count.getText().toString());
        all.performClick(); // 全选 takes every friend, not only those the search shows
        assertEquals("已选择5人", count.getText().toString());
        assertEquals("全选(5)", all.getText().toString());
        // A second click clears every selection, so the button toggles between all and none.
        all.performClick();
        assertEquals("已选择0人", count.getText().toString());
        row(friends, 0).performClick();
        // Clearing the search restores all five rows and hides the clear icon; the choice made
        // while filtered survives, as the count of two after row 3 shows.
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
        // The text send is checked without waiting: the screen must already be finishing right
        // after the click.
        assertTrue(activity.isFinishing());
        GroupSendBean.SendHis his = GroupSendBean.load().hisList.get(0);
        assertEquals("家长会通知", his.textMessage.getText());
        // Each member saved in the newest entry must have this text first in its inbox; get(0)
        // throws on an empty inbox, and the expected list also fixes the order of members.
        List<String> sentTo = new ArrayList<>();
        for (GroupMemberInfo member : his.mMembers) {
            if ("家长会通知".equals(inbox(member.getAccount()).get(0).getTextElem().getText())) sentTo.add(member.getAccount());
        }
        assertEquals("[s1002, s1004]", sentTo.toString());
    }

    @Test
    public void sendPictureThenVoice() throws Exception {
        File picture = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "class.png");
        picture.getParentFile().mkdirs();
        // A 320×160 all-black PNG in the public Pictures folder gives the picker's grid something
        // at position 0.
        ImageIO.write(new BufferedImage(320, 160, BufferedImage.TYPE_INT_RGB), "png", picture);
        ActivityController<MoreSendActivity> history = Robolectric.buildActivity(MoreSendActivity.class).setup();
        RecyclerView list = history.get().findViewById(R.id.rv_send_list);
        SelectSendUserActivity sending = newSend(history.get(), false);
        sending.findViewById(R.id.bt_send_image).performClick();
        waitForToast("请选择收件人");
        // With nobody chosen, the picture button shows only the toast and starts no picker.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        sending = newSend(history.get(), true);
        ShadowActivity shadow = shadowOf(sending);
        sending.findViewById(R.id.bt_send_image).performClick();
        // The picker's intent is built into its real grid activity; clicking item 0 sets a result,
        // which is handed back to the sending screen as if the picker had returned.
        Intent pick = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ImageGridActivity grid = Robolectric.buildActivity(ImageGridActivity.class, pick).setup().get();
        find(grid.getWindow().getDecorView(), GridView.class).performItemClick(null, 0, 0);
        shadow.receiveResult(pick, shadowOf(grid).getResultCode(), shadowOf(grid).getResultIntent());
        waitFor(sending::isFinishing);
        for (String user : new String[]{"s1001", "s1002"}) {
            assertEquals(1, inbox(user).get(0).getImageElem().getImageList().size());
        }

        // Pausing and resuming makes the history screen show entries saved since it opened, and
        // the new entry becomes row 0.
        history.pause().resume();
        View imageRow = row(list, 0);
        assertEquals("2位收件人", text(imageRow, R.id.tv_semd_count));
        ImageView image = imageRow.findViewById(R.id.content_image_iv);
        // 270 is the layout height the row must give this 320×160 picture.
        assertEquals(270, image.getLayoutParams().height);
        waitFor(() -> image.getDrawable() != null);
        // The data path saved in the history must point at a file holding exactly the picture's
        // bytes.
        String kept = GroupSendBean.load().hisList.get(0).imageMessage.getDataPath();
        assertArrayEquals(Files.readAllBytes(picture.toPath()), Files.readAllBytes(new File(kept).toPath()));
        image.performClick();
        // The click starts the preview from the history screen, and the preview's first ImageView
        // must end up with a drawable.
        GPreviewActivity preview = Robolectric.buildActivity(GPreviewActivity.class, shadowOf(history.get()).getNextStartedActivity()).setup().get();
        waitFor(() -> find(preview.getWindow().getDecorView(), ImageView.class).getDrawable() != null);

        // Clears old toasts so the next waitForToast cannot be satisfied by the earlier 请选择收件人.
        ShadowToast.reset();
        sending = newSend(history.get(), false);
        View record = sending.findViewById(R.id.bt_record);
        record.dispatchTouchEvent(MotionEvent.obtain(1000, 1000, MotionEvent.ACTION_DOWN, 0, 0, 0));
        waitForToast("请选择收件人");
        sending = newSend(history.get(), true);
        // RECORD_AUDIO is granted only now, after the check for an empty selection.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        record = sending.findViewById(R.id.bt_record);
        record.dispatchTouchEvent(MotionEvent.obtain(1000, 1000, MotionEvent.ACTION_DOWN, 0, 0, 0));
        // The recording file is read from the private field mRecordFile and filled by hand with
        // 320 bytes.
        File cancelled = ReflectionHelpers.getField(sending, "mRecordFile");
        Files.write(cancelled.toPath(), new byte[320]);
        record.dispatchTouchEvent(MotionEvent.obtain(1000, 2000, MotionEvent.ACTION_CANCEL, 0, 0, 0));
        // The cancel discards the recording: the recorder field is cleared, the file is deleted
        // and the screen stays open, while s1001 keeps only the picture and the history keeps one
        // entry.
        assertNull(ReflectionHelpers.getField(sending, "mRecorder"));
        assertTrue(!cancelled.exists() && !sending.isFinishing());
        assertEquals(1, inbox("s1001").size());
        assertEquals(1, GroupSendBean.load().hisList.size());
        record.dispatchTouchEvent(MotionEvent.obtain(3000, 3000, MotionEvent.ACTION_DOWN, 0, 0, 0));
        File recording = ReflectionHelpers.getField(sending, "mRecordFile");
        // The second press lasts 3200 ms (6200 − 3000); the file gets 3200 bytes of i × 7, which
        // wraps when cast to byte.
        byte[] microphone = new byte[3200];
        for (int i = 0; i < microphone.length; i++) microphone[i] = (byte) (i * 7);
        Files.write(recording.toPath(), microphone);
        record.dispatchTouchEvent(MotionEvent.obtain(3000, 6200, MotionEvent.ACTION_UP, 0, 0, 0));
        waitFor(sending::isFinishing);
        for (String user : new String[]{"s1001", "s1002"}) {
            V2TIMMessage voice = inbox(user).get(1);
            // Each recipient's second message is voice, and its URL points at an HTTP server on
            // this machine.
            assertTrue(voice.getSoundElem().getUrl().startsWith("http://127.0.0.1:"));
        }

        history.pause().resume();
        View soundRow = row(list, 0);
        assertEquals("3''", text(soundRow, R.id.audio_time_tv));
        // Every source is reported as a 3000 ms clip with no preparation delay, so the shadow
        // player can start.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        View play = soundRow.findViewById(R.id.audio_content_ll);
        play.performClick();
        assertTrue(AudioPlayer.getInstance().isPlaying());
        // Playback uses the local recording's path and turns the play icon into an animation; a
        // second click stops it.
        assertEquals(recording.getAbsolutePath(), AudioPlayer.getInstance().getPath());
        assertTrue(((ImageView) soundRow.findViewById(R.id.audio_play_iv)).getDrawable() instanceof AnimationDrawable);
        play.performClick();
        assertTrue(!AudioPlayer.getInstance().isPlaying());
    }

    private static String imageHistory(String url, String uuid) {
        return "{\"hisList\":[{\"type\":2,\"imageMessage\":{\"messageTime\":1,\"imageBeanList\":[{\"type\":1,\"uuid\":\"" + uuid + "\",\"url\":\"" + url + "\"}]}}]}";
    }

    @Test
    public void downloadEndingAfterTheRowShowsAnotherImageLoadsNothingThere() throws Exception {
        // answer holds every request until it is released, and end holds /b until the test ends,
        // so only /a can complete.
        CountDownLatch answer = new CountDownLatch(1), end = new CountDownLatch(1);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            try {
                answer.await();
                if ("/b".equals(ex.getRequestURI().getPath())) end.await();
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
            // Each completed answer is a 16×16 PNG with a matching Content-Length.
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB), "png", png);
            ex.sendResponseHeaders(200, png.size());
            ex.getResponseBody().write(png.toByteArray());
            ex.close();
        });
        server.start();
        String host = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        try {
            SPUtils.getInstance().put("group_send_his", imageHistory(host + "a", "ua"));
            ActivityController<MoreSendActivity> history = Robolectric.buildActivity(MoreSendActivity.class).setup();
            RecyclerView list = history.get().findViewById(R.id.rv_send_list);
            // The row binds image a and starts its download, which the server holds.
            ImageView image = row(list, 0).findViewById(R.id.content_image_iv);
            SPUtils.getInstance().put("group_send_his", imageHistory(host + "b", "ub"));
            history.pause().resume();
            // After the history changes to b and is reread, assertSame shows that the same
            // ImageView was rebound to b.
            assertSame(image, row(list, 0).findViewById(R.id.content_image_iv));
            answer.countDown();
            // Releasing answer lets /a finish, and its file appearing at the path ImageUtil builds
            // from uuid ua and type 1 marks that download as done.
            waitFor(new File(ImageUtil.generateImagePath("ua", 1))::exists);
            settle();
            settle();
            // Two settles give late callbacks time to run; the view, now bound to b with b's
            // download still held, must stay empty, so a's finished image must not land there.
            assertNull(image.getDrawable());
        } finally {
            // end is released first so the handler blocked on /b returns, and stop(0) does not
            // wait for open exchanges.
            end.countDown();
            server.stop(0);
        }
    }

    /** A device's recorder, whose stop() throws when nothing was recorded yet. */
    @Implements(MediaRecorder.class)
    public static class NothingRecorded extends ShadowMediaRecorder {
        @Implementation
        protected void stop() {
            // The sending screen must put this message after 录音失败: in its toast.
            throw new RuntimeException("stop failed.");
        }
    }

    @Test
    @Config(shadows = NothingRecorded.class)
    public void tooShortPressSendsNothing() throws Exception {
        SelectSendUserActivity sending = newSend(Robolectric.buildActivity(MoreSendActivity.class).setup().get(), true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        View record = sending.findViewById(R.id.bt_record);
        record.dispatchTouchEvent(MotionEvent.obtain(1000, 1000, MotionEvent.ACTION_DOWN, 0, 0, 0));
        File recording = ReflectionHelpers.getField(sending, "mRecordFile");
        Files.write(recording.toPath(), new byte[32]);
        // A 100 ms press (1000 to 1100) with 32 bytes written; the release makes the screen stop
        // the recorder, which throws.
        record.dispatchTouchEvent(MotionEvent.obtain(1000, 1100, MotionEvent.ACTION_UP, 0, 0, 0));
        assertEquals("录音失败: stop failed.", ShadowToast.getTextOfLatestToast());
        // After the failure the file is gone, the screen stays open, and neither s1001's inbox nor
        // the history gets anything.
        assertTrue(!recording.exists() && !sending.isFinishing());
        assertTrue(inbox("s1001").isEmpty() && GroupSendBean.load().hisList.isEmpty());
    }
}
