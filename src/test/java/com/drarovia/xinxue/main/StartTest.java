/*
 * Drives MainActivity and LoginActivity under Robolectric and checks which start screen a saved
 * user reaches. Each test first seeds the saved user JSON with savedUser and then builds an
 * activity. It then reads the WebView's last loaded URL, the activities started through the
 * application's queue, or the toasts shown. The portal URL is compared in full, so its parameter
 * order and the org id it picks matter to each check.
 */
package com.drarovia.xinxue.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.blankj.utilcode.util.SPUtils;
import com.drarovia.xinxue.AppTest;
import com.drarovia.xinxue.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class StartTest extends AppTest {

    /**
     * Returns null when find yields no WebView, so a caller polling with waitFor sees a plain
     * mismatch instead of a NullPointerException before the page exists.
     */
    private static String loadedUrl(Activity activity) {
        WebView webView = find(activity.findViewById(R.id.web_content), WebView.class);
        return webView == null ? null : shadowOf(webView).getLastLoadedUrl();
    }

    @Test
    public void savedUserWithCachedPortalShowsTabs() {
        // With wxUrl and org_id both saved, the assertions run straight after setup with no
        // waiting, so the portal URL must come from the saved values alone. The expected URL
        // begins with backend.url(), so the {host} in wxUrl has to resolve to the test backend.
        savedUser("{\"token\":\"tok-li\",\"org_id\":\"org1\",\"wxUrl\":\"{host}page/org1\"}");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView home = activity.findViewById(R.id.tab_home);
        assertEquals("首页", home.getText().toString());
        assertEquals(View.VISIBLE, home.getVisibility());
        assertEquals("首页", ((TextView) activity.findViewById(R.id.page_title)).getText().toString());
        assertEquals(backend.url() + "page/org1/insertmoblie/#/?insertmoblie=1&isupdate=1&moblie=android&token=tok-li&orgId=org1", loadedUrl(activity));
    }

    @Test
    public void withoutTokenSignInOpensTabs() {
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // With no saved token, MainActivity finishes at once and hands over to LoginActivity,
        // which is read back from the application's started-activity queue.
        assertTrue(main.isFinishing());
        Intent login = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class, login).setup().get();
        activity.findViewById(R.id.bt_login).performClick();
        // Three attempts in turn: an empty field gives the token prompt toast, the unknown token
        // tok-x gives the expired-login toast, and only tok-li signs in and finishes the screen.
        waitForToast("请输入token");
        ((EditText) activity.findViewById(R.id.et_token)).setText("tok-x");
        activity.findViewById(R.id.bt_login).performClick();
        waitForToast("登录已失效");
        ((EditText) activity.findViewById(R.id.et_token)).setText("tok-li");
        activity.findViewById(R.id.bt_login).performClick();
        waitFor(activity::isFinishing);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // Sign-in stores the user under the userBean key, and that record includes fans_id f1001
        // although only a token was typed.
        assertTrue(SPUtils.getInstance().getString("userBean").contains("\"fans_id\":\"f1001\""));
        MainActivity tabs = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        assertEquals(View.VISIBLE, tabs.findViewById(R.id.tab_home).getVisibility());
    }

    @Test
    public void portalFromOrgListThenRefreshAndBack() {
        // Only a token is saved, so the org has to come from the org list; waitFor covers that
        // fetch, and org2 is expected. In this URL token comes before moblie, unlike the cached
        // path, so the two paths build the query differently.
        savedUser("{\"token\":\"tok-wang\"}");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        String portal = backend.url() + "page/org2/insertmoblie/#/?insertmoblie=1&isupdate=1&token=tok-wang&moblie=android&orgId=org2";
        waitFor(() -> portal.equals(loadedUrl(activity)));
        WebView first = find(activity.findViewById(R.id.web_content), WebView.class);
        activity.findViewById(R.id.page_title_refresh).performClick();
        WebView second = find(activity.findViewById(R.id.web_content), WebView.class);
        // Refresh swaps in a new WebView instance instead of reloading the old one, and the new
        // instance loads the same portal URL.
        assertTrue(first != second);
        assertEquals(portal, shadowOf(second).getLastLoadedUrl());
        shadowOf(second).pushEntryToHistory(portal); // the page navigates on
        shadowOf(second).pushEntryToHistory(backend.url() + "page/org2/next");
        // The first back press is spent on WebView.goBack and keeps the activity open; the second
        // one finishes it.
        activity.onBackPressed();
        assertEquals(1, shadowOf(second).getGoBackInvocations());
        assertTrue(!activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void orgListWithoutTheUsersOrg() {
        // The previous test shows that tok-wang's org list yields org2, so a saved org1 finds no
        // match and only a toast is expected.
        savedUser("{\"token\":\"tok-wang\",\"org_id\":\"org1\"}");
        Robolectric.buildActivity(MainActivity.class).setup();
        waitForToast("未匹配到机构信息");
    }
}
