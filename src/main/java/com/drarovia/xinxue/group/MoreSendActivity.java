/*
 * Lists saved group sends and opens the send screen through the selectSending route. History is
 * reloaded from GroupSendBean on each resume, so an entry saved by the send screen, which finishes
 * itself, appears on return.
 */
package com.drarovia.xinxue.group;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.drarovia.phone.tuikit.tuicontact.bean.GroupMemberInfo;
import com.drarovia.xinxue.R;
import com.drarovia.xinxue.bean.GroupSendBean;
import com.galdalor.common.RoutePath;

import java.util.ArrayList;

/**
 * 群发记录
 */
@Route(path = RoutePath.groupSend)
public class MoreSendActivity extends AppCompatActivity {
    private SendListAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more_send);
        RecyclerView list = findViewById(R.id.rv_send_list);
        list.setLayoutManager(new LinearLayoutManager(this));
        // Starts empty; data only arrives in onResume.
        mAdapter = new SendListAdapter(this, new ArrayList<>());
        list.setAdapter(mAdapter);
        findViewById(R.id.bt_new_send).setOnClickListener(v -> ARouter.getInstance().build(RoutePath.selectSending).navigation(this));
    }

    @Override
    protected void onResume() {
        super.onResume();
        mAdapter.setList(GroupSendBean.load().hisList);
    }

    /**
     * 收件人昵称，用顿号隔开；没有昵称时用账号
     */
    public static String getNames(ArrayList<GroupMemberInfo> members) {
        StringBuilder names = new StringBuilder();
        for (GroupMemberInfo member : members) {
            // The separator goes before every name except the first.
            if (names.length() > 0) names.append("、");
            // For example, nickname n1 and an empty nickname with account u2 give n1、u2.
            names.append(TextUtils.isEmpty(member.getNickName()) ? member.getAccount() : member.getNickName());
        }
        return names.toString();
    }
}
