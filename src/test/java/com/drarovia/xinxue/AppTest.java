package com.drarovia.xinxue;

import static org.junit.Assert.assertTrue;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.android.arouter.launcher.ARouter;
import com.blankj.utilcode.util.SPUtils;
import com.drarovia.backend.SchoolBackend;
import com.galdalor.common.UrlParams;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.auth.AuthService;
import com.previewlibrary.ZoomMediaLoader;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMMessage;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The app as it starts, with the back-end stand-in on loopback and UrlParams pointed at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected SchoolBackend backend;

    @Before
    public void startBackend() throws Exception {
        backend = new SchoolBackend();
        pointUrls();
    }

    @After
    public void stopBackend() {
        backend.stop();
        SPUtils.getInstance().clear(true); // utilcode keeps the first test's preferences in a static map
        // the stand-ins of the IM services and the preview's loader keep their state in statics too
        ReflectionHelpers.setStaticField(V2TIMManager.class, "sInstance", new V2TIMManager());
        ReflectionHelpers.setField(ZoomMediaLoader.getInstance(), "mLoader", null);
        NIMClient.getService(AuthService.class).logout();
        ARouter.openDebug(); // ARouter keeps its state in statics: destroy() works in debug mode only
        ARouter.getInstance().destroy();
    }

    private void pointUrls() {
        UrlParams.BaseUrl = UrlParams.LiveApi2Url = UrlParams.UserDataUrl = UrlParams.ImUrl = UrlParams.MessageUrl = backend.url();
    }

    /** Saves the signed-in user as the app does and runs the app's start again. */
    protected void savedUser(String json) {
        SPUtils.getInstance().put("userBean", json.replace("{host}", backend.url()));
        RuntimeEnvironment.getApplication().onCreate();
        pointUrls();
    }

    /** Idles the main looper until the condition holds, as the network answers come back. */
    public static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue(condition.getAsBoolean());
    }

    /** Lets the answers in flight arrive and be handled. */
    public static void settle() throws InterruptedException {
        for (int i = 0; i < 30; i++) {
            Thread.sleep(10);
            Shadows.shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Waits for the latest toast to say that, as a plain toast or utilcode's toast view. */
    public static void waitForToast(String text) {
        waitFor(() -> {
            Toast toast = ShadowToast.getLatestToast();
            TextView view = toast == null || toast.getView() == null ? null : find(toast.getView(), TextView.class);
            return text.equals(ShadowToast.getTextOfLatestToast()) || view != null && text.contentEquals(view.getText());
        });
    }

    /** The C2C messages that the IM stand-in holds for that user. */
    public static List<V2TIMMessage> inbox(String user) {
        Map<String, List<V2TIMMessage>> inboxes = ReflectionHelpers.getField(V2TIMManager.getInstance(), "mC2CMessages");
        return inboxes.getOrDefault(user, new ArrayList<>());
    }

    /** The first view of that class in the tree, or null. */
    @SuppressWarnings("unchecked")
    public static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) return (T) root;
        if (!(root instanceof ViewGroup)) return null;
        for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
            T found = find(((ViewGroup) root).getChildAt(i), type);
            if (found != null) return found;
        }
        return null;
    }
}
