/*
 * Stand-in for the sign-in screen: the sign-in service is not rebuilt here. It takes a token,
 * completes the user from user/index/getUserInfo, saves it under "userBean" and opens the tabs.
 */
package com.drarovia.xinxue.main;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.SPUtils;
import com.drarovia.phone.tuicore.UserBean;
import com.drarovia.phone.tuicore.util.ToastUtil;
import com.drarovia.xinxue.R;
import com.galdalor.common.RoutePath;
import com.galdalor.common.UrlParams;
import com.google.gson.Gson;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONObject;

/**
 * Registered with ARouter under RoutePath.mainLogin. MainActivity navigates to that path whenever
 * UserBean.getInstance() has no token, so a successful sign-in here must end with the token set.
 */
@Route(path = RoutePath.mainLogin)
public class LoginActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        EditText etToken = findViewById(R.id.et_token);
        // The input is trimmed before the check, so a token of only spaces counts as empty: it
        // shows a toast and sends no request.
        findViewById(R.id.bt_login).setOnClickListener(v -> {
            String token = etToken.getText().toString().trim();
            if (TextUtils.isEmpty(token)) {
                ToastUtil.toastShortMessage("请输入token");
                return;
            }
            login(token);
        });
    }

    /**
     * Sends the token as the "token" parameter to user/index/getUserInfo. The result arrives
     * asynchronously in one of the two StringCallback methods below.
     */
    private void login(String token) {
        Map<String, String> params = new HashMap<>();
        params.put("token", token);
        UrlParams.postNormalHttpUtils()
                .url(UrlParams.BaseUrl + "user/index/getUserInfo")
                .params(params)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // A network or HTTP failure is logged and toasted with the exception
                        // message, and the screen stays open so the user can try again.
                        LogUtils.d("##### StringCallback =" + e.getMessage());
                        ToastUtil.toastShortMessage("登录失败: " + e.getMessage());
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        try {
                            LogUtils.d("##### StringCallback =" + response);
                            JSONObject resultObj = new JSONObject(response);
                            // optString turns a numeric code into its text, so both 200 and "200"
                            // match. Any other code shows the server's "message" field and leaves
                            // the screen open.
                            if ("200".equals(resultObj.optString("code"))) {
                                UserBean userBean = new Gson().fromJson(resultObj.optString("data"), UserBean.class);
                                // The typed token overwrites whatever the parsed data held. Only
                                // then is the bean made the shared instance and saved as JSON
                                // under "userBean".
                                userBean.token = token;
                                UserBean.setInstance(userBean);
                                SPUtils.getInstance().put("userBean", GsonUtils.toJson(userBean));
                                // This runs after setInstance on purpose. MainActivity.onCreate
                                // reads UserBean.getInstance().token and would route straight back
                                // here if it were still empty.
                                startActivity(new Intent(LoginActivity.this, MainActivity.class));
                                finish();
                            } else {
                                ToastUtil.toastShortMessage(resultObj.optString("message"));
                            }
                        } catch (Exception e) {
                            // Parse errors and any exception raised while building the user end up
                            // here. They are only logged, with no toast, and the screen stays as
                            // it was.
                            LogUtils.e("### StringCallback =" + e.getMessage());
                        }
                    }
                });
    }
}
