/*
 * Prints what the app shows on start. MainActivity is built through setup; if it finishes at once,
 * the screen it started is built and printed instead. With a non-empty token property, that
 * screen's et_token is filled and bt_login is clicked, and once it finishes MainActivity is built
 * again from the intent it started. Then each visible sibling of tab_home is clicked in turn,
 * given time to load, and the tree of main_content is printed under the tab's label.
 */
package com.drarovia.xinxue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.drarovia.xinxue.main.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The app's start under Robolectric, its host here (README: Start); not part of the test run.
 * Launches the launcher as on a first start; with -Dtoken=… it signs in with that seed user's
 * token. Prints what each screen shows.
 */
public class StartApp extends AppTest {

    @Test
    public void start() {
        Activity screen = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Finishing during setup means MainActivity redirected, and the application's
        // started-activity queue holds the intent for the next screen.
        if (screen.isFinishing()) {
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            screen = Robolectric.buildActivity(classOf(next), next).setup().get();
            print(screen);
            String token = System.getProperty("token", "");
            if (token.isEmpty()) return;
            ((EditText) screen.findViewById(R.id.et_token)).setText(token);
            screen.findViewById(R.id.bt_login).performClick();
            Activity login = screen;
            // Waits up to 150 rounds of idling plus 10 ms for the login screen to finish; a
            // refused sign-in leaves it open, and the latest toast is printed.
            settle(login::isFinishing);
            if (!login.isFinishing()) {
                System.out.println("sign-in refused: " + ShadowToast.getTextOfLatestToast());
                return;
            }
            screen = Robolectric.buildActivity(MainActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
        }
        // The bar is whatever view holds tab_home; each visible child is clicked and cast to
        // TextView for its label, so a child that is not a text view would throw.
        ViewGroup bar = (ViewGroup) screen.findViewById(R.id.tab_home).getParent();
        for (int i = 0; i < bar.getChildCount(); i++) {
            View tab = bar.getChildAt(i);
            if (tab.getVisibility() != View.VISIBLE) continue;
            tab.performClick();
            // A condition that never holds makes settle run all 150 rounds, about 1.5 s of sleep,
            // which gives each tab's requests time to answer.
            settle(() -> false);
            System.out.println("== tab " + ((TextView) tab).getText());
            print(screen.findViewById(R.id.main_content), "  ");
        }
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> classOf(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Unlike AppTest.waitFor, this never asserts: it gives up silently after 150 rounds, and an
     * interrupt just ends the wait.
     */
    private static void settle(java.util.function.BooleanSupplier done) {
        for (int i = 0; i < 150 && !done.getAsBoolean(); i++) {
            shadowOf(android.os.Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    private static void print(Activity activity) {
        System.out.println("== " + activity.getClass().getSimpleName());
        print(activity.getWindow().getDecorView(), "  ");
    }

    /**
     * Depth-first dump of visible views. Returning on a view that is not visible skips its whole
     * subtree, and the indent passes on unchanged, so every line gets the same two spaces.
     */
    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof WebView) {
            System.out.println(indent + "[web page] " + shadowOf((WebView) view).getLastLoadedUrl());
        } else if (view instanceof EditText) {
            System.out.println(indent + "[input] " + ((EditText) view).getText() + " (" + ((EditText) view).getHint() + ")");
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + ((TextView) view).getText());
        } else if (view.getContentDescription() != null) {
            System.out.println(indent + "[" + view.getContentDescription() + "]");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }
}
