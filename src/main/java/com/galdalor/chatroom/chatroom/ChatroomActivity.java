/*
 * Runs a live-class screen with a video area on top and tabbed pages below. The video area either
 * plays a stream URL or joins a TRTC channel for voice linking. Startup is a chain of callbacks:
 * the permission request leads to initView, then initData resolves the room id, dsAuth fetches the
 * live token and user id, and getRoomInfo loads RoomInfo, starts playback and builds the tabs.
 * getIsBlack can then close the screen. The field pullType holds the source mode that startPlay,
 * startLink, the line dialog and endPlay share: 1 plays the URL as is, 2 swaps http for webrtc,
 * and 3 uses the TRTC channel. Rotation swaps a portrait layout that has tabs for a full-screen
 * landscape layout with a message overlay.
 */
package com.galdalor.chatroom.chatroom;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.galdalor.chatroom.R;
import com.galdalor.chatroom.chatroom.bean.RoomInfo;
import com.galdalor.chatroom.chatroom.live.ChatRoomFragmentAdapter;
import com.galdalor.chatroom.chatroom.live.TRtcControl;
import com.galdalor.chatroom.chatroom.live.TRtcTzSdkEngineImpl;
import com.galdalor.chatroom.chatroom.view.ChatRoomMessageFragment;
import com.galdalor.chatroom.chatroom.view.NoScrollViewPager;
import com.galdalor.chatroom.chatroom.view.SelectLinkDialog;
import com.galdalor.chatroom.utls.DisplayUtil;
import com.galdalor.chatroom.utls.LogUtil;
import com.galdalor.chatroom.utls.ScreenUtil;
import com.galdalor.chatroom.utls.ToastUtil;
import com.galdalor.common.RoutePath;
import com.galdalor.common.UrlParams;
import com.galdalor.common.User;
import com.galdalor.common.utils.PreviewImageLoader;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.StatusCode;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.chatroom.ChatRoomService;
import com.previewlibrary.ZoomMediaLoader;
import com.tbruyelle.rxpermissions3.RxPermissions;
import com.tencent.live2.V2TXLiveDef;
import com.tencent.live2.V2TXLivePlayer;
import com.tencent.live2.V2TXLivePlayerObserver;
import com.tencent.live2.impl.V2TXLivePlayerImpl;
import com.tencent.rtmp.ui.TXCloudVideoView;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.GetBuilder;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView;

import okhttp3.Call;

import org.json.JSONObject;

@Route(path = RoutePath.liveChatroom)
public class ChatroomActivity extends TRTCBaseActivity implements TRtcControl {
    private static final String TAG = ChatroomActivity.class.getSimpleName();
    /**
     * Pages for the view pager, filled in getRoomInfo; each entry pairs by index with the title at
     * the same index in tabNames.
     */
    private ArrayList<Fragment> fragmentList = new ArrayList<>();
    private NoScrollViewPager mViewPager;
    private MagicIndicator mMagicIndicator;
    private ChatRoomFragmentAdapter mChatRoomFragmentAdapter;
    private List<String> tabNames = new ArrayList<>();
    private TXCloudVideoView avRootViewForRtc;
    private FrameLayout mPlayerLayout;
    private ImageView mIvCover, mIcPlay;
    private TextView mTvSelectLink;
    /**
     * Written only by setPortraitUi; onBackPressed reads it so that back in landscape rotates to
     * portrait instead of closing the screen.
     */
    public boolean mIsCurPortrait = true;
    private ImageView mIvFull, mIvBack;
    /**
     * Runs the delayed hiding of the full-screen and back buttons; a tap on mOnlyClickLayout
     * clears every pending post on it.
     */
    private Handler mHandler = new Handler();
    /**
     * Delay in milliseconds before the full-screen and back buttons hide again.
     */
    private int mDelayMillis = 5000;
    private TRtcTzSdkEngineImpl tRtcTzSdkEngine;
    private RxPermissions mRxPermissions;
    /**
     * Empty means no stream is known; startPlay then returns early and the line button shows a
     * toast instead of opening the dialog.
     */
    public String mPlayURL;
    private RoomInfo mRoomInfo;
    private LinearLayout mLlTab;
    private User mUserBean;
    private String mToken;
    /**
     * Source mode: 1 plays mPlayURL, 2 plays it with http replaced by webrtc, 3 joins the TRTC
     * channel through tRtcTzSdkEngine.
     */
    private int pullType = 1;
    /**
     * Created lazily in startPlay and set to null in endPlay, so each startPlay after an endPlay
     * builds a new player.
     */
    private V2TXLivePlayer mLivePlayer;

    private RelativeLayout llDanmu;
    private RecyclerView rv_message_land;
    private ImageView iv_open_close;
    private FrameLayout mOnlyClickLayout;
    private TextView tv_click_send;
    /**
     * Whether the landscape message overlay is shown; it is kept across rotations and reapplied in
     * onConfigurationChanged.
     */
    private boolean isOpenMessage = true;
    /**
     * True while a voice link has been requested; onFirstFrameReceived reads it to decide whether
     * to start voice chat.
     */
    public boolean mStartLink;
    /**
     * Set only when the room menu has an entry with cid 1; the config-change and activity-result
     * paths null-check it before use.
     */
    private ChatRoomMessageFragment mMessageFragment;
    private TextView tvMsgTip;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setStatusBarColor(getResources().getColor(R.color.black_2));
        setContentView(R.layout.activity_chatroom);
        //预览图片终端全屏
        ZoomMediaLoader.getInstance().init(new PreviewImageLoader());
        // Mode 1 is the default until getRoomInfo reads play_style.
        pullType = 1;
        // initData and dsAuth read roomId, channel_id and fansId from this object, so the intent
        // must carry it under "userBean".
        mUserBean = (User) getIntent().getSerializableExtra("userBean");
        if (null == mRxPermissions) {
            mRxPermissions = new RxPermissions(this);
        }
        // The callback ignores the granted flag, so views and data load whatever the user answers.
        // initView has to run before initData, because the network callbacks write to views such
        // as mIvCover and rv_message_land.
        mRxPermissions.request(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_EXTERNAL_STORAGE)
                .subscribe(granted -> {
                    initView();
                    initData();
                });
    }

    @Override
    public void onError(int error) {
    }

    @Override
    public void onJoinChannelResult(long result) {

    }

    @Override
    public void onLeaveChannelResult(int result) {

    }

    /**
     * Called by the TRTC engine once the first remote frame arrives after joinChannel. Voice chat
     * starts here only when startLink asked for it, so that it begins after the channel is live. A
     * mode-3 join from the line dialog clears mStartLink first, so that path only watches.
     */
    @Override
    public void onFirstFrameReceived(String uuid, String userName, String roomId, int streamType) {
        if (mStartLink) {
            tRtcTzSdkEngine.voiceChat();
        }
    }

    /**
     * Called after voiceChat sends its first packet; the chat fragment is told that the link
     * succeeded.
     */
    @Override
    public void onFirstPacketSent(String uuid, String userName, String roomId, int streamType) {
        mMessageFragment.setLinkSuccess();
    }

    /**
     * Toggles the voice link. When the channel is not joined yet, the live player is stopped and
     * the channel joined. voiceChat then starts from onFirstFrameReceived once a frame arrives.
     * When the channel is already joined (mode 3), voiceChat starts at once. While linked, this
     * call hangs up and clears mStartLink, so the next call links again.
     */
    public void startLink() {
        if (mStartLink) {
            mStartLink = false;
            tRtcTzSdkEngine.hangUp();
        } else {
            mStartLink = true;
            if (pullType != 3) {
                endPlay();
                pullType = 3;
                mIvCover.setVisibility(View.GONE);
                mIcPlay.setVisibility(View.GONE);
                // Needs mRoomInfo from getRoomInfo and user_id from dsAuth, so linking only works
                // after the startup chain has finished.
                tRtcTzSdkEngine.joinChannel(ChatroomActivity.this, mRoomInfo.direct_seeding.ds_id, mUserBean.user_id);
            } else {
                tRtcTzSdkEngine.voiceChat();
            }
        }
    }

    /**
     * Only hangs up an active link; pullType and the joined channel stay as they are, so the video
     * keeps coming from the channel.
     */
    public void endLink() {
        if (mStartLink) {
            mStartLink = false;
            tRtcTzSdkEngine.hangUp();
        }
    }

    public void startPlayWithUrl(String playUrl) {
        mPlayURL = playUrl.replace("m3u8", "flv");
        startPlay();
    }

    public void startPlay() {
        // The cover and play icon are hidden before the empty check, so an empty URL leaves a bare
        // video area.
        mIvCover.setVisibility(View.GONE);
        mIcPlay.setVisibility(View.GONE);
        if (TextUtils.isEmpty(mPlayURL)) {
            return;
        }
        // The player renders into the same view that the TRTC engine uses; its observer only logs.
        if (null == mLivePlayer) {
            mLivePlayer = new V2TXLivePlayerImpl(this);
            mLivePlayer.setRenderView(avRootViewForRtc);
            mLivePlayer.setRenderFillMode(V2TXLiveDef.V2TXLiveFillMode.V2TXLiveFillModeFit);
            mLivePlayer.setObserver(new V2TXLivePlayerObserver() {
                @Override
                public void onError(V2TXLivePlayer player, int code, String msg, Bundle extraInfo) {
                    Log.e(TAG, "[Player] onError: player-" + player + " code-" + code + " msg-" + msg + " info-" + extraInfo);
                }

                @Override
                public void onVideoLoading(V2TXLivePlayer player, Bundle extraInfo) {
                    Log.i(TAG, "[Player] onVideoLoading: player-" + player + ", extraInfo-" + extraInfo);
                }

                @Override
                public void onVideoPlaying(V2TXLivePlayer player, boolean firstPlay, Bundle extraInfo) {
                    Log.i(TAG, "[Player] onVideoPlaying: player-" + player + " firstPlay-" + firstPlay + " info-" + extraInfo);
                }

                @Override
                public void onVideoResolutionChanged(V2TXLivePlayer player, int width, int height) {
                    Log.i(TAG, "[Player] onVideoResolutionChanged: player-" + player + " width-" + width + " height-" + height);
                }
            });
        }
        int result = mLivePlayer.startLivePlay(2 == pullType ? mPlayURL.replace("http", "webrtc") : mPlayURL);
        Log.d(TAG, "startPlay : " + result);
    }

    /**
     * Binds views and wires the click handlers. It also creates the TRTC engine, which the line
     * dialog, startLink and endPlay all use afterwards.
     */
    private void initView() {
        avRootViewForRtc = findViewById(R.id.trtc_video_view);
        mViewPager = findViewById(R.id.chat_room_viewpager);
        mMagicIndicator = findViewById(R.id.tl_cate);
        mIvCover = findViewById(R.id.iv_cover);
        mIcPlay = findViewById(R.id.ic_play);
        mTvSelectLink = findViewById(R.id.tv_select_link);
        mIvFull = findViewById(R.id.iv_full);
        mIvBack = findViewById(R.id.iv_back);
        mPlayerLayout = findViewById(R.id.player_layout);
        mLlTab = findViewById(R.id.ll_tab);
        mOnlyClickLayout = findViewById(R.id.only_click_layout);

        llDanmu = findViewById(R.id.ll_danmu);
        rv_message_land = findViewById(R.id.rv_message_land);
        tv_click_send = findViewById(R.id.tv_click_send);
        iv_open_close = findViewById(R.id.iv_open_close);
        tvMsgTip = findViewById(R.id.tv_msg_tip);

        // Toggles the landscape message overlay and swaps the icon to show the action the next tap
        // will take.
        iv_open_close.setOnClickListener(v -> {
            if (isOpenMessage) {
                llDanmu.setVisibility(View.GONE);
                iv_open_close.setBackgroundResource(R.mipmap.icon_danmu_open);
            } else {
                llDanmu.setVisibility(View.VISIBLE);
                iv_open_close.setBackgroundResource(R.mipmap.icon_danmu_close);
            }
            isOpenMessage = !isOpenMessage;

        });
        // The engine draws into avRootViewForRtc and reports back to this activity through
        // TRtcControl.
        tRtcTzSdkEngine = new TRtcTzSdkEngineImpl(this, avRootViewForRtc);
        tRtcTzSdkEngine.settRtcControl(this);
        mTvSelectLink.setOnClickListener(v -> {
            if (TextUtils.isEmpty(mPlayURL)) {
                ToastUtil.showToast(this, "直播尚未开始");
                return;
            }
            // endPlay runs before any choice and stops the current source.
            // Dialog choice -1 maps to mode 1, 1 to mode 2, and 2 to mode 3, which joins the TRTC
            // channel.
            SelectLinkDialog selectLinkDialog = new SelectLinkDialog(ChatroomActivity.this, which -> {
                // Shows the raw choice number as a toast.
                ToastUtil.showToast(this, which + "");
                endPlay();
                // Cleared so that a frame from a channel joined here does not start voice chat in
                // onFirstFrameReceived.
                mStartLink = false;
                switch (which) {
                    case -1:
                        pullType = 1;
                        startPlay();
                        break;
                    case 1:
                        pullType = 2;
                        startPlay();
                        break;
                    case 2:
                        pullType = 3;
                        mIvCover.setVisibility(View.GONE);
                        mIcPlay.setVisibility(View.GONE);
                        tRtcTzSdkEngine.joinChannel(ChatroomActivity.this, mRoomInfo.direct_seeding.ds_id, mUserBean.user_id);
                        break;
                    // Any other choice leaves playback stopped, with the cover and play icon
                    // showing, as endPlay left them.
                    default:
                        break;
                }
            });
            selectLinkDialog.show();
        });
        mIvFull.setOnClickListener(v -> {
            onClickSwitchScreen();
        });
        mIvBack.setOnClickListener(v -> {
            onBackPressed();
        });
        // The play icon shows only when there is no stream or after endPlay, so a tap just shows
        // the not-started toast.
        mIcPlay.setOnClickListener(v -> {
            ToastUtil.showToast(this, "直播尚未开始");
        });
        mOnlyClickLayout.setOnClickListener(v -> {
            // True when the buttons are currently visible. A tap then hides them and cancels the
            // pending hide. Otherwise the tap shows them and schedules a hide after mDelayMillis,
            // 5000 ms.
            boolean gone = mIvFull.getVisibility() == View.VISIBLE;
            mIvFull.setVisibility(gone ? View.INVISIBLE : View.VISIBLE);
            mIvBack.setVisibility(gone ? View.INVISIBLE : View.VISIBLE);
            if (!gone) {
                mHandler.postDelayed(() -> {
                    mIvFull.setVisibility(View.GONE);
                    mIvBack.setVisibility(View.GONE);
                }, mDelayMillis);
            } else {
                mHandler.removeCallbacksAndMessages(null);
            }
        });
        // First auto-hide, counted from when the views are bound.
        mHandler.postDelayed(() -> {
            mIvFull.setVisibility(View.GONE);
            mIvBack.setVisibility(View.GONE);
        }, mDelayMillis);
    }

    /**
     * Stops the live player and the TRTC channel; the NIM chat room is left only when the screen
     * is destroyed, since a line switch, a voice link and the live's end keep the room open. The
     * view block runs only after initView has set mIvCover, since views are bound inside the
     * permission callback.
     */
    public void endPlay() {
        if (null != mIvCover) {
            mIvCover.setVisibility(View.VISIBLE);
            mIcPlay.setVisibility(View.VISIBLE);
            // leaveChannel is called in every mode, not only in mode 3, before the player is
            // stopped.
            tRtcTzSdkEngine.leaveChannel();
            if (null != mLivePlayer) {
                // stopPlay runs only when isPlaying reports 1; the reference is dropped either
                // way.
                if (1 == mLivePlayer.isPlaying()) {
                    mLivePlayer.stopPlay();
                }
                mLivePlayer = null;
            }
        }
        if (!isDestroyed()) return;
        try {
            if (null != mRoomInfo) {
                NIMClient.getService(ChatRoomService.class).exitChatRoom(mRoomInfo.direct_seeding.chatroom_id);
            }
            // Logs out of NIM unless the status is one of the states that checkLoginState lists.
            if (!checkLoginState()) {
                NIMClient.getService(AuthService.class).logout();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true for UNLOGIN, KICKOUT, KICK_BY_OTHER_CLIENT and PWD_ERROR, and false for any
     * other NIM status, including a logged-in one.
     */
    public boolean checkLoginState() {
        StatusCode status = NIMClient.getStatus();
        LogUtil.d(TAG, "checkLoginState : " + status.getValue());
        switch (status) {
            case UNLOGIN:
            case KICKOUT:
            case KICK_BY_OTHER_CLIENT:
            case PWD_ERROR:
                return true;
            default:
                return false;
        }
    }

    /**
     * Without a roomId, the room id is looked up from channel_id and stored in mUserBean.roomId
     * before dsAuth runs. A non-200 code shows the server message and closes the screen. A network
     * error or a parse failure is only logged, and the chain stops there.
     */
    private void initData() {
        if (TextUtils.isEmpty(mUserBean.roomId)) {
            Map<String, String> map = new HashMap<>();
            map.put("channel_code", mUserBean.channel_id);
            GetBuilder builder = OkHttpUtils.get();
            builder.url(UrlParams.LiveApi2Url + "customer/channel/getDsIdByChannelId");
            builder.params(map);
            builder.build().execute(new StringCallback() {
                @Override
                public void onError(Call call, Exception e, int id) {
                    LogUtil.d("##### StringCallback =" + e.getMessage());
                }

                @Override
                public void onResponse(String response, int id) {
                    try {
                        LogUtil.d("##### StringCallback =" + response);
                        JSONObject jsonObject = new JSONObject(response);
                        if ("200".equals(jsonObject.optString("code"))) {
                            mUserBean.roomId = jsonObject.getJSONObject("data").optString("ds_id");
                            dsAuth();
                        } else {
                            ToastUtil.showToast(ChatroomActivity.this, jsonObject.optString("message"));
                            finish();
                        }
                    } catch (Exception e) {
                        LogUtil.e("### StringCallback =" + e.getMessage());
                    }
                }
            });
        } else {
            dsAuth();
        }
    }

    /**
     * Sends fansId and roomId. A 200 code with result "true" stores liveToken and user_id, which
     * getRoomInfo and the TRTC join need. Any other result, another code or a parse failure closes
     * the screen. A network error is only logged.
     */
    private void dsAuth() {
        Map<String, String> map = new HashMap<>();
        map.put("fans_id", mUserBean.fansId);
        map.put("ds_id", mUserBean.roomId);
        GetBuilder builder = UrlParams.getNormalHttpUtils();
        builder.url(UrlParams.BaseUrl + "stu/course/dsAuth");
        builder.params(map);
        builder.build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                LogUtil.d("##### StringCallback =" + e.getMessage());
            }

            @Override
            public void onResponse(String response, int id) {
                try {
                    LogUtil.d("##### StringCallback =" + response);
                    JSONObject jsonObject = new JSONObject(response);
                    if ("200".equals(jsonObject.optString("code"))) {
                        JSONObject data = jsonObject.getJSONObject("data");
                        if ("true".equals(data.optString("result"))) {
                            mUserBean.liveToken = data.optString("liveToken");
                            mUserBean.user_id = data.optString("user_id");
                            getRoomInfo();
                        } else {
                            ToastUtil.showToast(ChatroomActivity.this, "您没有班课权限!");
                            ChatroomActivity.this.finish();
                        }
                    } else {
                        ToastUtil.showToast(ChatroomActivity.this, jsonObject.optString("message"));
                        ChatroomActivity.this.finish();
                    }
                } catch (Exception e) {
                    LogUtil.e("### StringCallback =" + e.getMessage());
                    ToastUtil.showToast(ChatroomActivity.this, "请输入正确的房间id");
                    ChatroomActivity.this.finish();
                }
            }
        });
    }

    /**
     * 黑名单
     */
    private void getIsBlack() {
        // mToken comes from the getRoomInfo response, so this call has to follow it; user_id is
        // sent as fans_id.
        Map<String, String> map = new HashMap<>();
        map.put("token", mToken);
        map.put("ds_id", mUserBean.roomId);
        map.put("fans_id", mUserBean.user_id);
        PostFormBuilder builder = UrlParams.postNormalHttpUtils();
        builder.url(UrlParams.LiveApi2Url + "api/ds/getIsBlack");
        builder.params(map);
        builder.build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                LogUtil.d("##### StringCallback =" + e.getMessage());
            }

            @Override
            public void onResponse(String response, int id) {
                try {
                    LogUtil.d("##### StringCallback =" + response);
                    JSONObject jsonObject = new JSONObject(response);
                    if ("200".equals(jsonObject.optString("code"))) {
                        JSONObject data = jsonObject.optJSONObject("data");
                        String inBlack = data.optString("in_black");
                        // Any in_black value other than "no", including an empty one when the
                        // field is absent, closes the screen. A non-200 code changes nothing.
                        if (!"no".equals(inBlack)) {
                            ToastUtil.showToast(ChatroomActivity.this, "请联系老师解除黑名单!");
                            ChatroomActivity.this.finish();
                        }
                    }
                } catch (Exception e) {
                    LogUtil.e("### StringCallback =" + e.getMessage());
                }
            }
        });
    }

    /**
     * Called once, after getRoomInfo has filled fragmentList and tabNames. The offscreen limit
     * equals the page count, so every page stays alive while swiping. The page listener does
     * nothing.
     */
    public void initViewPager() {
        mChatRoomFragmentAdapter = new ChatRoomFragmentAdapter(getSupportFragmentManager(), this, fragmentList);
        mViewPager.setAdapter(mChatRoomFragmentAdapter);
        mViewPager.setOffscreenPageLimit(fragmentList.size());
        mViewPager.setCurrentItem(0);
        mViewPager.setScroll(true);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int arg0) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });
        initMagicIndicator(mViewPager);
    }

    /**
     * Builds the tab bar from tabNames, with a rounded line indicator that accelerates out and
     * decelerates in. A tap on a title selects the matching page, and ViewPagerHelper keeps the
     * bar and pager in step.
     */
    private void initMagicIndicator(ViewPager vp) {
        CommonNavigator commonNavigator = new CommonNavigator(this);
        commonNavigator.setScrollPivotX(0.65f);
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                indicator.setMode(LinePagerIndicator.MODE_EXACTLY);
                indicator.setLineHeight(DisplayUtil.dip2px(context, 5));
                indicator.setLineWidth(DisplayUtil.dip2px(context, 20));
                indicator.setRoundRadius(DisplayUtil.dip2px(context, 5));
                indicator.setStartInterpolator(new AccelerateInterpolator());
                indicator.setEndInterpolator(new DecelerateInterpolator(2.0f));
                indicator.setColors(Color.parseColor("#3073F4"));
                return indicator;
            }

            @Override
            public int getCount() {
                return tabNames.size();
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int i) {
                SimplePagerTitleView colorTransitionPagerTitleView = new ColorTransitionPagerTitleView(context);
                colorTransitionPagerTitleView.setText(tabNames.get(i));
                colorTransitionPagerTitleView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                int padding = DisplayUtil.dip2px(context, 18);
                // The first title gets 1.5 times the left padding, truncated to int; for example,
                // 54 px becomes 81 px.
                if (i == 0) {
                    colorTransitionPagerTitleView.setPadding((int) (padding * 1.5), 0, padding, 0);
                } else {
                    colorTransitionPagerTitleView.setPadding(padding, 0, padding, 0);
                }
                colorTransitionPagerTitleView.setNormalColor(Color.parseColor("#303943"));
                colorTransitionPagerTitleView.setSelectedColor(Color.parseColor("#3073F4"));
                colorTransitionPagerTitleView.setOnClickListener(v -> vp.setCurrentItem(i));
                return colorTransitionPagerTitleView;
            }
        });
        mMagicIndicator.setNavigator(commonNavigator);
        ViewPagerHelper.bind(mMagicIndicator, vp);
    }

    /**
     * 旋转屏幕
     */
    public void onClickSwitchScreen() {
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        // Returns when the views are not bound yet, which is the case until the permission
        // callback has run initView.
        if (null == mPlayerLayout) {
            return;
        }
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // Reapplies the saved overlay state, because portrait always hides the overlay and its
            // toggle.
            if (!isOpenMessage) {
                llDanmu.setVisibility(View.GONE);
                iv_open_close.setBackgroundResource(R.mipmap.icon_danmu_open);
            } else {
                llDanmu.setVisibility(View.VISIBLE);
                iv_open_close.setBackgroundResource(R.mipmap.icon_danmu_close);
            }
            iv_open_close.setVisibility(View.VISIBLE);
            if (null != mMessageFragment && mMessageFragment.isAdded()) {
                mMessageFragment.onScreenChanged(true);
            }
            setPortraitUi(false);
            WindowManager.LayoutParams attrs = getWindow().getAttributes();
            attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            getWindow().setAttributes(attrs);
            // The full-screen flag is set both through the attributes and through addFlags. The
            // player then takes the full screen height.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            ViewGroup.LayoutParams layoutParams = mPlayerLayout.getLayoutParams();
            layoutParams.height = ScreenUtil.getScreenHeight(this);
            mPlayerLayout.setLayoutParams(layoutParams);
        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            llDanmu.setVisibility(View.GONE);
            iv_open_close.setVisibility(View.GONE);
            if (null != mMessageFragment && mMessageFragment.isAdded()) {
                mMessageFragment.onScreenChanged(false);
            }
            setPortraitUi(true);
            ViewGroup.LayoutParams layoutParams = mPlayerLayout.getLayoutParams();
            // Portrait restores a fixed 202 dp player height and hides the tabs' counterpart
            // overlay.
            layoutParams.height = DisplayUtil.dip2px(this, 202.0f);
            mPlayerLayout.setLayoutParams(layoutParams);
            WindowManager.LayoutParams attrs = getWindow().getAttributes();
            attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().setAttributes(attrs);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    @Override
    public void onBackPressed() {
        // In landscape, back rotates to portrait instead of leaving the screen.
        if (mIsCurPortrait) {
            super.onBackPressed();
        } else {
            onClickSwitchScreen();
        }
    }

    public void setPortraitUi(boolean isPortrait) {
        // The flag is recorded even before the views exist; the view changes need mViewPager.
        // Landscape also turns off pager swiping.
        mIsCurPortrait = isPortrait;
        if (null == mViewPager) {
            return;
        }
        if (isPortrait) {
            mViewPager.setScroll(true);
            mLlTab.setVisibility(View.VISIBLE);
            mViewPager.setVisibility(View.VISIBLE);
        } else {
            mViewPager.setScroll(false);
            mLlTab.setVisibility(View.GONE);
            mViewPager.setVisibility(View.GONE);
        }
    }

    /**
     * Loads room details with the live token. It then starts playback and builds one tab per
     * supported menu entry, and it finishes by calling initViewPager.
     */
    private void getRoomInfo() {
        Map<String, String> map = new HashMap<>();
        map.put("token", mUserBean.liveToken);
        map.put("ds_id", mUserBean.roomId);
        PostFormBuilder builder = UrlParams.postNormalHttpUtils();
        builder.url(UrlParams.LiveApi2Url + "api/init/index/index");
        builder.params(map);
        builder.build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                LogUtil.d("##### StringCallback =" + e.getMessage());
            }

            @Override
            public void onResponse(String response, int id) {
                try {
                    LogUtil.d("##### StringCallback =" + response);
                    JSONObject jsonObject = new JSONObject(response);
                    String status = jsonObject.optString("code");
                    // Read from the top level whatever the code; getIsBlack and the chat fragment
                    // use it.
                    mToken = jsonObject.optString("token");
                    if ("200".equals(status)) {
                        String data = jsonObject.optString("data");
                        // an empty pull_url string is turned into an empty object so Gson can parse it
                        if (data.contains("\"pull_url\":\"\"")) {
                            data = data.replace("\"pull_url\":\"\"", "\"pull_url\":{}");
                        }
                        Gson gson = new Gson();
                        // data is parsed into RoomInfo; the direct_seeding, pull_url and ds_menu
                        // fields are dereferenced below without null checks.
                        RoomInfo roominfo = gson.fromJson(data, RoomInfo.class);
                        mRoomInfo = roominfo;
                        //黑名单
                        getIsBlack();

                        Glide.with(ChatroomActivity.this).load(roominfo.direct_seeding.pic_url).into(mIvCover);
                        String playStyle = roominfo.direct_seeding.play_style;
                        // play_style "3" selects mode 2; any other value keeps the mode that
                        // onCreate set.
                        if ("3".equals(playStyle)) {
                            pullType = 2;
                        }
                        // With no flv_url, the cover and play icon stay visible and nothing plays
                        // until startPlayWithUrl supplies a URL.
                        if (TextUtils.isEmpty(roominfo.pull_url.flv_url)) {
                            mIvCover.setVisibility(View.VISIBLE);
                            mIcPlay.setVisibility(View.VISIBLE);
                        } else {
                            mPlayURL = roominfo.pull_url.flv_url;
                            startPlay();
                        }
                        // fragmentList and tabNames are appended together, so index i of one
                        // matches the tab title at index i of the other. Menu entries other than
                        // cid 1, 3 and 5 add no tab.
                        for (RoomInfo.DsMenuBean dsMenuBean : roominfo.ds_menu) {
                            if (dsMenuBean.cid == 1) {
                                mMessageFragment = ChatRoomMessageFragment.newInstance(mRoomInfo, mToken, mUserBean);
                                mMessageFragment.setRecyclerviewLayout(ChatroomActivity.this, rv_message_land, tv_click_send, tvMsgTip);
                                fragmentList.add(mMessageFragment);
                                tabNames.add("互动聊天");
                            } else if (dsMenuBean.cid == 5) {
                                Bundle bundle = new Bundle();
                                bundle.putString("WebUrl", dsMenuBean.content);
                                ChatRoomWebFragment chatRoomWebFragment = new ChatRoomWebFragment();
                                chatRoomWebFragment.setArguments(bundle);
                                fragmentList.add(chatRoomWebFragment);
                                tabNames.add("嵌入网页");
                            } else if (dsMenuBean.cid == 3) {
                                Bundle bundle = new Bundle();
                                bundle.putString("WebContent", dsMenuBean.content);
                                ChatRoomFixedFragment chatRoomFixedFragment = new ChatRoomFixedFragment();
                                chatRoomFixedFragment.setArguments(bundle);
                                fragmentList.add(chatRoomFixedFragment);
                                tabNames.add("图文互动");
                            }
                        }
                        initViewPager();
                    } else if ("100067".equals(status) || "100068".equals(status)) {
                        ARouter.getInstance().build(RoutePath.mainLogin).navigation();
                        finish();
                    }
                } catch (Exception e) {
                    LogUtil.e("### StringCallback =" + e.getMessage());
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results arrive at the activity, so they are passed on to the chat fragment when it
        // exists.
        if (null != mMessageFragment) {
            mMessageFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        // After super.onDestroy, isDestroyed already reports true, so endPlay goes on to exit the
        // chat room and check the NIM login.
        super.onDestroy();
        endPlay();
    }

    @Override
    protected void onPermissionGranted() {
        initView();
        initData();
    }

    public RoomInfo getmRoomInfo() {
        return mRoomInfo;
    }
}
