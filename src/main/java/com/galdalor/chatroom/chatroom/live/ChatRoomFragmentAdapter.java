/*
 * Pager adapter over a list of fragments supplied by the caller. The list is kept by reference, so
 * the caller must call notifyDataSetChanged after changing it.
 */
package com.galdalor.chatroom.chatroom.live;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;

public class ChatRoomFragmentAdapter extends FragmentPagerAdapter {
    private final ArrayList<Fragment> mFragments;

    public ChatRoomFragmentAdapter(FragmentManager fm, Context context, ArrayList<Fragment> fragments) {
        // With this behaviour, off-screen pages stay below RESUMED and only the visible page is
        // resumed.
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        mFragments = fragments;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        return mFragments.get(position);
    }

    @Override
    public int getCount() {
        return mFragments.size();
    }
}
