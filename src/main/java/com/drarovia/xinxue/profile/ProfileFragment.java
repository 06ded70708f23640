/*
 * Builds the profile tab: a customer-service call row, a homework entry, a group-send route, and a
 * row for binding a WeChat official account, and it also sets up the shared image picker. Binding
 * state comes from UserBean.is_bind, where "1" means bound, and is mirrored in isBind, which the
 * binding row's click uses to choose between the bound-account route and the bind dialog. Each
 * onResume fetches the service phone number again, which decides whether the call row shows and
 * what number is dialed. While unbound, it also asks the server for the binding status. Network
 * callbacks write into views that initView looked up.
 */
package com.drarovia.xinxue.profile;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.SPUtils;
import com.galdalor.chatroom.utls.GlideImageLoader;
import com.galdalor.common.Params;
import com.galdalor.common.RoutePath;
import com.galdalor.common.UrlParams;
import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.view.CropImageView;
import com.drarovia.phone.tuicore.UserBean;
import com.drarovia.phone.tuicore.component.dialog.TUIKitDialog;
import com.drarovia.phone.tuicore.component.fragments.BaseFragment;
import com.drarovia.xinxue.R;
import com.drarovia.xinxue.focus.JumpWechatUtils;
import com.drarovia.xinxue.utils.Utils;
import com.drarovia.xinxue.web.CommonActivity;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONObject;

public class ProfileFragment extends BaseFragment {

    private ProfileLayout mProfileLayout;
    private LinearLayout llCallPhone;
    private LinearLayout llFocusPublic;
    private TextView focusButton;
    /**
     * Mirror of UserBean.is_bind == "1"; the binding row's click branches on it.
     */
    private boolean isBind = false;

    private View mBaseView;
    /**
     * Set only by a successful initPhoneData response; null before then.
     */
    private String webContactNumber;



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mBaseView = inflater.inflate(R.layout.profile_fragment,container,false);

        initView();
        // Settings are stored on the ImagePicker singleton, so they stay for later picker use.
        initPicSet();

        return mBaseView;
    }

    /**
     * 初始化图片设置
     */
    private void initPicSet(){
        //图片选择器设置
        ImagePicker imagePicker = ImagePicker.getInstance();
        imagePicker.setImageLoader(new GlideImageLoader());   //设置图片加载器
        imagePicker.setShowCamera(true);  //显示拍照按钮
        imagePicker.setCrop(false);        //允许裁剪（单选才有效）
        imagePicker.setSaveRectangle(true); //是否按矩形区域保存
        imagePicker.setSelectLimit(1);    //选中数量限制
        imagePicker.setStyle(CropImageView.Style.RECTANGLE);  //裁剪框的形状
        imagePicker.setFocusWidth(800);   //裁剪框的宽度。单位像素（圆形自动取宽高最小值）
        imagePicker.setFocusHeight(800);  //裁剪框的高度。单位像素（圆形自动取宽高最小值）
        imagePicker.setOutPutX(1000);//保存文件的宽度。单位像素
        imagePicker.setOutPutY(1000);//保存文件的高度。单位像素
    }

    /**
     * Only a code of "200" changes the row. On failure the error is only logged and the row keeps
     * its current visibility.
     */
    private void initPhoneData() {
        Map<String, String> params = new HashMap<>();
        params.put("token", UserBean.getInstance().token);
        UrlParams.getNormalHttpUtils()
                .url(UrlParams.BaseUrl + "user/app/getUserNumberValue")
                .params(params)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        LogUtils.d("##### StringCallback =" + e.getMessage());
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        try {
                            LogUtils.d("##### StringCallback =" + response);
                            JSONObject resultObj = new JSONObject(response);
                            if ("200".equals(resultObj.optString("code"))) {
                                //返回成功数据
                                webContactNumber = resultObj.optString("data");
                                // optString gives the text "null" for a JSON null, so
                                // {"code":200,"data":null} hides the row just as an empty value
                                // does.
                                if (TextUtils.isEmpty(webContactNumber) || "null".equals(webContactNumber)) {
                                    llCallPhone.setVisibility(View.GONE);
                                } else {
                                    llCallPhone.setVisibility(View.VISIBLE);
                                }
                            }
                        } catch (Exception e) {
                            LogUtils.e("### StringCallback =" + e.getMessage());
                        }
                    }
                });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the phone row follows the server's latest value.
        initPhoneData();
        isBind = "1".equals(UserBean.getInstance().is_bind);
        if (!isBind) {
            // Only unbound users are re-checked on the server. A bound state is trusted from the
            // singleton, so the else branch always sets the bound label.
            getUserStatus();
        } else {
            focusButton.setText(isBind ? "已绑定公众号" : "绑定微信公众号");
        }
    }

    /**
     * Calls ImUrl rather than BaseUrl. A response without a data object throws inside the try and
     * is only logged.
     */
    private void getUserStatus() {
        Map<String, String> params = new HashMap<>();
        params.put("token", UserBean.getInstance().token);
        UrlParams.getNormalHttpUtils()
                .url(UrlParams.ImUrl + "getUserStatus")
                .params(params)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        LogUtils.d("##### StringCallback =" + e.getMessage());
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        try {
                            LogUtils.d("##### StringCallback =" + response);
                            JSONObject resultObj = new JSONObject(response);
                            if ("200".equals(resultObj.optString("code"))) {
                                //返回成功数据
                                JSONObject jsonObject = resultObj.optJSONObject("data");
                                String isBind = jsonObject.optString("is_bind");
                                UserBean.getInstance().setIsBind(isBind);
                                // Qualified because the local String isBind hides the field.
                                ProfileFragment.this.isBind = "1".equals(UserBean.getInstance().is_bind);
                                focusButton.setText(ProfileFragment.this.isBind ? "已绑定公众号" : "绑定微信公众号");
                                if (ProfileFragment.this.isBind){//绑定后，不显示绑定提示
                                    // Once bound, the FIRST_BIND_INFO preference is set to false.
                                    SPUtils.getInstance().put(Params.FIRST_BIND_INFO,false);
                                }
                            }
                        } catch (Exception e) {
                            LogUtils.e("### StringCallback =" + e.getMessage());
                        }
                    }
                });
    }

    /**
     * 初始化布局
     */
    private void initView() {
        mProfileLayout = mBaseView.findViewById(R.id.profile_view);

        //红色提示框
        // 若是默认头像，且first_bind_red为true，则红色提示框显示，否则不显示
        boolean firstBindRed = SPUtils.getInstance().getBoolean(Params.FIRST_BIND_RED, false);
        // Shows the red hint only when the avatar path contains "/default_avatar/" and
        // FIRST_BIND_RED is true. A missing preference reads as false.
        if (UserBean.getInstance().icon.contains("/default_avatar/") && firstBindRed) {
            mProfileLayout.setRedVisible(View.VISIBLE);
        } else {
            mProfileLayout.setRedVisible(View.GONE);
        }

        //拔打电话
        llCallPhone = mBaseView.findViewById(R.id.ll_call_phone);
        llCallPhone.setOnClickListener(v -> {
            // The callback ignores its result argument and opens the dialog whenever it is
            // invoked.
            Utils.handlePermission(getActivity(),
                    "为了让用户能够顺利联系到客服，需要申请拨打电话。",
                    result -> showCallDialog(), Manifest.permission.CALL_PHONE);
        });

        //跳转作业页面
        LinearLayout zuoye = mBaseView.findViewById(R.id.ll_zuoye);
        zuoye.setOnClickListener(v -> {
            Intent intent = new Intent(getActivity(),CommonActivity.class);
            startActivity(intent);
        });

        LinearLayout llGroupSend = mBaseView.findViewById(R.id.group_send);
        llGroupSend.setOnClickListener(v -> {
            ARouter.getInstance().build(RoutePath.groupSend).navigation();
        });

        //绑定微信公众号
        focusButton = mBaseView.findViewById(R.id.bt_focus_public);
        llFocusPublic = mBaseView.findViewById(R.id.ll_focus_public);
        // Initial label from the cached state; onResume may replace it after the server answers.
        isBind = "1".equals(UserBean.getInstance().is_bind);
        focusButton.setText(isBind ? "已绑定公众号" : "绑定微信公众号");
        llFocusPublic.setOnClickListener(v -> {
            if (isBind) {
                //已绑定用户，跳转到公众号界面
                ARouter.getInstance().build(RoutePath.focusBind).navigation(getContext());
            } else {
                // The dialog is not shown when there is no activity or it is finishing.
                if (getActivity()==null||getActivity().isFinishing()) return;
                //显示提示框
                JumpWechatUtils.showBindDialog(getActivity());
            }
        });
    }


    /**
     * If no number has loaded yet, the title and tel: URI contain "null".
     */
    private void showCallDialog() {
        TUIKitDialog dialog = new TUIKitDialog(getContext());
        dialog.builder()
                .setCancelable(true)
                .setCancelOutside(true)
                .setTitle("客服电话" + "\n" + webContactNumber)
                .setDialogWidth(0.75f)
                .setPositiveButton(getString(R.string.sure_call), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // ACTION_DIAL opens the dialer with the number filled in; the user still
                        // places the call.
                        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + webContactNumber));
                        startActivity(intent);
                    }
                })
                .setNegativeButton(getString(R.string.cancel), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                })
                .show();
    }

    /**
     * 隐藏或显示左边的红色提示框
     *
     * @param visibility 是否显示  View.GONE,View.VISIBLE
     */
    public void setRedVisible(int visibility) {
        // Relies on onCreateView having run, because mProfileLayout is only assigned in initView.
        mProfileLayout.setRedVisible(visibility);
    }


}
