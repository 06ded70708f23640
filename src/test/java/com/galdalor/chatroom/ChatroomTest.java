/*
 * Covers the live chat room screen, ChatroomActivity, against the test backend and the in-process
 * IM and NetEase clients. Setup grants the media permissions and records into relayed each group
 * text that the registered listener receives. Most tests enter through open, which seeds the saved
 * user and starts the room through RoomUtil as the portal bridge does, keeping the
 * ActivityController in controller for rotation and teardown. teacher injects room events as JSON
 * group texts to grp100 and idles the main looper, so the next assertion sees the event handled.
 * later advances the looper clock to drive timed behaviour.
 */
package com.galdalor.chatroom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.drarovia.phone.tuikit.tuichat.util.RoomUtil;
import com.drarovia.xinxue.AppTest;
import com.drarovia.xinxue.main.LoginActivity;
import com.drarovia.xinxue.main.MainActivity;
import com.galdalor.chatroom.chatroom.ChatroomActivity;
import com.galdalor.chatroom.chatroom.bean.ChatRoomMessage;
import com.galdalor.chatroom.chatroom.view.ChatroomMessageAdapter;
import com.galdalor.common.User;
import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.StatusCode;
import com.previewlibrary.GPreviewActivity;
import com.tencent.imsdk.v2.V2TIMGroupMemberInfo;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.imsdk.v2.V2TIMSimpleMsgListener;
import com.tencent.imsdk.v2.V2TIMValueCallback;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class ChatroomTest extends AppTest {
    /** Every group text on the IM relay. */
    private final List<String> relayed = new ArrayList<>();
    /**
     * Replaced by each open, so configurationChange and destroy always act on the room opened most
     * recently.
     */
    private ActivityController<ChatroomActivity> controller;

    @Before
    public void grantAndListen() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE);
        // Registered on the singleton manager for every test; tests read relayed to check which
        // module messages the app sent to the group, and which texts it held back.
        V2TIMManager.getInstance().addSimpleMsgListener(new V2TIMSimpleMsgListener() {
            @Override
            public void onRecvGroupTextMessage(String msgID, String groupID, V2TIMGroupMemberInfo sender, String text) {
                relayed.add(text);
            }
        });
    }

    private static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Signs in as the seed user and opens the room from a portal link, as the JS bridge does. */
    private ChatroomActivity open(String token, String fansId, String url) {
        savedUser("{\"token\":\"" + token + "\",\"fans_id\":\"" + fansId + "\",\"nick_name\":\"李老师\",\"org_id\":\"org1\"}");
        RoomUtil.goRoomWithUrlNoWeb(url, null);
        // RoomUtil only queues an intent on the application; nextStarted takes it and setup runs
        // create through resume.
        controller = Robolectric.buildActivity(ChatroomActivity.class, nextStarted()).setup();
        return controller.get();
    }

    /** Enters ds100 as 李老师 and waits for the tabs and the chat history. */
    private ChatroomActivity enter(String url) {
        ChatroomActivity a = open("tok-li", "f1001", backend.url() + url);
        // The backend's history holds at least two rows, and waiting for them means the room data
        // and adapter are in place before a test acts.
        waitFor(() -> messages(a).size() >= 2);
        return a;
    }

    private static List<ChatRoomMessage> messages(ChatroomActivity a) {
        RecyclerView list = a.findViewById(R.id.rv_message);
        // Returns an empty list until both the RecyclerView and its adapter exist, so polling
        // lambdas never throw.
        return list == null || list.getAdapter() == null ? new ArrayList<>() : ((ChatroomMessageAdapter) list.getAdapter()).getData();
    }

    private static String last(ChatroomActivity a) {
        List<ChatRoomMessage> data = messages(a);
        // Content of the newest row, or null for an empty list; rows are ordered oldest first.
        return data.isEmpty() ? null : data.get(data.size() - 1).content;
    }

    /** The teacher's side: a group text to the room's IM group. */
    private static void teacher(String json) {
        // Sends through the same IM manager the app listens on; onError throws so a failed send
        // fails the test, and idling the main looper delivers the message before the caller
        // asserts.
        V2TIMManager.getInstance().sendGroupTextMessage(json, "grp100", V2TIMMessage.V2TIM_PRIORITY_NORMAL, new V2TIMValueCallback<V2TIMMessage>() {
            @Override
            public void onSuccess(V2TIMMessage message) {
            }

            @Override
            public void onError(int code, String desc) {
                throw new AssertionError(desc);
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Moves the main looper's clock forward by millis and runs each task that falls due, such as
     * the 5000 ms auto-hide of the player controls.
     */
    private static void later(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Depth-first walk that appends each TextView's text in child order; used to read the tab
     * titles in display order.
     */
    private static List<String> texts(View view, List<String> into) {
        if (view instanceof TextView) into.add(((TextView) view).getText().toString());
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts(((ViewGroup) view).getChildAt(i), into);
        }
        return into;
    }

    /**
     * The video view's content description holds the current play source; null means nothing
     * plays, as after ds_end.
     */
    private static String playing(ChatroomActivity a) {
        CharSequence d = a.findViewById(R.id.trtc_video_view).getContentDescription();
        return d == null ? null : d.toString();
    }

    /** The NetEase chat room that the stand-in has entered. */
    private static String enteredRoom() {
        // Reads NIMClient's static sRoomId by reflection; it stays null until a NetEase room has
        // been entered.
        return ReflectionHelpers.getStaticField(NIMClient.class, "sRoomId");
    }

    private static void type(ChatroomActivity a, String text) {
        ((EditText) a.findViewById(R.id.editTextMessage)).setText(text);
        // The text sits for 600 ms of looper time before the send click.
        later(600);
        a.findViewById(R.id.buttonSendMessage).performClick();
    }

    @Test
    public void portalBridgeOpensTheRoomByChannel() throws Exception {
        savedUser("{\"token\":\"tok-li\",\"fans_id\":\"f1001\",\"org_id\":\"org1\",\"wxUrl\":\"{host}page/org1\"}");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        WebView web = find(main.findViewById(com.drarovia.xinxue.R.id.web_content), WebView.class);
        // The bridge object is fetched by its JavaScript name androids and goNativeChatroom is
        // invoked by reflection, as page script would call it.
        Object bridge = shadowOf(web).getJavascriptInterface("androids");
        Method go = bridge.getClass().getMethod("goNativeChatroom", String.class);
        go.setAccessible(true);
        // While the WebView reports a page outside the backend, the bridge starts nothing; once
        // onPageStarted reports the loaded portal URL again, calls are honoured.
        shadowOf(web).getWebViewClient().onPageStarted(web, "http://elsewhere.example/", null);
        go.invoke(bridge, backend.url() + "page/live?ds_id=ds100");
        assertNull(nextStarted());
        shadowOf(web).getWebViewClient().onPageStarted(web, shadowOf(web).getLastLoadedUrl(), null);
        // A ds_id inside the hash-fragment query is read too, so ds200 becomes the room id.
        go.invoke(bridge, backend.url() + "page/#/live?token=tok-li&ds_id=ds200");
        assertEquals("ds200", ((User) nextStarted().getSerializableExtra("userBean")).roomId);
        // With both channel_id and ds_id given, the intent carries the channel, and fansId comes
        // from the saved user.
        go.invoke(bridge, backend.url() + "page/live?channel_id=ch-math&ds_id=ds100");
        Intent byChannel = nextStarted();
        User user = (User) byChannel.getSerializableExtra("userBean");
        assertEquals("ch-math", user.channel_id);
        assertEquals("f1001", user.fansId);

        ChatroomActivity a = Robolectric.buildActivity(ChatroomActivity.class, byChannel).setup().get();
        // The tab pager gets its adapter only after the room data arrives; the 100 ms idle lets
        // the tab strip lay out its titles.
        waitFor(() -> ((ViewPager) a.findViewById(R.id.chat_room_viewpager)).getAdapter() != null);
        later(100);
        List<String> tabs = texts(a.findViewById(R.id.tl_cate), new ArrayList<>());
        assertEquals("[互动聊天, 图文互动, 嵌入网页]", tabs.toString());
        assertEquals(backend.url() + "live/ds100.flv", playing(a));
        // ds100 is live, so its flv line plays at once and the cover is hidden; a presence call
        // reaching the backend shows the room was entered.
        assertEquals(View.GONE, a.findViewById(R.id.iv_cover).getVisibility());
        waitFor(() -> backend.presence.size() > 0);
        assertFalse(a.isFinishing());
    }

    @Test
    public void accessDeniedBlackListedAndExpired() {
        // Each denial finishes the screen with its own toast: tok-wang has no class rights,
        // tok-zhao is blacklisted, and channel ch-none does not exist.
        ChatroomActivity denied = open("tok-wang", "f1002", backend.url() + "page/live?ds_id=ds100");
        waitFor(denied::isFinishing);
        assertEquals("您没有班课权限!", ShadowToast.getTextOfLatestToast());
        ChatroomActivity black = open("tok-zhao", "f1003", backend.url() + "page/live?ds_id=ds100");
        waitFor(black::isFinishing);
        assertEquals("请联系老师解除黑名单!", ShadowToast.getTextOfLatestToast());
        ChatroomActivity unknown = open("tok-li", "f1001", backend.url() + "page/live?channel_id=ch-none");
        waitFor(unknown::isFinishing);
        assertEquals("频道不存在", ShadowToast.getTextOfLatestToast());
        // With a live token lifetime of zero, the room sends the user to LoginActivity instead of
        // a toast.
        backend.liveTokenSeconds = 0;
        ChatroomActivity expired = open("tok-li", "f1001", backend.url() + "page/live?ds_id=ds100");
        waitFor(expired::isFinishing);
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void playbackLinesStartAndEnd() {
        ChatroomActivity a = enter("page/live?ds_id=ds100");
        String flv = backend.url() + "live/ds100.flv";
        // Picking line i plays expected[i]: index 0 is the flv URL, 1 is the same URL with http
        // replaced by webrtc, and 2 is an RTC string built from room ds100 and anchor_ds100. The
        // order 0, 1, 0, 2 also checks switching back to the first line.
        String[] expected = {flv, flv.replace("http", "webrtc"), flv, "RTC ds100 anchor_ds100"};
        int[] lines = {0, 1, 0, 2};
        for (int i = 0; i < lines.length; i++) {
            a.findViewById(R.id.tv_select_link).performClick();
            Dialog dialog = ShadowDialog.getLatestDialog();
            // The link dialog lists its lines as direct children of the content root, in display
            // order.
            ViewGroup root = (ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
            root.getChildAt(lines[i]).performClick();
            later(100);
            assertEquals(expected[i], playing(a));
        }
        // ds_end clears playback and shows the cover. ds_start with an m3u8 pull_url resumes on
        // the flv form of the same path, so live/ds100b.m3u8 plays as live/ds100b.flv.
        teacher("{\"module\":\"ds_end\"}");
        assertNull(playing(a));
        assertEquals(View.VISIBLE, a.findViewById(R.id.iv_cover).getVisibility());
        teacher("{\"module\":\"ds_start\",\"pull_url\":\"" + backend.url() + "live/ds100b.m3u8\"}");
        assertEquals(backend.url() + "live/ds100b.flv", playing(a));

        // ds200 is not live: the play icon shows, and choosing a line only raises the not-started
        // toast.
        ChatroomActivity idle = open("tok-li", "f1001", backend.url() + "page/live?ds_id=ds200");
        waitFor(() -> ((ViewPager) idle.findViewById(R.id.chat_room_viewpager)).getAdapter() != null);
        assertEquals(View.VISIBLE, idle.findViewById(R.id.ic_play).getVisibility());
        idle.findViewById(R.id.tv_select_link).performClick();
        assertEquals("直播尚未开始", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void fullScreenControlsAndBarrage() {
        ChatroomActivity a = enter("page/live?ds_id=ds100");
        // Controls hide after 5 s of looper time; a tap on only_click_layout brings iv_full back,
        // and another 5 s hides the controls again.
        later(5000);
        assertEquals(View.GONE, a.findViewById(R.id.iv_full).getVisibility());
        a.findViewById(R.id.only_click_layout).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.iv_full).getVisibility());
        later(5000);
        assertEquals(View.GONE, a.findViewById(R.id.iv_back).getVisibility());
        a.findViewById(R.id.iv_full).performClick();
        // The full-screen button only requests landscape; the barrage row and the hidden tabs
        // appear once the qualifiers change and configurationChange is delivered.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, a.getRequestedOrientation());
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange();
        assertEquals(View.VISIBLE, a.findViewById(R.id.ll_danmu).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.ll_tab).getVisibility());
        a.findViewById(R.id.iv_open_close).performClick();
        // iv_open_close toggles the barrage row each time it is pressed.
        assertEquals(View.GONE, a.findViewById(R.id.ll_danmu).getVisibility());
        a.findViewById(R.id.iv_open_close).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.ll_danmu).getVisibility());
        // In landscape, back requests portrait instead of finishing; the portrait layout applies
        // only after the next configuration change.
        a.onBackPressed();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, a.getRequestedOrientation());
        assertFalse(a.isFinishing());
        RuntimeEnvironment.setQualifiers("+port");
        controller.configurationChange();
        assertEquals(View.GONE, a.findViewById(R.id.ll_danmu).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.ll_tab).getVisibility());
    }

    @Test
    public void chatHistorySendReceiveDelete() {
        ChatroomActivity a = enter("page/live?ds_id=ds100");
        // History is oldest first; the typed text and the flower gift from the emoji button are
        // appended at the end.
        assertEquals("老师好", messages(a).get(0).content);
        assertEquals("同学们好", last(a));
        type(a, "大家好");
        waitFor(() -> "大家好".equals(last(a)));
        a.findViewById(R.id.emoji_button).performClick();
        waitFor(() -> last(a).contains("送给老师的鲜花"));
        int size = messages(a).size();
        // Of these four events only two add rows, the comment from u2000 and the reply addressed
        // to this user, u1001: the reply to u2000 and the echo of u1001's own comment are dropped.
        teacher("{\"module\":\"text_comment\",\"_id\":\"t1\",\"fans_id\":\"u2000\",\"nick\":\"13812345678\",\"content\":\"你好\"}");
        teacher("{\"module\":\"teacher_reply_comment\",\"_id\":\"t2\",\"fans_id\":\"t\",\"to_fans_id\":\"u1001\",\"content\":\"收到\"}");
        teacher("{\"module\":\"teacher_reply_comment\",\"_id\":\"t3\",\"fans_id\":\"t\",\"to_fans_id\":\"u2000\",\"content\":\"别人的\"}");
        teacher("{\"module\":\"text_comment\",\"_id\":\"t4\",\"fans_id\":\"u1001\",\"content\":\"我的回声\"}");
        assertEquals(size + 2, messages(a).size());
        assertEquals("收到", last(a));
        later(300);
        RecyclerView list = a.findViewById(R.id.rv_message);
        // The first new row sits at index size, and the 300 ms idle lets it bind. A phone-number
        // nick keeps its first three and last four digits, so 13812345678 shows as 138****5678.
        View row = list.findViewHolderForAdapterPosition(size).itemView;
        assertEquals("138****5678", ((TextView) row.findViewById(R.id.tv_name)).getText().toString());
        // delete_comment takes an array of ids and removes every listed row.
        teacher("{\"module\":\"delete_comment\",\"_id\":[\"t1\",\"t2\"]}");
        assertEquals(size, messages(a).size());
        for (int i = 0; i < 205; i++) {
            teacher("{\"module\":\"text_comment\",\"_id\":\"n" + i + "\",\"fans_id\":\"u2000\",\"content\":\"第" + i + "条\"}");
        }
        // After 205 more comments the list holds 201 rows and the newest is last, so the list is
        // trimmed from the old end.
        assertEquals(201, messages(a).size());
        assertEquals("第204条", last(a));
        // say_self with all=1 makes sends local: the text still shows in the list but is never
        // relayed to the group.
        teacher("{\"module\":\"say_self\",\"status\":\"yes\",\"params\":{\"all\":\"1\",\"type\":\"0\"}}");
        type(a, "只有我看见");
        assertEquals("只有我看见", last(a));
        later(500);
        assertFalse(relayed.toString().contains("只有我看见"));
    }

    @Test
    public void imageSendAndPreview() throws Exception {
        ChatroomActivity a = enter("page/live?ds_id=ds100");
        File png = new File(a.getCacheDir(), "photo.png");
        // A real 8x8 PNG is written so that the upload and the thumbnail decoding get a valid
        // file.
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", png);
        a.findViewById(R.id.buttonMoreFuntionInText).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ImageView picture = dialog.findViewById(R.id.iv_select_pic);
        Object placeholder = picture.getDrawable();
        picture.performClick();
        Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
        ArrayList<ImageItem> items = new ArrayList<>();
        items.add(new ImageItem());
        items.get(0).path = png.getAbsolutePath();
        // Request code 1004 with EXTRA_RESULT_ITEMS answers the picker launch; the single item's
        // path points at the PNG.
        shadowOf(a).receiveResult(pick, 1004, new Intent().putExtra(ImagePicker.EXTRA_RESULT_ITEMS, items));
        File stored = new File(a.getFilesDir(), "cos/YOUR_COS_BUCKET/im/org1/photo.png");
        // Waits until the stored copy exists and the dialog's preview drawable has replaced its
        // initial one.
        waitFor(() -> stored.exists() && picture.getDrawable() != null && picture.getDrawable() != placeholder);
        ((EditText) dialog.findViewById(R.id.et_image_msg)).setText("看图");
        dialog.findViewById(R.id.bt_image_send).performClick();
        waitFor(() -> "看图".equals(last(a)));
        ChatRoomMessage sent = messages(a).get(messages(a).size() - 1);
        // The sent row's pic_url is the stored copy's file URI, and tapping its picture opens
        // GPreviewActivity.
        assertEquals(stored.toURI().toString(), sent.pic_url);
        later(300);
        RecyclerView list = a.findViewById(R.id.rv_message);
        list.findViewHolderForAdapterPosition(messages(a).size() - 1).itemView.findViewById(R.id.iv_pic).performClick();
        Intent preview = nextStarted();
        assertEquals(GPreviewActivity.class.getName(), preview.getComponent().getClassName());
    }

    @Test
    public void teacherControls() throws Exception {
        ChatroomActivity a = enter("page/live?ds_id=ds100");
        // The same notice arrives twice yet yields one notice row. The banner prefixes the content
        // and hides after its time of 2 s, checked after 300 + 1800 = 2100 ms.
        teacher("{\"module\":\"notice\",\"status\":\"yes\",\"params\":{\"content\":\"明天停课\",\"time\":2}}");
        teacher("{\"module\":\"notice\",\"status\":\"yes\",\"params\":{\"content\":\"明天停课\",\"time\":2}}");
        TextView notice = a.findViewById(R.id.tv_notice);
        assertEquals("公告: 明天停课", notice.getText().toString());
        int rows = 0;
        for (ChatRoomMessage m : messages(a)) rows += "notice".equals(m.module) ? 1 : 0;
        assertEquals(1, rows);
        later(300);
        RecyclerView list = a.findViewById(R.id.rv_message);
        RecyclerView.ViewHolder recycled = list.findViewHolderForAdapterPosition(messages(a).size() - 2);
        list.getAdapter().bindViewHolder(recycled, messages(a).size() - 1); // the notice on a recycled message row
        // Binding a notice onto a row that last showed a message must clear the time field, so
        // recycled rows keep no stale time.
        assertEquals("", ((TextView) recycled.itemView.findViewById(R.id.tv_time)).getText().toString());
        later(1800);
        assertEquals(View.GONE, notice.getVisibility());
        // comment_on_off 0 mutes everyone: the input hint changes, and a typed send only toasts
        // and relays nothing.
        teacher("{\"module\":\"comment_on_off\",\"status\":\"0\"}");
        assertEquals("禁言中...", ((EditText) a.findViewById(R.id.editTextMessage)).getHint().toString());
        type(a, "还能说吗");
        assertEquals("全员禁言中", ShadowToast.getTextOfLatestToast());
        settle();
        assertFalse(relayed.toString().contains("还能说吗"));
        // GIFT_CHANGE_STATUS no disables the like and flower button, and pic_comment no hides the
        // picture button.
        teacher("{\"module\":\"GIFT_CHANGE_STATUS\",\"status\":\"no\"}");
        a.findViewById(R.id.add_button).performClick();
        waitForToast("点赞送花功能已关闭");
        teacher("{\"module\":\"pic_comment\",\"status\":\"no\"}");
        assertEquals(View.GONE, a.findViewById(R.id.buttonMoreFuntionInText).getVisibility());
        // Blacklisting or kicking another user leaves this screen open; kicking u1001 finishes it
        // at once.
        teacher("{\"module\":\"PERSON_IN_BLACK\",\"fans_id_list\":[\"u2000\"]}");
        teacher("{\"module\":\"PERSON_KICK_OUT\",\"fans_id\":\"u2000\"}");
        assertFalse(a.isFinishing());
        teacher("{\"module\":\"PERSON_KICK_OUT\",\"fans_id\":\"u1001\"}");
        assertTrue(a.isFinishing());
        List<ChatRoomMessage> closed = messages(a);
        int closedRows = closed.size();
        // Finishing alone does not drive the rest of the lifecycle under Robolectric, so the
        // controller tears the closed screen down before the room is entered again.
        controller.pause().stop().destroy();
        ChatroomActivity again = enter("page/live?ds_id=ds100");
        teacher("{\"module\":\"text_comment\",\"_id\":\"t9\",\"fans_id\":\"u2000\",\"content\":\"还在吗\"}");
        assertEquals(closedRows, closed.size()); // the closed screen no longer hears the room
        // A blacklist that includes u1001 finishes the re-entered screen.
        teacher("{\"module\":\"PERSON_IN_BLACK\",\"fans_id_list\":[\"u2000\",\"u1001\"]}");
        assertTrue(again.isFinishing());
    }

    /** The teacher agrees to link and the user confirms. */
    private static void agreeLink() {
        // agreeLink names u1001, and the confirm dialog's positive button accepts it; the 100 ms
        // idle lets the link start.
        teacher("{\"module\":\"agreeLink\",\"content\":\"u1001\"}");
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        later(100);
    }

    private void assertLastRelayed(String module) {
        // Checks only the newest relayed text for the module.
        assertTrue(relayed.get(relayed.size() - 1).contains("\"module\":\"" + module + "\""));
    }

    @Test
    public void voiceLink() {
        ChatroomActivity a = enter("page/live?ds_id=ds100");
        // The NetEase room nim100 must be entered first; linking switches playback to RTC but must
        // leave that room as it is.
        waitFor(() -> "nim100".equals(enteredRoom()));
        TextView tip = a.findViewById(R.id.tv_link_tip);
        // Tapping the link icon relays applyLink. Once the link is agreed, sureLink is relayed,
        // RTC plays and the tip reads 连麦中 until linkDown resets it.
        a.findViewById(R.id.iv_img).performClick();
        later(100);
        assertLastRelayed("applyLink");
        agreeLink();
        assertTrue(relayed.toString().contains("\"module\":\"sureLink\""));
        assertEquals("RTC ds100 anchor_ds100", playing(a));
        assertEquals("连麦中", tip.getText().toString());
        assertEquals("nim100", enteredRoom());
        teacher("{\"module\":\"linkDown\",\"content\":\"u1001\"}");
        assertEquals("连麦", tip.getText().toString());
        a.findViewById(R.id.iv_img).performClick();
        agreeLink();
        agreeLink(); // agreed again while linked: hangs up, and the user can apply again
        a.findViewById(R.id.iv_img).performClick();
        later(100);
        assertLastRelayed("applyLink");
        agreeLink();
        // A tap while linked hangs up: refuseLink is relayed and the tip returns to 连麦.
        a.findViewById(R.id.iv_img).performClick();
        later(100);
        assertLastRelayed("refuseLink");
        assertEquals("连麦", tip.getText().toString());
    }

    @Test
    public void presenceHeartbeatAndNim() throws Exception {
        enter("page/live?ds_id=ds100");
        waitFor(() -> enteredRoom() != null && backend.presence.size() >= 2);
        // Entering reports come_in first and then one heart, each logged as path, room and user;
        // NetEase login and room entry follow.
        assertEquals("[app/index/come_in ds100 u1001, app/index/heart ds100 u1001]", backend.presence.toString());
        assertEquals(StatusCode.LOGINED, NIMClient.getStatus());
        assertEquals("nim100", enteredRoom());
        settle(); // the heart's answer schedules the next one by its interval
        // No further heart arrives within 29 s of the answered one, and one arrives by 30.1 s, so
        // the next heart falls between the two.
        later(29000);
        assertEquals(2, backend.presence.size());
        later(1100);
        waitFor(() -> backend.presence.size() == 3);
        // Logging out of NetEase and clearing presence make the next room a clean start: ds200
        // enters nim200 with only a come_in recorded.
        NIMClient.getService(com.netease.nimlib.sdk.auth.AuthService.class).logout();
        backend.presence.clear();
        open("tok-li", "f1001", backend.url() + "page/live?ds_id=ds200");
        waitFor(() -> "nim200".equals(enteredRoom()));
        assertEquals("[app/index/come_in ds200 u1001]", backend.presence.toString());
    }

    @Test
    public void landscapeBarrageTipAndInput() throws Exception {
        ChatroomActivity a = enter("page/live?ds_id=ds100");
        // Thirty comments make the landscape list long enough to scroll away from its end, so the
        // two later arrivals are counted in the unread tip.
        for (int i = 0; i < 30; i++) {
            teacher("{\"module\":\"text_comment\",\"_id\":\"b" + i + "\",\"fans_id\":\"u2000\",\"content\":\"弹幕" + i + "\"}");
        }
        a.findViewById(R.id.iv_full).performClick();
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange();
        later(500);
        RecyclerView land = a.findViewById(R.id.rv_message_land);
        land.scrollToPosition(0);
        later(100);
        teacher("{\"module\":\"text_comment\",\"_id\":\"b99\",\"fans_id\":\"u2000\",\"content\":\"新的\"}");
        teacher("{\"module\":\"text_comment\",\"_id\":\"b98\",\"fans_id\":\"u2000\",\"content\":\"又一条\"}");
        later(300);
        TextView tip = a.findViewById(R.id.tv_msg_tip);
        assertEquals(View.VISIBLE, tip.getVisibility());
        assertEquals("2条新消息", tip.getText().toString());
        // Tapping the tip hides it again.
        tip.performClick();
        later(300);
        assertEquals(View.GONE, tip.getVisibility());
        int rows = messages(a).size();
        a.findViewById(R.id.tv_click_send).performClick();
        Dialog input = ShadowDialog.getLatestDialog();
        ((EditText) input.findViewById(R.id.et_danmu)).setText("   ");
        input.findViewById(R.id.bt_danmu_send).performClick();
        settle();
        assertEquals(rows, messages(a).size());
        a.findViewById(R.id.tv_click_send).performClick();
        input = ShadowDialog.getLatestDialog();
        ((EditText) input.findViewById(R.id.et_danmu)).setText("横屏发言");
        input.findViewById(R.id.bt_danmu_send).performClick();
        waitFor(() -> "横屏发言".equals(last(a)));
        assertFalse(input.isShowing());
    }
}
