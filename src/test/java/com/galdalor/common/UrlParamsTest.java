/*
 * Checks UrlParams in three ways: the host set each debug/release mode selects, how
 * getQueryUrlParams picks a decoded parameter from a URL, and what the shared GET and POST
 * builders send. The last check runs against a local server that echoes what it receives as the
 * response text. run turns each asynchronous call into an array that the test can assert on.
 */
package com.galdalor.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Looper;
import android.util.Base64;

import com.drarovia.xinxue.AppTest;
import com.sun.net.httpserver.HttpServer;
import com.zhy.http.okhttp.callback.StringCallback;
import com.zhy.http.okhttp.request.RequestCall;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

import org.junit.Test;
import org.robolectric.Shadows;

public class UrlParamsTest extends AppTest {

    private static String[] hosts() {
        return new String[]{UrlParams.BaseUrl, UrlParams.LiveApi2Url, UrlParams.UserDataUrl, UrlParams.ImUrl, UrlParams.MessageUrl};
    }

    @Test
    public void hostSwitch() {
        UrlParams.setDebugOrRelease(1);
        // Mode 1 gives the plain-http test hosts, except the user-data host, which is the release
        // domain reached over http.
        assertArrayEquals(new String[]{"http://online.school-test.example/", "http://liveapi2.school-test.example/",
                "http://user-data.school-app.example/", "http://im.school-test.example/", "http://message.school-test.example/"}, hosts());
        String[] release = {"https://online.school-app.example/", "https://liveapi2.school-app.example/",
                "https://user-data.school-app.example/", "https://publicmessage.school-app.example/", "https://message.school-app.example/"};
        UrlParams.setDebugOrRelease(2);
        assertArrayEquals(release, hosts());
        // Switching back to 1 first shows that 7, which is neither mode, selects the release hosts
        // rather than keeping the previous set.
        UrlParams.setDebugOrRelease(1);
        UrlParams.setDebugOrRelease(7);
        assertArrayEquals(release, hosts());
    }

    @Test
    public void queryParameter() {
        // With both ds_id and channel_id present, the decoded ds_id wins (%20 becomes a space);
        // with only channel_id, its decoded value comes back.
        assertEquals("12 3", UrlParams.getQueryUrlParams("http://h/live?a=1&ds_id=12%203&channel_id=9"));
        assertEquals("c/9", UrlParams.getQueryUrlParams("http://h/live?channel_id=c%2F9"));
        // A key without '=' or a URL without a query yields an empty string, not null.
        assertEquals("", UrlParams.getQueryUrlParams("http://h/live?a=1&b"));
        assertEquals("", UrlParams.getQueryUrlParams("http://h/live"));
    }

    /** Runs the call and idles the main looper until the callback has answered. */
    static String[] run(RequestCall call) throws Exception {
        // Slot 0 holds the response text or "error", and slot 1 holds whether the callback ran on
        // the main looper.
        String[] out = new String[2];
        call.execute(new StringCallback() {
            @Override
            public void onError(Call c, Exception e, int id) {
                out[0] = "error";
                out[1] = String.valueOf(Looper.myLooper() == Looper.getMainLooper());
            }

            @Override
            public void onResponse(String response, int id) {
                out[0] = response;
                out[1] = String.valueOf(Looper.myLooper() == Looper.getMainLooper());
            }
        });
        // Polls up to 500 times at 10 ms, about 5 s in all; each idle runs callbacks posted to the
        // paused main looper, and on a timeout slot 0 stays null.
        for (int i = 0; i < 500 && out[0] == null; i++) {
            Thread.sleep(10);
            Shadows.shadowOf(Looper.getMainLooper()).idle();
        }
        return out;
    }

    @Test
    public void commonHeadersAndCallbacks() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            String query = ex.getRequestURI().getRawQuery();
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            // The echo reads terminal_type for GET and terminalType for POST, so a 6 in both
            // answers shows that each builder uses its own header name.
            String terminal = ex.getRequestHeaders().getFirst("GET".equals(ex.getRequestMethod()) ? "terminal_type" : "terminalType");
            byte[] answer = (ex.getRequestMethod() + " " + query + " " + body + " " + terminal + " "
                    + ex.getRequestHeaders().getFirst("appName") + " " + ex.getRequestHeaders().containsKey("macAddr")
                    + " " + ex.getRequestHeaders().containsKey("version")).getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, answer.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(answer);
            }
        });
        server.start();
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/x";
        String appName = Base64.encodeToString("信学".getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
        Map<String, String> params = new HashMap<>();
        params.put("token", "t 1");
        try {
            String[] get = run(UrlParams.getNormalHttpUtils().url(url).params(params).build());
            // GET carries the token in the query as t%201 with an empty body, hence the double
            // space, then terminal 6, appName as the Base64 of 信学, and macAddr and version
            // present.
            assertArrayEquals(new String[]{"GET token=t%201  6 " + appName + " true true", "true"}, get);
            String[] post = run(UrlParams.postNormalHttpUtils().url(url).params(params).build());
            // POST has no query (null) and sends the same params form-encoded in the body.
            assertArrayEquals(new String[]{"POST null token=t%201 6 " + appName + " true true", "true"}, post);
        } finally {
            server.stop(0);
        }
        // Once the server is stopped the connection fails, and onError still answers on the main
        // looper.
        String[] refused = run(UrlParams.getNormalHttpUtils().url(url).build());
        assertArrayEquals(new String[]{"error", "true"}, refused);
        assertTrue(UrlParams.getQueryUrlParams(url).isEmpty());
    }
}
