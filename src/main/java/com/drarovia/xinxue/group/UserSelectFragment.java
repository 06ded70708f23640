/*
 * Lets the user pick contacts as recipients and keeps the choice in mMembers, which starts from
 * the "Members" argument. initView links a ContactPresenter and the ContactListView, passing the
 * list in, then loads the contacts. Single and select-all changes add or remove member entries by
 * account, then refresh the count label and, when the host is SelectSendUserActivity, its count.
 * Text typed in the search box filters the list through initData.
 */
package com.drarovia.xinxue.group;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.drarovia.phone.tuikit.tuicontact.bean.ContactItemBean;
import com.drarovia.phone.tuikit.tuicontact.bean.GroupMemberInfo;
import com.drarovia.phone.tuikit.tuicontact.presenter.ContactPresenter;
import com.drarovia.phone.tuikit.tuicontact.ui.view.ContactListView;
import com.drarovia.xinxue.R;

import java.util.ArrayList;
import java.util.List;

public class UserSelectFragment extends Fragment {
    private ContactListView mContactListView;
    private ContactPresenter presenter;
    /**
     * The list assigned here is replaced in onCreateView by the argument list, or by a new empty
     * list when that argument is missing.
     */
    public ArrayList<GroupMemberInfo> mMembers = new ArrayList<>();
    private TextView mSelectAllView;
    private EditText mEdtSearch;
    private ImageView mImgvDelete;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_users, container, false);
        // getArguments must not be null here; the cast is unchecked.
        mMembers = (ArrayList<GroupMemberInfo>) getArguments().getSerializable("Members");
        if (mMembers == null) {
            mMembers = new ArrayList<>();
        }
        initView(view);
        return view;
    }

    public void initView(View view) {
        mEdtSearch = view.findViewById(R.id.edt_search);
        // This view acts as the select-all toggle, and its label shows the selected count.
        mSelectAllView = view.findViewById(R.id.cancel_button);
        mImgvDelete = view.findViewById(R.id.imgv_delete);
        mContactListView = view.findViewById(R.id.select_member_list);
        // The presenter and the list view get references to each other before loadDataSource runs.
        presenter = new ContactPresenter();
        presenter.setFriendListListener();
        mContactListView.setPresenter(presenter, mMembers);
        presenter.setContactListView(mContactListView);
        mContactListView.loadDataSource(1);
        mSelectAllView.setOnClickListener(v -> mContactListView.onDataAllChanged());
        mContactListView.setOnSelectAllChangedListener(new ContactListView.OnSelectAllChangedListener() {
            @Override
            public void onSelectAllChanged(List<ContactItemBean> contactBeanList, boolean isSelect) {
                // The list is cleared first, so select-all rebuilds it from contactBeanList, and
                // deselect-all leaves it empty because the removal loop finds nothing. The label
                // is rewritten on each pass, so three contacts end as "全选(3)"; an empty bean list
                // leaves the label unchanged.
                mMembers.clear();
                for (ContactItemBean bean : contactBeanList) {
                    if (isSelect) {
                        GroupMemberInfo memberInfo = new GroupMemberInfo();
                        memberInfo.setAccount(bean.getId());
                        // Display name: remark "A" with nickname "B" gives "A(B)", a remark alone
                        // gives "A", and an empty remark falls back to the nickname.
                        if (!TextUtils.isEmpty(bean.getRemark())) {
                            if (TextUtils.isEmpty(bean.getNickName())) {
                                memberInfo.setNickName(bean.getRemark());
                            } else {
                                memberInfo.setNickName(bean.getRemark() + "(" + bean.getNickName() + ")");
                            }
                        } else {
                            memberInfo.setNickName(bean.getNickName());
                        }
                        memberInfo.setFriend(true);
                        mMembers.add(memberInfo);
                        mSelectAllView.setText("全选(" + mMembers.size() + ")");
                    } else {
                        // Going backwards keeps indices valid while removing, and every entry with
                        // that account is removed, duplicates included.
                        for (int i = mMembers.size() - 1; i >= 0; i--) {
                            if (mMembers.get(i).getAccount().equals(bean.getId())) {
                                mMembers.remove(i);
                            }
                        }
                        mSelectAllView.setText("全选(" + mMembers.size() + ")");
                    }
                }
                // Only this host type is told to refresh its selected count.
                if (getActivity() instanceof SelectSendUserActivity) {
                    ((SelectSendUserActivity) getActivity()).setSelectCount();
                }
            }
        });

        mContactListView.setOnSelectChangeListener(new ContactListView.OnSelectChangedListener() {
            @Override
            public void onSelectChanged(ContactItemBean contactItemBean, boolean isSelect) {
                if (isSelect) {
                    GroupMemberInfo memberInfo = new GroupMemberInfo();
                    memberInfo.setAccount(contactItemBean.getId());
                    if (!TextUtils.isEmpty(contactItemBean.getRemark())) {
                        if (TextUtils.isEmpty(contactItemBean.getNickName())) {
                            memberInfo.setNickName(contactItemBean.getRemark());
                        } else {
                            memberInfo.setNickName(contactItemBean.getRemark() + "(" + contactItemBean.getNickName() + ")");
                        }
                    } else {
                        memberInfo.setNickName(contactItemBean.getNickName());
                    }
                    memberInfo.setFriend(true);
                    mMembers.add(memberInfo);
                    mSelectAllView.setText("全选(" + mMembers.size() + ")");
                } else {
                    for (int i = mMembers.size() - 1; i >= 0; i--) {
                        if (mMembers.get(i).getAccount().equals(contactItemBean.getId())) {
                            mMembers.remove(i);
                        }
                    }
                    mSelectAllView.setText("全选(" + mMembers.size() + ")");
                }
                if (getActivity() instanceof SelectSendUserActivity) {
                    ((SelectSendUserActivity) getActivity()).setSelectCount();
                }
            }
        });

        mEdtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() == 0) {
                    mImgvDelete.setVisibility(View.GONE);
                } else {
                    mImgvDelete.setVisibility(View.VISIBLE);
                }
                // The key is trimmed, so input made only of spaces shows the full list again.
                String key = s.toString().trim();
                initData(key);
            }
        });

        mImgvDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text triggers afterTextChanged, which hides this icon and restores
                // the unfiltered list.
                mEdtSearch.setText("");
            }
        });
    }

    private void initData(String key) {
        // A null or empty key reloads the unfiltered list; any other key filters by it.
        if (key == null || TextUtils.isEmpty(key)) {
            mContactListView.onDataSourceChanged();
        } else {
            mContactListView.onDataSourceChanged(key);
        }
    }
}
