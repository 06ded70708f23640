package com.drarovia.xinxue.group;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.drarovia.phone.tuicore.util.ToastUtil;
import com.drarovia.phone.tuikit.tuichat.bean.message.TextMessageBean;
import com.drarovia.phone.tuikit.tuicontact.bean.GroupMemberInfo;
import com.drarovia.xinxue.R;
import com.drarovia.xinxue.bean.GroupSendBean;
import com.galdalor.common.RoutePath;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.imsdk.v2.V2TIMValueCallback;

import java.util.ArrayList;

/**
 * 群发：选择收件人，输入内容后逐个发送
 */
@Route(path = RoutePath.selectSending)
public class SelectSendUserActivity extends AppCompatActivity {
    private UserSelectFragment mFragment;
    private TextView mTvCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_send_user);
        mTvCount = findViewById(R.id.tv_select_count);
        EditText etText = findViewById(R.id.et_send_text);
        mFragment = new UserSelectFragment();
        Bundle args = new Bundle();
        args.putSerializable("Members", getIntent().getSerializableExtra("Members"));
        mFragment.setArguments(args);
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_select_user, mFragment).commitNow();
        findViewById(R.id.bt_send).setOnClickListener(v -> send(etText.getText().toString().trim()));
    }

    @Override
    protected void onStart() {
        super.onStart();
        //收件人在 fragment 创建界面时取得
        setSelectCount();
    }

    public void setSelectCount() {
        mTvCount.setText("已选择" + mFragment.mMembers.size() + "人");
    }

    private void send(String text) {
        ArrayList<GroupMemberInfo> members = new ArrayList<>(mFragment.mMembers);
        if (members.isEmpty()) {
            ToastUtil.toastShortMessage("请选择收件人");
            return;
        }
        if (TextUtils.isEmpty(text)) {
            ToastUtil.toastShortMessage("请输入群发内容");
            return;
        }
        for (GroupMemberInfo member : members) {
            V2TIMManager.getInstance().sendC2CTextMessage(text, member.getAccount(), new V2TIMValueCallback<V2TIMMessage>() {
                @Override
                public void onSuccess(V2TIMMessage message) {
                }

                @Override
                public void onError(int code, String desc) {
                    ToastUtil.toastShortMessage("发送给" + member.getNickName() + "失败: " + desc);
                }
            });
        }
        GroupSendBean.SendHis his = new GroupSendBean.SendHis();
        his.type = 1;
        his.mMembers = members;
        his.textMessage = new TextMessageBean(text, System.currentTimeMillis() / 1000);
        GroupSendBean history = GroupSendBean.load();
        history.hisList.add(0, his);
        history.save();
        finish();
    }
}
