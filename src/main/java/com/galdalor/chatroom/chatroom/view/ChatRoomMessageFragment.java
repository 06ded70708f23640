/*
 * Runs the chat panel of a live room. It reads the room's feature switches from the RoomInfo
 * argument, fetches an IM signature, joins the room's group through V2TIMManager, loads recent
 * comments over HTTP, and then appends group text messages as they arrive. Outgoing comments go to
 * a comment API first and are broadcast to the group only after a 200 answer. Control messages in
 * the same group toggle mute, gifts, picture comments, notices and mic-link state, and drive
 * playback in the hosting ChatroomActivity. After entry, the getHeartMode answer starts a
 * heartbeat chain, a NIMClient login and chat room entry, or both.
 */
package com.galdalor.chatroom.chatroom.view;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.galdalor.chatroom.R;
import com.galdalor.chatroom.chatroom.ChatroomActivity;
import com.galdalor.chatroom.chatroom.bean.ChatRoomMessage;
import com.galdalor.chatroom.chatroom.bean.DeleteMessage;
import com.galdalor.chatroom.chatroom.bean.RoomInfo;
import com.galdalor.chatroom.chatroom.bean.SendLinkMsg;
import com.galdalor.chatroom.utls.DisplayUtil;
import com.galdalor.chatroom.utls.GlideImageLoader;
import com.galdalor.chatroom.utls.LogUtil;
import com.galdalor.chatroom.utls.ToastUtil;
import com.galdalor.common.UrlParams;
import com.galdalor.common.User;
import com.galdalor.common.utils.MySessionCredentialProvider;
import com.galdalor.common.utils.OnThrottledClickListener;
import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.ui.ImageGridActivity;
import com.lzy.imagepicker.view.CropImageView;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.StatusCode;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.chatroom.ChatRoomService;
import com.netease.nimlib.sdk.chatroom.model.EnterChatRoomData;
import com.netease.nimlib.sdk.chatroom.model.EnterChatRoomResultData;
import com.tencent.cos.xml.CosXmlService;
import com.tencent.cos.xml.CosXmlServiceConfig;
import com.tencent.cos.xml.exception.CosXmlClientException;
import com.tencent.cos.xml.exception.CosXmlServiceException;
import com.tencent.cos.xml.listener.CosXmlProgressListener;
import com.tencent.cos.xml.listener.CosXmlResultListener;
import com.tencent.cos.xml.model.CosXmlRequest;
import com.tencent.cos.xml.model.CosXmlResult;
import com.tencent.cos.xml.transfer.COSXMLUploadTask;
import com.tencent.cos.xml.transfer.TransferConfig;
import com.tencent.cos.xml.transfer.TransferManager;
import com.tencent.cos.xml.transfer.TransferState;
import com.tencent.cos.xml.transfer.TransferStateListener;
import com.tencent.imsdk.v2.V2TIMCallback;
import com.tencent.imsdk.v2.V2TIMGroupListener;
import com.tencent.imsdk.v2.V2TIMGroupMemberInfo;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.imsdk.v2.V2TIMSimpleMsgListener;
import com.tencent.imsdk.v2.V2TIMValueCallback;
import com.tencent.qcloud.core.auth.QCloudCredentialProvider;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.lang.ref.WeakReference;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatRoomMessageFragment extends Fragment {

    /**
     * Passed when the image grid is opened. onActivityResult never checks it and filters by the
     * result code range instead.
     */
    public static final int REQUEST_CODE_PICK_PHOTO = 101;
    private RecyclerView mRvMessage;
    private RecyclerView rv_message_land;
    private LinearLayoutManager mManager;
    private LinearLayoutManager mManagerLand;
    private EditText editTextMessage;

    private User mUser;
    /**
     * The three argument keys are written by newInstance and read back by initData while the view
     * is created.
     */
    public static final String ROOM_INFO = "room_info";
    public static final String USER_INFO = "user_info";
    public static final String USER_TOKEN = "user_token";
    private Gson mGson = new Gson();
    private ChatroomMessageAdapter mMessageAdapter;
    private ChatroomMessageLandAdapter mMessageAdapterLand;
    /**
     * Both adapters get this same list when they are built. Later landscape refreshes copy the
     * portrait adapter's data through setList instead of relying on sharing.
     */
    private List<ChatRoomMessage> mChatRoomMessages = new ArrayList<>();
    /**
     * The group ID that setImMessage and sendMessage post to. getImSign copies it from
     * direct_seeding.room_id, which is the same ID joinImGroup joins.
     */
    private String mImRoomId = "";
    private String mToken;
    public ProgressDialog progressDialog;
    private ImageView mSendImg;

    private MarqueeTextView mTvNotice;
    private TextView mTvLinkTip;
    private ImageView mIvLink;
    private ImageMsgDialog mImageMsgDialog;
    private String mTlSign;
    private String mUidIm;
    private String chatroomId;
    /**
     * Hides the notice banner. setNotice removes any pending copy before posting a new one, so
     * only the latest notice's timer can fire.
     */
    Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            mTvNotice.setVisibility(View.GONE);
        }
    };
    /**
     * True when comment_on_off is "0", both at start and after a comment_on_off group message.
     * sendMessage refuses to post while it is set, but the say_self local path is checked before
     * it.
     */
    private boolean mIsMute;
    /**
     * Set only by the "gift" module or by GIFT_CHANGE_STATUS messages. It stays false until one of
     * them says "yes", so the flower and like buttons start out disabled.
     */
    private boolean mIsGift;
    private boolean mIsPicComment;
    private MyHandler mHandler = new MyHandler(this);
    private RoomInfo mRoomInfo;
    /**
     * Filled from the say_self params, where allHai comes from "all" and typeHai from "type". With
     * allHai "1" every send stays local, and with "2" a message is kept locally only when the
     * server rejects it. With typeHai "1" the local copy is also broadcast with module my_self_hi.
     */
    private boolean mSaySelf;
    private String allHai;
    private String typeHai;
    private TextView tv_click_send;
    private TextView tvMsgTip;
    /**
     * Whether the landscape list shows its last item. doScrollToBottom uses it to choose between
     * following new messages and showing the unread tip.
     */
    private boolean isBottom = true;
    /**
     * Counts received comments that landscape has not scrolled to. It resets whenever the
     * landscape list reaches its end or is scrolled there in code.
     */
    private int mLandUnreadCount = 0;
    /**
     * Set by onScreenChanged. While false, doScrollToBottom(boolean) moves only the portrait list
     * and leaves the landscape tip and counter alone.
     */
    private boolean mLand = false;


    /**
     * initData reads these arguments during onCreateView. A fragment built without them finds
     * getArguments null and fails there.
     */
    public static ChatRoomMessageFragment newInstance(RoomInfo roomInfo, String token, User userBean) {
        Bundle args = new Bundle();
        args.putSerializable(ROOM_INFO, roomInfo);
        args.putSerializable(USER_INFO, userBean);
        args.putString(USER_TOKEN, token);
        ChatRoomMessageFragment fragment = new ChatRoomMessageFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The hosting activity passes its landscape list, send button and unread tip here. Until this
     * runs, mMessageAdapterLand stays null and every refresh skips the landscape side.
     */
    public void setRecyclerviewLayout(ChatroomActivity context, RecyclerView recyclerView, TextView tv_click_send, TextView tvMsgTip){
        rv_message_land = recyclerView;
        this.tv_click_send = tv_click_send;
        this.tvMsgTip = tvMsgTip;
        DanmuInputDialog danmuInputDialog = new DanmuInputDialog(context, R.style.CustomDialog, "");
        // Danmu input takes the same sendMessage path as the portrait send button, so mute and
        // say_self rules apply to it too. Empty text is dropped.
        danmuInputDialog.setOnInputListener((text) -> {
            if (TextUtils.isEmpty(text))
                return;
            sendMessage(mRoomInfo.direct_seeding.ds_id, mUser.user_id, text,null);
            // Clears the portrait input box, which also holds any draft typed in portrait.
            editTextMessage.setText("");
        });
        tv_click_send.setOnClickListener(view -> danmuInputDialog.show());
        mManagerLand = new LinearLayoutManager(context);
        rv_message_land.setLayoutManager(mManagerLand);
        mMessageAdapterLand = new ChatroomMessageLandAdapter(context, mChatRoomMessages);
        rv_message_land.setAdapter(mMessageAdapterLand);
        rv_message_land.setItemAnimator(null);

        // Keeps isBottom and the unread count in step with manual scrolling, so incoming messages
        // either follow the list or raise the tip.
        rv_message_land.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // 判断是否已滚动到底部
                    if (!recyclerView.canScrollVertically(1)) {
                        // The list can't move further down, so every message is now seen.
                        mLandUnreadCount = 0;
                        tvMsgTip.setVisibility(View.GONE);
                        isBottom = true;
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                // 获取最后一个可见view的位置
                int lastItemPosition = layoutManager.findLastVisibleItemPosition();
                // 获取总的item的个数
                int itemCount = layoutManager.getItemCount();
                // For example, with 30 items and item 29 the last visible one, the list counts as
                // at the bottom and the tip is hidden. If item 25 is the last visible one,
                // isBottom becomes false.
                if (lastItemPosition == (itemCount - 1)) {
                    mLandUnreadCount = 0;
                    tvMsgTip.setVisibility(View.GONE);
                    isBottom = true;
                } else {
                    isBottom = false;
                }
            }
        });

        // Tapping the tip scrolls as if the user had just sent something, which ignores isBottom
        // and clears the counter.
        tvMsgTip.setOnClickListener(view -> doScrollToBottom(true));

    }

    /**
     * Entering landscape treats the list as at the bottom and scrolls, so it opens on the newest
     * message. Leaving landscape only clears mLand.
     */
    public void onScreenChanged(boolean isLand) {
        mLand = isLand;
        // The mManagerLand check skips the scroll when setRecyclerviewLayout has not run yet.
        if (isLand && mManagerLand != null) {
            isBottom = true;
            doScrollToBottom(true);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The order matters because initView must bind the views first. initData sets the input
        // hint, and initFunc changes mSendImg's visibility.
        View view = inflater.inflate(R.layout.layout_fragment_message, container, false);
        initPicSet();
        initView(view);
        initData();
        return view;
    }

    private void initData() {
        RoomInfo roomInfo = (RoomInfo) getArguments().getSerializable(ROOM_INFO);
        mUser = (User) getArguments().getSerializable(USER_INFO);
        // A comment_on_off value of "0" means everyone is muted. Any other value, including a
        // missing one, leaves sending open.
        mIsMute = "0".equals(roomInfo.direct_seeding.comment_on_off);
        if (mIsMute) {
            editTextMessage.setHint("禁言中...");
        }
        String token = getArguments().getString(USER_TOKEN);
        // getImSign stores mRoomInfo before starting its request, and initFunc on the next line
        // depends on that field. Only the IM group join waits for the HTTP answer.
        getImSign(token, roomInfo);
        initFunc();
    }

    private void initPicSet() {
        // Sets up the shared ImagePicker singleton for a single pick with no cropping. The focus
        // and output sizes only take effect when cropping is on, so the picker hands back the
        // chosen file as it is.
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

    private void initView(View view) {
        mSendImg = view.findViewById(R.id.buttonMoreFuntionInText);
        mRvMessage = view.findViewById(R.id.rv_message);
        mIvLink = view.findViewById(R.id.iv_img);
        mTvLinkTip = view.findViewById(R.id.tv_link_tip);

        mTvNotice = view.findViewById(R.id.tv_notice);

        TextView buttonSendMessage = view.findViewById(R.id.buttonSendMessage);
        ImageView emojiButton = view.findViewById(R.id.emoji_button);
        ImageView addButton = view.findViewById(R.id.add_button);
        editTextMessage = view.findViewById(R.id.editTextMessage);

        // The link icon needs a non-empty play URL on the activity. The activity's mStartLink flag
        // then decides whether the tap leaves or requests a mic link.
        mIvLink.setOnClickListener(v -> {
            if (getActivity() instanceof ChatroomActivity) {
                if (TextUtils.isEmpty(((ChatroomActivity) getActivity()).mPlayURL)) {
                    ToastUtil.showToast(getActivity(), "直播尚未开始");
                    return;
                }
                if (((ChatroomActivity) getActivity()).mStartLink) {
                    refuseLink();
                } else {
                    startLink();
                }
            }

        });

        buttonSendMessage.setOnClickListener(new OnThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                // Input made only of spaces is dropped, but the text actually sent keeps its
                // spaces. For example, "   " sends nothing, while " hi " is sent as " hi ".
                if (TextUtils.isEmpty(editTextMessage.getText().toString().replace(" ", ""))) {
                    return;
                }
                sendMessage(mRoomInfo.direct_seeding.ds_id, mUser.user_id, editTextMessage.getText().toString(),null);
                editTextMessage.setText("");
            }
        });

        // Sends a fixed HTML flower comment through the normal send path, but only while the gift
        // switch is on.
        emojiButton.setOnClickListener(v -> {
            if (!mIsGift) {
                ToastUtils.showShort("点赞送花功能已关闭");
                return;
            }
            sendMessage(mRoomInfo.direct_seeding.ds_id, mUser.user_id, "<span>送给老师的鲜花</span><img style='width:20px;vertical-align: bottom;' src='https://static.example/web/wx-user/flower/xianhua.png'/>",null);
        });

        // Like the flower button, this sends a fixed HTML "like" comment through sendMessage and
        // is gated by the same gift switch.
        addButton.setOnClickListener(v -> {
            if (!mIsGift) {
                ToastUtils.showShort("点赞送花功能已关闭");
                return;
            }
            sendMessage(mRoomInfo.direct_seeding.ds_id, mUser.user_id, "<span>给老师点个赞</span><img style='width:20px;vertical-align: bottom;' src='https://static.example/web/wx-user/flower/dianzhan.png'/>",null);
        });

        mSendImg.setOnClickListener(v -> {
            // The dialog is kept in a field so the upload callbacks can pass the uploaded URL back
            // to it. Its onSelect then sends that URL as a picture comment together with the code
            // string.
            mImageMsgDialog = new ImageMsgDialog(getActivity(), new ImageMsgDialog.OnSelectImgClickListener() {
                @Override
                public void onValueClick(int state) {
                    // Opens the picker for any state value. The returned image goes to
                    // onActivityResult and then into uploadImg.
                    Intent intent = new Intent(getActivity(), ImageGridActivity.class);
                    startActivityForResult(intent, REQUEST_CODE_PICK_PHOTO);
                }

                @Override
                public void onSelect(String code, String url) {
                    sendMessage(mRoomInfo.direct_seeding.ds_id, mUser.user_id, code, url);
                }
            });
            mImageMsgDialog.show();
        });

        mManager = new LinearLayoutManager(getActivity());
        mRvMessage.setLayoutManager(mManager);
        mMessageAdapter = new ChatroomMessageAdapter(getActivity(), mChatRoomMessages);
        mRvMessage.setAdapter(mMessageAdapter);
        mRvMessage.setItemAnimator(null);
        // Touching the message list hides the keyboard. Returning false lets the list still handle
        // the touch and scroll.
        mRvMessage.setOnTouchListener((v, event) -> {
            InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(editTextMessage.getWindowToken(), 0);
            return false;
        });

        // uploadImg shows this dialog, and every upload outcome, success or failure, dismisses it.
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage("正在加载...");
        progressDialog.setCanceledOnTouchOutside(false);
    }

    /**
     * 进入房间获取用户im的sign
     */
    private void getImSign(String token,
                           final RoomInfo roomInfo) {
        // The IDs, room and token are stored before the request, so the click handlers and
        // initFunc can use them even if the sign request fails.
        mImRoomId = roomInfo.direct_seeding.room_id;
        chatroomId = roomInfo.direct_seeding.chatroom_id;
        mRoomInfo = roomInfo;
        this.mToken = token;
        HashMap<String, String> params = new HashMap<>();
        params.put("token", mToken);
        params.put("ds_id", roomInfo.direct_seeding.ds_id);
        UrlParams.postNormalHttpUtils()
                .url(UrlParams.LiveApi2Url + "api/im/getUserSign")
                .params(params)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        LogUtil.d("##### StringCallback =" + e.getMessage());
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String code = jsonObject.optString("code");
                            // Only code "200" goes on to initIm. Any other code, a parse failure
                            // or a network error ends here, so the group is never joined and no
                            // history or heartbeat follows.
                            if ("200".equals(code)) {
                                JSONObject data = jsonObject.optJSONObject("data");
                                // mTlSign and mUidIm are stored from the response before the group
                                // join starts.
                                mTlSign = data.optString("tl_sign");
                                mUidIm = data.optString("uid");
                                initIm();
                            }
                        } catch (Exception e) {
                            LogUtil.e("### StringCallback =" + e.getMessage());
                        }
                    }
                });
    }

    /**
     * Walks the ds_func list, where each known module sets one switch and unknown modules are
     * ignored. A null or empty list leaves every switch at its default of false.
     */
    private void initFunc() {
        String noticeParams = "";
        try {
            if (mRoomInfo.ds_func != null && mRoomInfo.ds_func.size() > 0) {
                for (RoomInfo.DsFuncBean dsFuncBean : mRoomInfo.ds_func) {
                    if ("notice".equals(dsFuncBean.module)) {
                        if ("yes".equals(dsFuncBean.enabled)) {
                            // The params object is turned back into text and parsed into
                            // ParamsBean, so the notice needs a content and a time field.
                            noticeParams = dsFuncBean.params.toString();
                            ChatRoomMessage.ParamsBean paramsBean = new Gson().fromJson(noticeParams, ChatRoomMessage.ParamsBean.class);
                            setNotice(paramsBean.content, paramsBean.time);
                        }
                    } else if ("gift".equals(dsFuncBean.module)) {//送花
                        if (!"yes".equals(dsFuncBean.enabled)) {
                            mIsGift = false;
                        } else {
                            mIsGift = true;
                        }
                    } else if ("pic_comment".equals(dsFuncBean.module)) {//图片评论
                        if (!"yes".equals(dsFuncBean.enabled)) {
                            mIsPicComment = false;
                        } else {
                            mIsPicComment = true;
                        }
                        // Runs only when a pic_comment entry exists. Without one, the image button
                        // keeps the visibility it has in the layout.
                        setImageShow();
                    } else if ("say_self".equals(dsFuncBean.module)) {//自己发言
                        if (!"yes".equals(dsFuncBean.enabled)) {
                            mSaySelf = false;
                        } else {
                            mSaySelf = true;
                            try {
                                // A say_self entry with unparsable params still turns mSaySelf on,
                                // but leaves allHai and typeHai as they were.
                                JSONObject jsonObject = new JSONObject(dsFuncBean.params.toString());
                                allHai = jsonObject.optString("all");
                                typeHai = jsonObject.optString("type");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                    }
                }
            }
        } catch (Exception e) {
            try {
                // The fallback expects notice text shaped like {content=Hello, time=10.0}. After
                // removing whitespace and braces it becomes "content=Hello,time=10.0", which
                // splits into content "Hello" and time 10.0. Spaces inside the content are removed
                // too, and a missing pair throws into the inner catch.
                if (!TextUtils.isEmpty(noticeParams)) {
                    String notice = replaceBlank(noticeParams);
                    notice = notice.replaceAll("\\}", "");
                    notice = notice.replaceAll("\\{", "");
                    String[] split = notice.split(",");
                    String content = split[0];
                    String time = split[1];
                    String[] split1 = content.split("=");
                    String[] split2 = time.split("=");
                    setNotice(split1[1], Double.parseDouble(split2[1]));
                }
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            e.printStackTrace();
        }
    }

    private void setImageShow() {
        mSendImg.setVisibility(mIsPicComment ? View.VISIBLE : View.GONE);
    }

    /**
     * The pattern removes every whitespace run, so "a b\n\tc" becomes "abc". A null input returns
     * an empty string.
     */
    public static String replaceBlank(String str) {
        String dest = "";
        if (str != null) {
            Pattern p = Pattern.compile("\t|\r|\n|\\s*");
            Matcher m = p.matcher(str);
            dest = m.replaceAll("");
        }
        return dest;
    }

    /**
     * Builds a comment locally, as if the server had accepted it, and appends it without any HTTP
     * call. This is how say_self mode shows the user's own words.
     */
    private void addHaiNormal(String code, String url) {
        long currentTimeMillis = System.currentTimeMillis();
        ChatRoomMessage sendMessage = new ChatRoomMessage();
        sendMessage.fans_id = mUser.user_id;
        sendMessage.create_time = getStrTime(currentTimeMillis);
        sendMessage.module = "text_comment";
        sendMessage.header = mUser.icon;
        // The ID is the user ID plus the current milliseconds, for example "u1_comment_123456".
        // Two sends in the same millisecond therefore share an ID.
        sendMessage._id = mUser.user_id + "_comment_" + System.currentTimeMillis();
        sendMessage.key = mUser.user_id + "_comment_" + System.currentTimeMillis();
        sendMessage.nick = mUser.nick_name;
        sendMessage.pic_url = url;
        sendMessage.content = code;
        if (!mMessageAdapter.getData().contains(sendMessage)) {
            // The oldest entry is dropped only when the size is already above 200. Once the list
            // passes that point, each add keeps it at 201 entries.
            if (mMessageAdapter.getData().size() > MESSAGE_CAPACITY) {
                mMessageAdapter.remove(0);
            }

            mMessageAdapter.addData(sendMessage);
            if (mMessageAdapterLand != null) mMessageAdapterLand.setList(mMessageAdapter.getData());
            doScrollToBottom(true);
        }
        // With typeHai "1", the same message object is also broadcast to the group under module
        // my_self_hi, with no toast.
        if ("1".equals(typeHai)) {
            sendMessage.module = "my_self_hi";
            setImMessage(mGson.toJson(sendMessage), "");
        }
    }

    /**
     * Requests a mic link by broadcasting an applyLink message. Its msgid and time come from a
     * single clock reading.
     */
    private void startLink() {
        long currentTimeMillis = System.currentTimeMillis();
        SendLinkMsg sendLinkMsg = new SendLinkMsg();
        sendLinkMsg.fans_id = mUser.user_id;
        sendLinkMsg.msgid = currentTimeMillis;
        sendLinkMsg.time = getStrTime(currentTimeMillis);
        sendLinkMsg.module = "applyLink";
        sendLinkMsg.header_url = mUser.icon;
        sendLinkMsg.nick = mUser.nick_name;
        // The toast tip appears only after the group send succeeds.
        setImMessage(mGson.toJson(sendLinkMsg), "举手中");
    }

    private void sureLink() {
        long currentTimeMillis = System.currentTimeMillis();
        SendLinkMsg sendLinkMsg = new SendLinkMsg();
        sendLinkMsg.fans_id = mUser.user_id;
        sendLinkMsg.msgid = currentTimeMillis;
        sendLinkMsg.time = getStrTime(currentTimeMillis);
        sendLinkMsg.module = "sureLink";
        sendLinkMsg.header_url = mUser.icon;
        sendLinkMsg.nick = mUser.nick_name;
        setImMessage(mGson.toJson(sendLinkMsg), "确认连麦");
    }

    /**
     * Broadcasts refuseLink and ends the link in the activity right away, without waiting for the
     * send result.
     */
    private void refuseLink() {
        long currentTimeMillis = System.currentTimeMillis();
        SendLinkMsg sendLinkMsg = new SendLinkMsg();
        sendLinkMsg.fans_id = mUser.user_id;
        sendLinkMsg.msgid = currentTimeMillis;
        sendLinkMsg.time = getStrTime(currentTimeMillis);
        sendLinkMsg.module = "refuseLink";
        sendLinkMsg.header_url = mUser.icon;
        sendLinkMsg.nick = mUser.nick_name;
        setImMessage(mGson.toJson(sendLinkMsg), "下麦中");

        if (getActivity() instanceof ChatroomActivity) {
            ((ChatroomActivity) getActivity()).endLink();
            mTvLinkTip.setText("连麦");
        }
    }

    /**
     * A new formatter is built for each call and always uses UTC+8 wall-clock fields. For example,
     * an instant at UTC midnight prints hour 08.
     */
    private String getStrTime(long timeMillis) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        //设置时区
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("GMT+08"));
        return simpleDateFormat.format(new Date(timeMillis));
    }

    /**
     * Posts raw JSON text to the group in mImRoomId. The tip is shown only on success and is
     * skipped when empty, and errors are only logged.
     */
    private void setImMessage(String msg, String tip) {
        V2TIMManager.getInstance().sendGroupTextMessage(msg, mImRoomId, V2TIMMessage.V2TIM_PRIORITY_NORMAL, new V2TIMValueCallback<V2TIMMessage>() {
            @Override
            public void onSuccess(V2TIMMessage v2TIMMessage) {
                LogUtil.d("##### StringCallback =" + v2TIMMessage.getTextElem().getText());
                if (!TextUtils.isEmpty(tip)) {
                    ToastUtil.showToast(getActivity(), tip);
                }
            }

            @Override
            public void onError(int code, String desc) {
                LogUtil.d("##### StringCallback =" + desc);
            }
        });
    }

    /**
     * The 200 ms delay lets the adapter lay out the newly added row before scrolling. The null
     * check stops callbacks that run after onDestroy.
     */
    private void doScrollToBottom(boolean isSend) {
        if (mHandler != null) {
            mHandler.postDelayed(() -> {
                // The large negative offset pushes the last item upward so its end comes into view
                // even when the row is tall. The layout stops at the end of the content.
                mManager.scrollToPositionWithOffset(mMessageAdapter.getData().size() - 1, -10000);
                if (!mLand) return;
                // A message the user sent always brings the landscape list down. A received one
                // does so only when the user was already at the bottom, and otherwise the tip
                // shows the count, such as "3条新消息" after three arrivals.
                if (isBottom || isSend) {
                    mManagerLand.scrollToPositionWithOffset(mMessageAdapterLand.getData().size() - 1, 0);
                    mLandUnreadCount = 0;
                    tvMsgTip.setVisibility(View.GONE);
                } else {
                    if (mLandUnreadCount > 0) {
                        tvMsgTip.setText(mLandUnreadCount + "条新消息");
                        tvMsgTip.setVisibility(View.VISIBLE);
                    } else {
                        tvMsgTip.setVisibility(View.GONE);
                    }
                }
            }, 200);
        }
    }

    /**
     * Works in two steps. It first puts the last item at the top, then, once that row is measured,
     * offsets by its height so the row's bottom edge is shown. If the row is not laid out yet, it
     * falls back to -10000.
     */
    private void doScrollToBottom(int extraSize) {
        mManager.scrollToPositionWithOffset(mMessageAdapter.getData().size() - 1, 0);
        if (mHandler != null) {
            mHandler.postDelayed(() -> {
                View viewByPosition = mManager.findViewByPosition(mMessageAdapter.getData().size() - 1);
                int offset = -10000;
                if (viewByPosition != null) {
                    offset = 0 - viewByPosition.getHeight();
                }
                mManager.scrollToPositionWithOffset(mMessageAdapter.getData().size() - 1, offset);
            }, 200);
        }
    }

    private void initIm() {
        joinImGroup();
    }

    //加入IM 房间 -用于聊天
    private void joinImGroup() {
        // The message listener is added only after the join succeeds. Then the history is
        // requested and the entry is reported, and the heartbeat and NIM chain hang off that entry
        // report.
        V2TIMManager.getInstance().joinGroup(mRoomInfo.direct_seeding.room_id, "it's me!", new V2TIMCallback() {
            @Override
            public void onSuccess() {
                V2TIMManager.getInstance().addSimpleMsgListener(simpleMsgListener);
                //获取历史消息
                listsForStudent();
                //发送进入直播间信号
                comeIn();
            }

            @Override
            public void onError(int code, String desc) {
                ToastUtil.showToast(getActivity(), "加入群里失败" + desc);
            }
        });
        // Added at once, before the join result. Its only override, onMemberEnter, does nothing.
        V2TIMManager.getInstance().addGroupListener(groupListener);
    }

    V2TIMGroupListener groupListener = new V2TIMGroupListener() {
        @Override
        public void onMemberEnter(String groupID, List<V2TIMGroupMemberInfo> memberList) {

        }
    };

    // 获取历史消息
    private void listsForStudent() {
        // Asks for 50 comments using order "0" and _id "0". The ds_id comes from the user's
        // roomId, not from the RoomInfo argument.
        Map<String, String> map = new HashMap<>();
        map.put("token", mToken);
        map.put("ds_id", mUser.roomId);//直播室ID
        map.put("page_nums", "50");//每页条数
        map.put("order", "0");
        map.put("_id", "0");
        UrlParams.postNormalHttpUtils()
                .url(UrlParams.LiveApi2Url + "api/comment/index/listsForStudent")
                .params(map)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        LogUtil.d("##### StringCallback =" + e.getMessage());
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        try {
                            LogUtil.d("##### StringCallback =" + response);
                            JSONObject jsonObject = new JSONObject(response);
                            String code = jsonObject.optString("code");
                            String data = jsonObject.optString("data");
                            if ("200".equals(code)) {
                                // The list is reversed so the newest entry sits last, matching how
                                // live messages are appended. A non-empty result replaces
                                // everything already shown.
                                List<ChatRoomMessage> chatRoomMessages = mGson.fromJson(data, new TypeToken<List<ChatRoomMessage>>() {
                                }.getType());
                                Collections.reverse(chatRoomMessages); //倒序排序
                                if (chatRoomMessages != null && chatRoomMessages.size() > 0) {
                                    mMessageAdapter.setList(chatRoomMessages);
                                    if (mMessageAdapterLand != null)
                                        mMessageAdapterLand.setList(mMessageAdapter.getData());
                                    // Uses the two-step scroll, because history rows may be tall
                                    // and are not measured yet.
                                    doScrollToBottom(0);
                                }
                            }
                        } catch (Exception e) {
                            LogUtil.e("### StringCallback =" + e.getMessage());
                        }
                    }
                });
    }

    /**
     * Every group text is parsed as JSON. Text that is not JSON throws JSONException and is
     * ignored, and so is any other failure inside a case.
     */
    V2TIMSimpleMsgListener simpleMsgListener = new V2TIMSimpleMsgListener() {
        @Override
        public void onRecvGroupTextMessage(String msgID, String groupID, V2TIMGroupMemberInfo sender, String text) {
            super.onRecvGroupTextMessage(msgID, groupID, sender, text);
            LogUtil.d("onRecvGroupTextMessage", text);
            try {
                JSONObject jsonObject = new JSONObject(text);
                String module = jsonObject.optString("module");
                if ("delete_comment".equals(module)) {//删除消息
                    // The _id field is an array, so one message can remove several comments. An
                    // empty array removes nothing.
                    DeleteMessage deleteMessage = mGson.fromJson(text, DeleteMessage.class);
                    if (deleteMessage != null && !TextUtils.isEmpty(deleteMessage.module)) {
                        String[] deleteIds = deleteMessage._id;
                        List<ChatRoomMessage> data = mMessageAdapter.getData();
                        // 倒序遍历，删除后不影响未检查项的下标
                        for (int i = data.size() - 1; i >= 0; i--) {
                            for (String deleteId : deleteIds) {
                                if (TextUtils.equals(data.get(i)._id, deleteId)) {
                                    mMessageAdapter.remove(i);
                                    break;
                                }
                            }
                        }
                        if (mMessageAdapterLand != null)
                            mMessageAdapterLand.setList(mMessageAdapter.getData());
                    }
                    return;
                }
                ChatRoomMessage chatRoomMessage = mGson.fromJson(text, ChatRoomMessage.class);
                // Messages without a module, or ones that parse to null, are dropped.
                if (chatRoomMessage == null || TextUtils.isEmpty(chatRoomMessage.module))
                    return;
                switch (chatRoomMessage.module) {
                    case "ds_start":
                        if (getActivity() instanceof ChatroomActivity) {
                            ((ChatroomActivity) getActivity()).startPlayWithUrl(chatRoomMessage.pull_url);
                        }
                        break;
                    case "ds_end":
                        if (getActivity() instanceof ChatroomActivity) {
                            ((ChatroomActivity) getActivity()).endPlay();
                        }
                        break;
                    case "teacher_reply_comment":
                        // A teacher reply goes on only when it is addressed to this user, and then
                        // falls through to be shown like a normal comment.
                        if (!mUser.user_id.equals(chatRoomMessage.to_fans_id)) {
                            return;
                        }
                    case "text_comment":
                        // The user's own comments are skipped here because sendMessage adds them
                        // after its own group send succeeds, so showing them here would add them
                        // twice.
                        if (mUser.user_id.equals(chatRoomMessage.fans_id)) {
                            return;
                        }
                        List<ChatRoomMessage> data = mMessageAdapter.getData();
                        if (!data.contains(chatRoomMessage)) {
                            if (data.size() > MESSAGE_CAPACITY) {
                                mMessageAdapter.remove(0);//超过容量时移除最早的一条消息
                            }
                            mMessageAdapter.addData(chatRoomMessage);
                            //滚动到最底部
                            mLandUnreadCount++;
                            if (mMessageAdapterLand != null)
                                mMessageAdapterLand.setList(mMessageAdapter.getData());
                            doScrollToBottom(false);
                        }
                        break;
                    case "agreeLink":
                        // content holds the invited user's ID. Only that user gets the teacherLink
                        // dialog, and a null content throws into the outer catch.
                        if (chatRoomMessage.content.equals(mUser.user_id)) {
                            teacherLink();
                        }

                        break;
                    case "linkDown":
                        if (chatRoomMessage.content.equals(mUser.user_id)) {
                            if (getActivity() instanceof ChatroomActivity) {
                                ((ChatroomActivity) getActivity()).endLink();
                                mTvLinkTip.setText("连麦");
                            }
                        }
                        break;
                    case "PERSON_IN_BLACK"://个人在黑名单
                        // A blacklist message names users in fans_id_list, while a kick names a
                        // single user in fans_id. Either one closes the activity for the affected
                        // user.
                        if (chatRoomMessage.fans_id_list.contains(mUser.user_id)) {
                            ToastUtil.showToast(getActivity(), "已被老师拉入黑名单");
                            getActivity().finish();
                        }
                        break;
                    case "PERSON_KICK_OUT": //被踢出房间
                        if (mUser.user_id.equals(chatRoomMessage.fans_id)) {
                            ToastUtil.showToast(getActivity(), "已被老师踢出房间");
                            getActivity().finish();
                        }
                        break;
                    case "notice": //公告
                        // A "yes" status shows the notice and starts its timer, and any other
                        // status hides the banner. Notice rows already added to the list stay
                        // there.
                        if ("yes".equals(chatRoomMessage.status)) {
                            if (chatRoomMessage.params != null) {
                                ChatRoomMessage.ParamsBean paramsBean = new Gson().fromJson(chatRoomMessage.params.toString(), ChatRoomMessage.ParamsBean.class);
                                setNotice(paramsBean.content, paramsBean.time);
                            }
                        } else {
                            mTvNotice.setVisibility(View.GONE);
                        }
                        break;
                    case "comment_on_off": //全员禁言
                        // Uses the same rule as at start, where "0" means muted, and updates the
                        // hint to match.
                        mIsMute = "0".equals(chatRoomMessage.status);
                        ToastUtil.showToast(getActivity(), mIsMute ? "开启全员禁言" : "关闭全员禁言");
                        editTextMessage.setHint(mIsMute ? "禁言中..." : "说点什么...");
                        break;
                    case "GIFT_CHANGE_STATUS": //点赞送花
                        mIsGift = "yes".equals(chatRoomMessage.status);
                        ToastUtil.showToast(getActivity(), mIsGift ? "开启点赞送花" : "关闭点赞送花");
                        break;
                    case "pic_comment": //允许图片评论
                        mIsPicComment = "yes".equals(chatRoomMessage.status);
                        setImageShow();
                        break;
                    case "say_self": //自己发言
                        mSaySelf = "yes".equals(chatRoomMessage.status);
                        // say_self params are read only when present. Without them, allHai and
                        // typeHai keep their earlier values while mSaySelf still changes.
                        if (chatRoomMessage.params != null) {
                            JSONObject params = new JSONObject(chatRoomMessage.params.toString());
                            allHai = params.optString("all");
                            typeHai = params.optString("type");
                        }
                        break;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    };

    /**
     * Reports entry into the room. Any HTTP response, whatever its code, goes on to getHeartMode,
     * while a network error ends the chain there.
     */
    private void comeIn() {
        Map<String, String> map = new HashMap<>();
        map.put("token", mToken);
        map.put("ds_id", mUser.roomId);//直播室ID
        map.put("fans_id", mUser.user_id);//fans_id
        map.put("channel_id", mUser.channel_id);//渠道ID
        map.put("terminal_type", "6");//终端类型 APP
        UrlParams.postNormalHttpUtils()
                .url(UrlParams.UserDataUrl + "app/index/come_in")
                .params(map)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        LogUtil.d("##### StringCallback =" + e.getMessage());
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        try {
                            LogUtil.d("##### StringCallback =" + response);
                            getHeartMode();
                        } catch (Exception e) {
                            LogUtil.e("### StringCallback =" + e.getMessage());
                        }
                    }
                });
    }

    /**
     * Sends one heartbeat. A "200" or "2000" answer schedules the next one through MyHandler after
     * the returned interval, so 30 seconds becomes 30000 ms. Any other answer or an error stops
     * the loop.
     */
    private void pullHeart() {
        Map<String, String> map = new HashMap<>();
        map.put("token", mToken);
        map.put("ds_id", mUser.roomId);//直播室ID
        map.put("fans_id", mUser.user_id);//fans_id
        map.put("channel_id", mUser.channel_id);//渠道ID
        map.put("terminal_type", "6");//终端类型 APP
        UrlParams.postNormalHttpUtils()
                .url(UrlParams.UserDataUrl + "app/index/heart")
                .params(map)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        LogUtil.d("##### StringCallback =" + e.getMessage());
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        try {
                            LogUtil.d("##### StringCallback =" + response);
                            JSONObject jsonObject = new JSONObject(response);
                            String code = jsonObject.optString("code");
                            if ("200".equals(code) || "2000".equals(code)) {
                                JSONObject data = jsonObject.optJSONObject("data");
                                int interval = data.optInt("interval");
                                Message message = new Message();
                                message.what = 0;
                                // One heartbeat chain: a second pullHeart (a failed NIM step in
                                // mode 3) takes over the pending one.
                                mHandler.removeMessages(0);
                                mHandler.sendMessageDelayed(message, interval * 1000);
                            }
                        } catch (Exception e) {
                            LogUtil.e("### StringCallback =" + e.getMessage());
                        }
                    }
                });
    }

    /**
     * Chooses the presence path from mode. Mode "3" runs both the heartbeat and the NIM login, "4"
     * runs only the NIM login, and any other value runs only the heartbeat. The mode is also
     * stored on mRoomInfo.
     */
    private void getHeartMode() {
        Map<String, String> map = new HashMap<>();
        map.put("ds_id", mUser.roomId);//直播室ID
        UrlParams.getNormalHttpUtils()
                .url(UrlParams.LiveApi2Url + "api/init/getHeartMode")
                .params(map)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        LogUtils.d("##### StringCallback =" + e.getMessage());
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String code = jsonObject.optString("code");
                            if ("200".equals(code)) {
                                JSONObject data = jsonObject.getJSONObject("data");
                                String mode = data.optString("mode");
                                mRoomInfo.mode = mode;
                                if ("3".equals(mode)) {
                                    pullHeart();
                                    getImToken();
                                } else if ("4".equals(mode)) {
                                    getImToken();
                                } else {
                                    pullHeart();
                                }
                            } else {
                                // A non-200 answer shows the server's message, and neither path
                                // starts.
                                ToastUtils.showShort(jsonObject.optString("message"));
                            }
                        } catch (Exception e) {
                            LogUtils.e("### StringCallback =" + e.getMessage());
                        }
                    }
                });
    }

    /**
     * Requests the NIM app key and token for the user's fansId. A network error falls back to the
     * heartbeat, but a non-200 answer stops without one.
     */
    public void getImToken() {
        Map<String, String> map = new HashMap<>();
        map.put("fans_id", mUser.fansId);
        UrlParams.getNormalHttpUtils()
                .url(UrlParams.LiveApi2Url + "api/init/getYxToken")
                .params(map)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        LogUtils.d("##### StringCallback =" + e.getMessage());
                        pullHeart();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String code = jsonObject.optString("code");
                            if ("200".equals(code)) {
                                JSONObject data = jsonObject.optJSONObject("data");
                                String appKey = data.optString("appKey");
                                String wyToken = data.optString("token");
                                doLogin(appKey, wyToken);
                            }
                        } catch (Exception e) {
                            LogUtils.e("### StringCallback =" + e.getMessage());
                        }
                    }
                });
    }

    private final static String TAG = ChatRoomMessageFragment.class.getSimpleName();
    public void doLogin(String appKey, String yxToken) {
        // checkLoginState returns true when a login is needed. If the client is already logged in
        // or connecting, the method goes straight to entering the chat room with no new login.
        if (!checkLoginState()) {
            enterRequestOk();
            return;
        }
        // Logs in with fansId as the account and the fetched token. The appKey argument is not
        // part of LoginInfo here.
        LoginInfo info = new LoginInfo(mUser.fansId, yxToken);
        RequestCallback callback = new RequestCallback<LoginInfo>() {
            @Override
            public void onSuccess(LoginInfo param) {
                LogUtil.i(TAG, "login success");
                enterRequestOk();
            }

            @Override
            public void onFailed(int code) {
                LogUtil.i(TAG, "login onFailed : " + code);

                if (code == 302) {
                    LogUtil.i(TAG, "账号密码错误");
                }
                // Every login failure or exception falls back to the heartbeat, so the room still
                // reports presence.
                pullHeart();
            }

            @Override
            public void onException(Throwable exception) {
                LogUtil.i(TAG, "login onException : " + exception.getMessage());
                pullHeart();
            }
        };
        // 调用登录接口，登录结果的见回调
        NIMClient.getService(AuthService.class).login(info)
                .setCallback(callback);
    }

    /**
     * Entry runs only when the client is not in one of the logged-out states. A success does
     * nothing further.
     */
    public void enterRequestOk() {
        if (checkLoginState()) {
            return;
        }
        EnterChatRoomData data = new EnterChatRoomData(mRoomInfo.direct_seeding.chatroom_id);
        // The six tags are serialized as one JSON array string. The "6" in them matches the
        // terminal_type sent in the HTTP calls.
        List<String> tags = new ArrayList<>(6);
        tags.add(mUser.fansId);
        tags.add(mUser.roomId);
        tags.add("0");
        tags.add("0");
        tags.add("6");
        tags.add("0");

        data.setTags(GsonUtils.toJson(tags));
        NIMClient.getService(ChatRoomService.class).enterChatRoomEx(data, 1)
                .setCallback(new RequestCallback<EnterChatRoomResultData>() {
                    @Override
                    public void onSuccess(EnterChatRoomResultData result) {
                    }

                    @Override
                    public void onFailed(int code) {
                        // Any entry failure starts the heartbeat. Codes 13003 and 404 also show a
                        // toast.
                        pullHeart();
                        if (code == 13003) {
                            ToastUtils.showShort("系统错误，错误码88");

                        } else if (code == 404) {
                            ToastUtils.showShort("聊天室不存在");
                        }
                    }

                    @Override
                    public void onException(Throwable exception) {
                        pullHeart();
                        ToastUtils.showShort("onException" + exception.toString());
                    }
                });
    }

    /**
     * Returns true for the four states that need a fresh login: never logged in, kicked by another
     * client, kicked out, and wrong password. Every other state returns false.
     */
    public boolean checkLoginState() {
        StatusCode status = NIMClient.getStatus();
        LogUtil.d(TAG, "checkLoginState : " + status.getValue());

        switch (status) {
            case UNLOGIN:
            case KICK_BY_OTHER_CLIENT:
            case KICKOUT:
            case PWD_ERROR:
                return true;
        }

        return false;
    }

    /**
     * Shows the notice banner and also adds a notice row to the message list. The row is skipped
     * when a notice with the same text is already there.
     */
    private void setNotice(String text, double time) {
        mTvNotice.setVisibility(View.VISIBLE);
        mTvNotice.setText("公告: " + text);
        // Text longer than 18 characters scrolls as a marquee, while shorter text stays still.
        if (text.length() > 18) {//文本太长 滚动
            mTvNotice.setScroll(true);
        } else {
            mTvNotice.setScroll(false);
        }
        mTvNotice.setTextColor(Color.WHITE);
        mTvNotice.setTextSize(DisplayUtil.dip2px(getActivity(), 14));
        mHandler.removeCallbacks(mRunnable);
        // A negative time keeps the notice up until the next notice or a hide message. A time of
        // 2.5 hides it after 2500 ms, and 0 hides it on the next loop.
        if (!(time < 0)) {
            mHandler.postDelayed(mRunnable, (long) (time * 1000));
        }
        //已有相同内容的公告则不再插入
        List<ChatRoomMessage> data = mMessageAdapter.getData();
        for (ChatRoomMessage datum : data) {
            if ("notice".equals(datum.module) && datum.content.equals(text)) {
                return;
            }
        }
        ChatRoomMessage message = new ChatRoomMessage();
        message.content = text;
        message.module = "notice";
        // Unlike comments, notice rows skip the capacity check and the scroll.
        mMessageAdapter.addData(message);
        // Reads the landscape position before the refresh so isBottom reflects where the user was.
        // This relies on setRecyclerviewLayout having run.
        int lastVisibleItemPosition = mManagerLand.findLastVisibleItemPosition();
        int itemCount = mManagerLand.getItemCount();
        if (lastVisibleItemPosition == (itemCount - 1)) {
            isBottom = true;
            mLandUnreadCount = itemCount;
        } else {
            isBottom = false;
        }
        if (mMessageAdapterLand != null)
            mMessageAdapterLand.setList(mMessageAdapter.getData());
    }

    /**
     * Holds the fragment weakly, so a pending heartbeat does not keep a destroyed fragment alive.
     * Only what 0 is handled, and it runs pullHeart.
     */
    static class MyHandler extends Handler {
        WeakReference<ChatRoomMessageFragment> mWeakReference;

        public MyHandler(ChatRoomMessageFragment fragment) {
            mWeakReference = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            final ChatRoomMessageFragment fragment = mWeakReference.get();
            if (fragment != null) {
                // 执行业务逻辑
                if (msg.what == 0) {
                    fragment.pullHeart();
                }
            }
        }
    }

    /**
     * info: 老师邀请连麦?弹框显示 是否连麦
     */
    public void teacherLink() {
        // Confirming broadcasts sureLink, starts the link in the activity and changes the label.
        // Cancelling only closes the dialog, so the teacher gets no reply.
        new AlertDialog.Builder(getActivity()).setTitle("老师邀请连麦?").setPositiveButton("确认", (dialog, which) -> {
            sureLink();
            if (getActivity() instanceof ChatroomActivity) {
                ((ChatroomActivity) getActivity()).startLink();
                mTvLinkTip.setText("连麦中");
            }
            dialog.dismiss();
        })
                .setNegativeButton("取消", (dialog, which) -> {
                    dialog.dismiss();
                })
                .create().show();
    }

    /**
     * Each comment add drops the oldest entry once the list holds more than this many.
     */
    private static final int MESSAGE_CAPACITY = 200;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result code from 1001 to 1007 is accepted, whatever request produced it. Null data
        // in that range shows the album failure toast.
        if ((resultCode >= 1001) && (resultCode <= 1007)) {
            if (data != null) {
                ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra(ImagePicker.EXTRA_RESULT_ITEMS);
                // The picker is limited to one image, so only the first item is uploaded.
                if (images.size() > 0) {
                    uploadImg(new File(images.get(0).path));
                }
            } else {
                ToastUtil.showToast(getActivity(), R.string.c_photo_album_failed);
            }
        }
    }

    /**
     * 发送消息
     */
    private void sendMessage(String ds_id, String fans_id, String msg, String url) {
        // The order of checks matters. say_self with allHai "1" returns before the mute check, so
        // muted users still see their own local messages.
        if (mSaySelf && "1".equals(allHai)) {
            addHaiNormal(msg, url);
            return;
        }
        if (mIsMute) {
            ToastUtil.showToast(getActivity(), "全员禁言中");
            return;
        }
        Map<String, String> map = new HashMap<>();
        map.put("token", mToken);
        map.put("ds_id", ds_id);//直播室ID
        map.put("content", msg);//消息内容
        map.put("fans_id", fans_id);//fans_id
        map.put("terminal_type", "6");//终端类型 APP
        // pic_url is sent only for picture comments. Text, flower and like sends pass null.
        if (url != null) {
            map.put("pic_url", url);//图片地址
        }
        HashMap<String, String> headers = new HashMap<>();
        map.put("token", mToken);
        UrlParams.postNormalHttpUtils()
                .url(UrlParams.LiveApi2Url + "api/comment/index/add")
                .params(map)
                .headers(headers)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {

                        LogUtil.d("##### StringCallback =" + e.getMessage());
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        try {
                            LogUtil.d("##### StringCallback =" + response);
                            JSONObject jsonObject = new JSONObject(response);
                            String code = jsonObject.optString("code");
                            if ("200".equals(code)) {
                                // When the server flags a comment for review, its module is
                                // rewritten to check_comment before the broadcast. The listener
                                // then ignores it, because it only shows text_comment and teacher
                                // replies.
                                boolean isCheck = jsonObject.optJSONObject("data").optBoolean("isCheck");
                                String content = jsonObject.optJSONObject("data").optString("content");
                                if (isCheck) {
                                    ChatRoomMessage chatRoomMessage = mGson.fromJson(content, ChatRoomMessage.class);
                                    chatRoomMessage.module = "check_comment";
                                    content = mGson.toJson(chatRoomMessage);
                                }
                                // The server's content, not the user's raw input, is broadcast to
                                // the group.
                                V2TIMManager.getInstance().sendGroupTextMessage(content, mImRoomId, V2TIMMessage.V2TIM_PRIORITY_NORMAL, new V2TIMValueCallback<V2TIMMessage>() {
                                    @Override
                                    public void onSuccess(V2TIMMessage v2TIMMessage) {
                                        LogUtil.d("##### StringCallback =" + v2TIMMessage.getTextElem().getText());
                                        // The sent text is echoed back and parsed into this user's
                                        // own list entry. This is the only way it appears, since
                                        // the listener skips this user's text_comment messages.
                                        ChatRoomMessage sendMessage = mGson.fromJson(v2TIMMessage.getTextElem().getText(), ChatRoomMessage.class);
                                        if (!mMessageAdapter.getData().contains(sendMessage)) {
                                            if (mMessageAdapter.getData().size() > MESSAGE_CAPACITY) {
                                                mMessageAdapter.remove(0);
                                            }
                                            mMessageAdapter.addData(sendMessage);
                                            // Setting isBottom here makes the landscape list
                                            // follow the user's own message even when it was
                                            // scrolled up.
                                            isBottom = true;
                                            if (mMessageAdapterLand != null) mMessageAdapterLand.setList(mMessageAdapter.getData());
                                            doScrollToBottom(true);
                                        }
                                    }

                                    @Override
                                    public void onError(int code, String desc) {
                                        LogUtil.d("##### StringCallback =" + desc);
                                    }
                                });
                            } else {
                                // When the server refuses and allHai is "2", the message is kept
                                // locally so the sender still sees it.
                                if (mSaySelf && "2".equals(allHai)) {
                                    addHaiNormal(msg, url);
                                    return;
                                }
                            }
                        } catch (Exception e) {
                            LogUtil.e("### StringCallback =" + e.getMessage());
                        }
                    }
                });
    }

    /**
     * Uploads one file through the COS TransferManager with the short-term credentials from
     * uploadImg. The resulting access URL goes back to the image dialog.
     */
    private void setUpload(QCloudCredentialProvider myCredentialProvider, File fileSrc) {
        String region = "ap-guangzhou";
        CosXmlServiceConfig serviceConfig = new CosXmlServiceConfig.Builder()
                .setRegion(region)
                .isHttps(true) // 使用 HTTPS 请求
                .builder();
        CosXmlService cosXmlService = new CosXmlService(getActivity(), serviceConfig, myCredentialProvider);
        TransferConfig transferConfig = new TransferConfig.Builder().build();
        //初始化 TransferManager
        TransferManager transferManager = new TransferManager(cosXmlService, transferConfig);
        // The object key uses the user's org_id and the local file name. For example, org 7 and
        // "a.jpg" give "im/7/a.jpg", so a repeated name overwrites the earlier object.
        String uploadPath = "im/" + mUser.org_id + "/" + fileSrc.getName();
        String bucket = "YOUR_COS_BUCKET";
        COSXMLUploadTask cosxmlUploadTask = transferManager.upload(bucket, uploadPath, fileSrc.getAbsolutePath(), null);

        cosxmlUploadTask.setCosXmlProgressListener(new CosXmlProgressListener() {
            @Override
            public void onProgress(long complete, long target) {
                LogUtil.d("cosxmlUploadTask", "onProgress: " + complete);
            }
        });
        cosxmlUploadTask.setCosXmlResultListener(new CosXmlResultListener() {
            @Override
            public void onSuccess(CosXmlRequest request, CosXmlResult result) {
                progressDialog.dismiss();
                String accessUrl = result.accessUrl;
                progressDialog.dismiss();
                // The callback may run off the main thread, so the dialog update is posted to the
                // UI thread. It is skipped once the activity is finishing or gone.
                if (getActivity() != null && !getActivity().isFinishing()) {

                    //切换到主线程
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // If the image dialog was closed during the upload, the URL is
                            // dropped.
                            if (mImageMsgDialog != null && mImageMsgDialog.isShowing()) {
                                mImageMsgDialog.selectPic(accessUrl);
                            }
                        }
                    });
                }
            }

            @Override
            public void onFail(CosXmlRequest request, CosXmlClientException exception, CosXmlServiceException serviceException) {
                // The SDK fills either the client exception or the service exception, and
                // whichever is non-null is printed.
                if (exception != null) {
                    exception.printStackTrace();
                } else {
                    serviceException.printStackTrace();
                }
                progressDialog.dismiss();
            }
        });

        cosxmlUploadTask.setTransferStateListener(new TransferStateListener() {
            @Override
            public void onStateChanged(TransferState state) {
            }
        });
    }


    /**
     * First fetches short-term COS credentials with the user's own token, then uploads. Every
     * failure path dismisses the progress dialog shown here.
     */
    private void uploadImg(File file) {
        progressDialog.show();
        Map<String, String> map = new HashMap<>();
        map.put("token", mUser.token);
        UrlParams.getNormalHttpUtils()
                .url(UrlParams.BaseUrl + "common/index/getCosSign")
                .params(map)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        LogUtil.d("##### StringCallback =" + e.getMessage());
                        progressDialog.dismiss();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            JSONObject data = jsonObject.optJSONObject("data");
                            // A response without data or credentials throws here, and the catch
                            // then dismisses the dialog.
                            JSONObject credentials = data.optJSONObject("credentials");
                            String tmpSecretId = credentials.optString("tmpSecretId");
                            String tmpSecretKey = credentials.optString("tmpSecretKey");
                            String sessionToken = credentials.optString("sessionToken");
                            long expiredTime = data.optLong("expiredTime");
                            long startTime = data.optLong("startTime");
                            // Start and expiry times are passed through as the server sent them.
                            MySessionCredentialProvider myCredentialProvider = new MySessionCredentialProvider(tmpSecretId, tmpSecretKey, sessionToken, expiredTime, startTime);
                            setUpload(myCredentialProvider, file);
                        } catch (Exception e) {
                            LogUtil.e("### StringCallback =" + e.getMessage());
                            progressDialog.dismiss();
                        }
                    }
                });
    }

    /**
     * Posts a form upload with a signed policy. The object key is "chatroom/" plus a dashless
     * random UUID plus the original extension, so "photo.jpg" becomes "chatroom/<32 hex
     * chars>.jpg".
     */
    private void uploadFile(String OSSAccessKeyId, String success_action_status,
                            final String signature, String policy, final File file, final String url) {


        String fileKey = "chatroom";
        String uuidKey = UUID.randomUUID().toString().replaceAll("-", "");
        String filename = file.getName();
        // The file name must contain a dot. Otherwise lastIndexOf returns -1 and substring throws.
        String prefix = filename.substring(filename.lastIndexOf("."));
        final String urlkey = fileKey + "/" + uuidKey + prefix;
        Map<String, String> params = new HashMap<>();
        params.put("OSSAccessKeyId", OSSAccessKeyId);
        params.put("success_action_status", success_action_status);
        params.put("signature", signature);
        params.put("policy", policy);
        params.put("key", urlkey);

        Map<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "multipart/form-data;");
        OkHttpUtils.post()
                .addFile("file", filename, file)
                .url(url)
                .headers(headers)
                .params(params)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        if (e instanceof UnknownHostException) {
                            LogUtil.i("oss文件上传-网络异常" + e.getMessage());
                        } else {
                            LogUtil.i("oss文件上传-系统异常" + e.getMessage());
                        }
                        progressDialog.dismiss();
                    }

                    @Override
                    public void inProgress(float progress, long total, int id) {
                        LogUtil.d(" ### progress =" + progress + "  total =" + total + "  id =" + id);
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        progressDialog.dismiss();
                        if (mImageMsgDialog != null && mImageMsgDialog.isShowing()) {
                            // The public URL is built as the upload URL plus "/" plus the key, not
                            // read from the response body.
                            mImageMsgDialog.selectPic(url + "/" + urlkey);
                        }
                    }
                });

    }

    /**
     * Called by the activity to show that a link is in progress.
     */
    public void setLinkSuccess() {
        mTvLinkTip.setText("连麦中");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The listeners are removed and the group is quit before the handler is cleared. Setting
        // mHandler to null makes later doScrollToBottom calls do nothing.
        loginOutIm();
        mHandler.removeCallbacksAndMessages(null);
        mHandler = null;
    }

    /**
     * Unregisters both IM listeners and then leaves the group. The result of quitGroup is ignored.
     */
    private void loginOutIm() {
        V2TIMManager.getInstance().removeSimpleMsgListener(simpleMsgListener);
        V2TIMManager.getInstance().removeGroupListener(groupListener);
        V2TIMManager.getInstance().quitGroup(mRoomInfo.direct_seeding.room_id, new V2TIMCallback() {
            @Override
            public void onSuccess() {

            }

            @Override
            public void onError(int code, String desc) {

            }
        });
    }

}
