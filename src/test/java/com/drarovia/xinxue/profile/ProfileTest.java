/*
 * Exercises the profile tab of MainActivity: the support-phone row, the homework and group-send
 * entries, the WeChat binding state and the avatar red hint. Each test calls profile, which seeds
 * the saved user, builds a fresh MainActivity and clicks the profile tab, then inspects the root
 * view it returns. click finds dialog buttons by their text, and relies on the dialog's content
 * placing the message first and a row of buttons second. nextStarted pops one intent per call from
 * the application's started-activity queue.
 */
package com.drarovia.xinxue.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.blankj.utilcode.util.SPUtils;
import com.drarovia.backend.SchoolBackend;
import com.drarovia.phone.tuicore.UserBean;
import com.drarovia.xinxue.AppTest;
import com.drarovia.xinxue.R;
import com.drarovia.xinxue.focus.FocusActivity;
import com.drarovia.xinxue.group.MoreSendActivity;
import com.drarovia.xinxue.main.MainActivity;
import com.drarovia.xinxue.web.CommonActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class ProfileTest extends AppTest {
    /**
     * Left without its closing brace so that tests can append fields such as is_bind before
     * closing it. The default_avatar icon path matters to the red-hint test, and the {host} values
     * are expected to resolve to the test backend.
     */
    private static final String LI = "{\"token\":\"tok-li\",\"nick_name\":\"李老师\",\"org_id\":\"org1\",\"wxUrl\":\"{host}page/org1\",\"icon\":\"{host}files/default_avatar/1.png\"";

    /** Starts the app with this saved user and opens the "我的" tab. */
    private View profile(String json) {
        savedUser(json);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tab_profile).performClick();
        // Returns the window's root view so that lookups also reach views outside profile_view.
        return main.findViewById(R.id.profile_view).getRootView();
    }

    private static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** The dialog's buttons, by their text. */
    private static void click(Dialog dialog, String text) {
        // Assumes the content's first child holds the message at index 0 and a ViewGroup of
        // buttons at index 1; another layout makes these casts throw. Every button whose text
        // matches is clicked, not only the first.
        ViewGroup root = (ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
        ViewGroup buttons = (ViewGroup) root.getChildAt(1);
        for (int i = 0; i < buttons.getChildCount(); i++) {
            if (text.contentEquals(((TextView) buttons.getChildAt(i)).getText())) buttons.getChildAt(i).performClick();
        }
    }

    @Test
    public void supportPhoneShownHiddenAndDialled() throws Exception {
        // With the backend stopped, the phone lookup cannot succeed, and the row must stay GONE
        // once settle has let pending work finish.
        backend.stop();
        View down = profile(LI + "}");
        settle();
        assertEquals(View.GONE, down.findViewById(R.id.ll_call_phone).getVisibility());
        // A new backend is assigned before the next profile because the stopped one no longer
        // answers.
        backend = new SchoolBackend();
        // tok-wang with is_bind 0 keeps the row hidden; the row is expected to be visible only for
        // tok-li, after CALL_PHONE has been granted.
        View wang = profile("{\"token\":\"tok-wang\",\"is_bind\":\"0\"}");
        waitFor(() -> wang.findViewById(R.id.ll_call_phone).getVisibility() == View.GONE);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        View li = profile(LI + "}");
        settle();
        assertEquals(View.VISIBLE, li.findViewById(R.id.ll_call_phone).getVisibility());
        li.findViewById(R.id.ll_call_phone).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The message joins a label and the number with a newline. Choosing the dial button starts
        // ACTION_DIAL with a tel: URI and dismisses the dialog.
        assertEquals("客服电话\n4008001234", ((TextView) ((ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0)).getText().toString());
        click(dialog, "拨打");
        Intent dial = nextStarted();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:4008001234", dial.getData().toString());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void homeworkAndGroupSendEntries() {
        // The homework entry opens CommonActivity, which must load the same portal URL that the
        // main tab builds for tok-li and org1.
        View li = profile(LI + ",\"is_bind\":\"1\"}");
        li.findViewById(R.id.ll_zuoye).performClick();
        Intent homework = nextStarted();
        assertEquals(CommonActivity.class.getName(), homework.getComponent().getClassName());
        CommonActivity common = Robolectric.buildActivity(CommonActivity.class, homework).setup().get();
        WebView web = find(common.findViewById(R.id.web_content), WebView.class);
        assertEquals(backend.url() + "page/org1/insertmoblie/#/?insertmoblie=1&isupdate=1&moblie=android&token=tok-li&orgId=org1", shadowOf(web).getLastLoadedUrl());
        li.findViewById(R.id.group_send).performClick();
        assertEquals(MoreSendActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void wechatBinding() {
        View li = profile(LI + "}");
        TextView label = li.findViewById(R.id.bt_focus_public);
        // tok-li is saved without is_bind, so the label change, is_bind becoming 1 and
        // first_bind_info set to false together show that the binding state was fetched and
        // stored.
        waitFor(() -> "已绑定公众号".contentEquals(label.getText()));
        assertEquals("1", UserBean.getInstance().is_bind);
        assertFalse(SPUtils.getInstance().getBoolean("first_bind_info", true));
        li.findViewById(R.id.ll_focus_public).performClick();
        assertEquals(FocusActivity.class.getName(), nextStarted().getComponent().getClassName());

        // tok-wang stays unbound; the unbound path opens a dialog whose WeChat button ends in the
        // not-installed toast under Robolectric.
        View wang = profile("{\"token\":\"tok-wang\"}");
        TextView unbound = wang.findViewById(R.id.bt_focus_public);
        assertEquals("绑定微信公众号", unbound.getText().toString());
        wang.findViewById(R.id.ll_focus_public).performClick();
        click(ShadowDialog.getLatestDialog(), "去微信绑定");
        waitForToast("未安装微信");
    }

    @Test
    public void redHintForDefaultAvatarWhenFlagged() {
        View plain = profile(LI + "}");
        assertEquals(View.GONE, plain.findViewById(R.id.tv_red_hint).getVisibility());
        // The hint needs both the first_bind_red flag and the default avatar. The unflagged
        // default avatar stays hidden, the flagged default avatar shows it, and an own avatar
        // under files/avatar hides it even with the flag still set.
        SPUtils.getInstance().put("first_bind_red", true);
        View flagged = profile(LI + "}");
        assertEquals(View.VISIBLE, flagged.findViewById(R.id.tv_red_hint).getVisibility());
        View own = profile("{\"token\":\"tok-wang\",\"icon\":\"{host}files/avatar/u1002.png\"}");
        assertEquals(View.GONE, own.findViewById(R.id.tv_red_hint).getVisibility());
    }
}
