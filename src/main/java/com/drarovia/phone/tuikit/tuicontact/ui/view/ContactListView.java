/*
 * Shows contacts as checkboxes with an optional text filter, while selection state lives in a list
 * of GroupMemberInfo that the caller owns. The view never edits that list: clicks and select-all
 * only notify listeners of the wanted state, then rebind so the boxes show whatever the listeners
 * changed. setPresenter must run before loadDataSource, and the presenter sends data back through
 * setDataSource. mAll holds every contact and mShown holds the filtered subset the adapter
 * displays.
 */
package com.drarovia.phone.tuikit.tuicontact.ui.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.drarovia.phone.tuikit.tuicontact.bean.ContactItemBean;
import com.drarovia.phone.tuikit.tuicontact.bean.GroupMemberInfo;
import com.drarovia.phone.tuikit.tuicontact.presenter.ContactPresenter;

import java.util.ArrayList;
import java.util.List;

/**
 * 可勾选的联系人列表；选中状态就是传入的收件人列表
 */
public class ContactListView extends RecyclerView {
    public static final int DataSource_FRIEND_LIST = 1;
    private ContactPresenter mPresenter;
    /**
     * Replaced by the list passed to setPresenter, which is shared rather than copied, so the
     * caller's edits show on the next bind.
     */
    private List<GroupMemberInfo> mSelected = new ArrayList<>();
    private final List<ContactItemBean> mAll = new ArrayList<>();
    private final List<ContactItemBean> mShown = new ArrayList<>();
    private OnSelectAllChangedListener mOnSelectAllChangedListener;
    private OnSelectChangedListener mOnSelectChangedListener;

    public interface OnSelectAllChangedListener {
        void onSelectAllChanged(List<ContactItemBean> contactBeanList, boolean isSelect);
    }

    public interface OnSelectChangedListener {
        void onSelectChanged(ContactItemBean contactItemBean, boolean isSelect);
    }

    public ContactListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutManager(new LinearLayoutManager(context));
        setAdapter(new Adapter<ViewHolder>() {
            @NonNull
            @Override
            public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                CheckBox box = new CheckBox(parent.getContext());
                // -1 and -2 are MATCH_PARENT and WRAP_CONTENT.
                box.setLayoutParams(new LayoutParams(-1, -2));
                box.setPadding(24, 24, 24, 24);
                // RecyclerView.ViewHolder is abstract, hence the empty subclass.
                return new ViewHolder(box) {
                };
            }

            @Override
            public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
                ContactItemBean bean = mShown.get(position);
                CheckBox box = (CheckBox) holder.itemView;
                // The label falls back from remark to nickname to id, skipping null or empty
                // values.
                box.setText(!TextUtils.isEmpty(bean.getRemark()) ? bean.getRemark()
                        : !TextUtils.isEmpty(bean.getNickName()) ? bean.getNickName() : bean.getId());
                box.setChecked(isSelected(bean));
                box.setOnClickListener(v -> {
                    // Passes the inverse of the current state, which is the state the user asked
                    // for.
                    if (mOnSelectChangedListener != null) mOnSelectChangedListener.onSelectChanged(bean, !isSelected(bean));
                    // Rebinds after the listener so the box shows the selection the listener left,
                    // undoing the checkbox's own toggle if nothing changed.
                    notifyItemChanged(holder.getAdapterPosition());
                });
            }

            @Override
            public int getItemCount() {
                return mShown.size();
            }
        });
    }

    public void setPresenter(ContactPresenter presenter, ArrayList<GroupMemberInfo> selected) {
        mPresenter = presenter;
        // Stored by reference; isSelected reads this list directly.
        mSelected = selected;
    }

    public void setOnSelectAllChangedListener(OnSelectAllChangedListener listener) {
        mOnSelectAllChangedListener = listener;
    }

    public void setOnSelectChangeListener(OnSelectChangedListener listener) {
        mOnSelectChangedListener = listener;
    }

    public void loadDataSource(int dataSource) {
        // Other values do nothing, and mPresenter must already be set.
        if (dataSource == DataSource_FRIEND_LIST) mPresenter.loadFriendListDataAsync();
    }

    public void setDataSource(List<ContactItemBean> data) {
        mAll.clear();
        // Copies the entries, so later changes to the passed list do not affect this view.
        mAll.addAll(data);
        onDataSourceChanged();
    }

    public void onDataSourceChanged() {
        // A null key shows every contact.
        onDataSourceChanged(null);
    }

    /**
     * 备注、昵称或账号包含 key 的联系人
     */
    public void onDataSourceChanged(String key) {
        mShown.clear();
        for (ContactItemBean bean : mAll) {
            // Matching is a case-sensitive substring test on remark, nickname or id, and an empty
            // key keeps every contact.
            if (TextUtils.isEmpty(key) || contains(bean.getRemark(), key) || contains(bean.getNickName(), key) || contains(bean.getId(), key)) {
                mShown.add(bean);
            }
        }
        getAdapter().notifyDataSetChanged();
    }

    /**
     * 全选所有联系人；已全选时全部取消
     */
    public void onDataAllChanged() {
        // Starts false for an empty list, so that case asks the listener to select, with an empty
        // list.
        boolean all = !mAll.isEmpty();
        // all stays true only if every contact is selected; with 3 contacts and 2 selected it
        // becomes false, so the listener is asked to select all.
        for (ContactItemBean bean : mAll) all &= isSelected(bean);
        // Covers all contacts, not only the filtered ones on screen, and hands over a copy.
        if (mOnSelectAllChangedListener != null) mOnSelectAllChangedListener.onSelectAllChanged(new ArrayList<>(mAll), !all);
        getAdapter().notifyDataSetChanged();
    }

    private boolean isSelected(ContactItemBean bean) {
        for (GroupMemberInfo info : mSelected) {
            // A contact counts as selected when any member's account equals its id, with null
            // matching null.
            if (TextUtils.equals(info.getAccount(), bean.getId())) return true;
        }
        return false;
    }

    private static boolean contains(String s, String key) {
        return s != null && s.contains(key);
    }
}
