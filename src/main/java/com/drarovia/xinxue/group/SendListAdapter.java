/*
 * Binds each past group-send record to a list row that shows the send time, the recipient count
 * and names, and the text, image or voice content chosen by the record's type. convert picks the
 * branch; the image branch goes through performImage, which shows a local file or downloads the
 * type-1 image entry, and the voice branch goes through layoutVariableViews, which wires
 * tap-to-play on the shared AudioPlayer and falls back to getSound to fetch the file. The download
 * set and the last loaded path are fields of the adapter, so every row shares them.
 */
package com.drarovia.xinxue.group;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.galdalor.common.RoutePath;
import com.galdalor.common.utils.UserViewInfo;
import com.previewlibrary.GPreviewBuilder;
import com.drarovia.phone.tuicore.TUIConfig;
import com.drarovia.phone.tuicore.TUIThemeManager;
import com.drarovia.phone.tuicore.component.imageEngine.impl.GlideEngine;
import com.drarovia.phone.tuicore.util.DateTimeUtil;
import com.drarovia.phone.tuicore.util.ImageUtil;
import com.drarovia.phone.tuicore.util.ToastUtil;
import com.drarovia.phone.tuikit.tuichat.TUIChatService;
import com.drarovia.phone.tuikit.tuichat.bean.message.ImageMessageBean;
import com.drarovia.phone.tuikit.tuichat.bean.message.SoundMessageBean;
import com.drarovia.phone.tuikit.tuichat.bean.message.TextMessageBean;
import com.drarovia.phone.tuikit.tuichat.component.AudioPlayer;
import com.drarovia.phone.tuikit.tuichat.util.TUIChatLog;
import com.drarovia.phone.tuikit.tuichat.util.TUIChatUtils;
import com.drarovia.xinxue.R;
import com.drarovia.xinxue.bean.GroupSendBean;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SendListAdapter extends BaseQuickAdapter<GroupSendBean.SendHis, BaseViewHolder> {


    /**
     * Used as the starting context when a tapped image opens the full-screen preview.
     */
    Activity activity;
    public SendListAdapter(Activity activity,List<GroupSendBean.SendHis> data) {
        super(R.layout.item_send_list, data);
        this.activity = activity;
    }

    /**
     * Runs for every bound row, and rows are reused, so the text view is cleared before the
     * switch; that keeps an image or voice row from showing an earlier row's text. For a type
     * other than 1, 2 or 3, only the header views and the cleared text are set.
     */
    @Override
    protected void convert(BaseViewHolder helper, GroupSendBean.SendHis item) {
        TextView tvTime = helper.findView(R.id.tv_send_time);
        TextView tvCount = helper.findView(R.id.tv_semd_count);
        TextView tvNames = helper.findView(R.id.tv_send_names);
        TextView tvContent = helper.findView(R.id.tv_send_text);
        TextView tvAgain = helper.findView(R.id.tv_send_again);
        tvAgain.setOnClickListener((v)->{
            // The members go to the route under the key "Members", the same key the selection
            // fragment reads from its arguments.
            ARouter.getInstance().build(RoutePath.selectSending).withSerializable("Members",item.mMembers).navigation();
        });
        tvNames.setText(MoreSendActivity.getNames(item.mMembers));
        // The count is the list size plus a fixed suffix; three members give "3位收件人".
        tvCount.setText(item.mMembers.size()+"位收件人");
        tvContent.setText("");
        // 1: text, 2: image, 3: sound
        switch (item.type) {
            case 1:
                TextMessageBean textMessageBean = item.textMessage;
                if (textMessageBean != null) {
                    // The message time is multiplied by 1000 to give the millisecond value Date
                    // expects; the 1000L literal makes the product a long.
                    tvTime.setText(DateTimeUtil.getTimeFormatText(new Date(textMessageBean.getMessageTime() * 1000L)));
                    tvContent.setText(textMessageBean.getText());
                    helper.findView(R.id.audio_content_ll).setVisibility(View.GONE);
                    helper.findView(R.id.rl_img_content).setVisibility(View.GONE);
                }
                break;
            case 2:
                ImageMessageBean messageBean = item.imageMessage;
                if (messageBean != null) {
                    tvTime.setText(DateTimeUtil.getTimeFormatText(new Date(messageBean.getMessageTime() * 1000L)));
                    performImage(messageBean, helper);
                    helper.findView(R.id.audio_content_ll).setVisibility(View.GONE);
                    helper.findView(R.id.rl_img_content).setVisibility(View.VISIBLE);
                }
                break;
            case 3:
                SoundMessageBean soundMessageBean = item.soundMessage;
                if (soundMessageBean != null) {
                    tvTime.setText(DateTimeUtil.getTimeFormatText(new Date(soundMessageBean.getMessageTime() * 1000L)));
                    layoutVariableViews(soundMessageBean, helper);
                    helper.findView(R.id.rl_img_content).setVisibility(View.GONE);
                    helper.findView(R.id.audio_content_ll).setVisibility(View.VISIBLE);
                }
                break;

        }
    }

    /**
     * Pixel length given to the longer side of the image box.
     */
    private static final int DEFAULT_MAX_SIZE = 540;

    /**
     * Scales the box so its longer side is 540 and the shorter side keeps the aspect ratio, using
     * integer division that truncates; it changes the passed params object and returns that same
     * object. A 1080x720 image gives 540x360, while 600x900 gives 360x540. A square image takes
     * the else branch and gets 540x540. A zero width or height gives a 540 square, which also
     * keeps both divisions away from a zero divisor.
     */
    private ViewGroup.LayoutParams getImageParams(ViewGroup.LayoutParams layoutParams, final ImageMessageBean imageMessageBean) {
        if (imageMessageBean.getImgWidth() == 0 || imageMessageBean.getImgHeight() == 0) {
            layoutParams.width = DEFAULT_MAX_SIZE;
            layoutParams.height = DEFAULT_MAX_SIZE;
        } else {
            if (imageMessageBean.getImgWidth() > imageMessageBean.getImgHeight()) {
                layoutParams.width = DEFAULT_MAX_SIZE;
                layoutParams.height = (DEFAULT_MAX_SIZE * imageMessageBean.getImgHeight()) / imageMessageBean.getImgWidth();
            } else {
                layoutParams.width = (DEFAULT_MAX_SIZE * imageMessageBean.getImgWidth()) / imageMessageBean.getImgHeight();
                layoutParams.height = DEFAULT_MAX_SIZE;
            }
        }
        return layoutParams;
    }

    /**
     * Corner radius passed to every GlideEngine corner-image load in this adapter.
     */
    private static final int DEFAULT_RADIUS = 10;

    /**
     * UUIDs whose download is in progress, so rebinding a row does not start a second download of
     * the same image; entries are removed on success or error.
     */
    private final List<String> downloadEles = new ArrayList<>();

    /**
     * Path of the last image that Glide loaded successfully after a download; it is one field for
     * all rows.
     */
    private String mImagePath = null;

    /**
     * Sizes the image view and hides the video controls, then picks a source: the origin path from
     * TUIChatUtils wins over the data path when it is not empty. With a path, Glide loads it
     * directly. With no path, the first entry of type 1 is downloaded, and the view shows it only
     * if its tag still holds that UUID when the download ends.
     */
    private void performImage(final ImageMessageBean msg, BaseViewHolder baseViewHolder) {
        ImageView contentImage = baseViewHolder.findView(R.id.content_image_iv);
        ImageView videoPlay = baseViewHolder.findView(R.id.video_play_btn);
        TextView durationTv = baseViewHolder.findView(R.id.video_duration_tv);
        final ViewGroup.LayoutParams imageParams = contentImage.getLayoutParams();
        contentImage.setLayoutParams(getImageParams(imageParams, msg));
        // Rows are recycled: the view's tag is the UUID of the image it waits for, if any.
        contentImage.setTag(R.id.content_image_iv, null);
        videoPlay.setVisibility(View.GONE);
        durationTv.setVisibility(View.GONE);

        List<ImageMessageBean.ImageBean> imgList = msg.getImageBeanList();
        String path = msg.getDataPath();
        String originPath = TUIChatUtils.getOriginImagePath(msg);
        if (!TextUtils.isEmpty(originPath)) {
            path = originPath;
        }
        if (TextUtils.isEmpty(path)) {
            GlideEngine.clear(contentImage);
            for (int i = 0; i < imgList.size(); i++) {
                final ImageMessageBean.ImageBean img = imgList.get(i);
                if (img.getType() == 1) {
                    contentImage.setTag(R.id.content_image_iv, img.getUUID());
                    synchronized (downloadEles) {
                        // A download already in flight for this UUID leaves the view cleared; that
                        // download fills this view later only if it is the same ImageView and its
                        // tag still matches.
                        if (downloadEles.contains(img.getUUID())) {
                            break;
                        } else {
                            downloadEles.add(img.getUUID());
                        }
                    }
                    final String downloadPath = ImageUtil.generateImagePath(img.getUUID(), 1);
                    // The view is cleared again only when the target path differs from the last
                    // loaded one.
                    if (!downloadPath.equals(mImagePath)) {
                        GlideEngine.clear(contentImage);
                    }
                    img.downloadImage(downloadPath, new ImageMessageBean.ImageBean.ImageDownloadCallback() {

                        @Override
                        public void onProgress(long currentSize, long totalSize) {
                            TUIChatLog.i("downloadImage progress current:", currentSize + ", total:" + totalSize);
                        }

                        @Override
                        public void onError(int code, String desc) {
                            downloadEles.remove(img.getUUID());
                            TUIChatLog.e("MessageAdapter img getImage", code + ":" + desc);
                        }

                        @Override
                        public void onSuccess() {
                            downloadEles.remove(img.getUUID());
                            // Storing the path means later binds take the direct-load branch, and
                            // the click preview can now open the file.
                            msg.setDataPath(downloadPath);
                            // The row may show another message by now.
                            if (!img.getUUID().equals(contentImage.getTag(R.id.content_image_iv))) return;
                            GlideEngine.loadCornerImageWithoutPlaceHolder(contentImage, msg.getDataPath(), new RequestListener() {
                                @Override
                                public boolean onLoadFailed(GlideException e, Object model, Target target, boolean isFirstResource) {
                                    mImagePath = null;
                                    return false;
                                }

                                @Override
                                public boolean onResourceReady(Object resource, Object model, Target target, DataSource dataSource, boolean isFirstResource) {
                                    mImagePath = downloadPath;
                                    return false;
                                }
                            }, DEFAULT_RADIUS);
                        }
                    });
                    break;
                }
            }
        } else {
            // No listener is passed here, so direct loads never change mImagePath.
            GlideEngine.loadCornerImageWithoutPlaceHolder(contentImage, path, null, DEFAULT_RADIUS);
        }

        contentImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The path is read at click time, so a download that finishes after binding still
                // enables the preview. The preview uses the data path, not the origin path that
                // may have been shown.
                if (TextUtils.isEmpty(msg.getDataPath())) {
                    return;
                }
                List<UserViewInfo> urls = new ArrayList<>(1);
                urls.add(new UserViewInfo(msg.getDataPath()));
                GPreviewBuilder.from(activity)
                        .setData(urls)
                        .setCurrentIndex(0)
                        .setSingleFling(false)
                        .setDrag(false)
                        .setType(GPreviewBuilder.IndicatorType.Dot)
                        .setSingleShowType(false)
                        .start();//启动
            }
        });
    }


    /**
     * Places the play icon after the duration text and rotates it 180 degrees for one's own
     * message, or puts it first for a received one. The icon is removed before being re-added
     * because addView throws if the view still has a parent, which it does on every rebind. A tap
     * plays the file, animates the icon and restores the static icon when playback completes.
     */
    public void layoutVariableViews(final SoundMessageBean message, BaseViewHolder baseViewHolder) {
        final TextView audioPlayTime = baseViewHolder.findView(R.id.audio_time_tv);
        final ImageView voicePlayIv = baseViewHolder.findView(R.id.audio_play_iv);
        LinearLayout rl = baseViewHolder.findView(R.id.audio_content_ll);
        if (message.isSelf()) {
            voicePlayIv.setImageResource(R.drawable.voice_msg_playing_3);
            voicePlayIv.setRotation(180);

            rl.removeView(voicePlayIv);
            rl.addView(voicePlayIv);
        } else {
            voicePlayIv.setImageResource(R.drawable.voice_msg_playing_3);
            rl.removeView(voicePlayIv);
            rl.addView(voicePlayIv, 0);
        }
        // A zero duration is shown as 1, so 0 gives "1''" and 12 gives "12''".
        int duration = message.duration != 0 ? message.duration : 1;

        if (!message.isSelf()) {
            int resId = TUIThemeManager.getAttrResId(audioPlayTime.getContext(), R.attr.chat_other_msg_text_color);
            audioPlayTime.setTextColor(audioPlayTime.getResources().getColor(resId));
        } else {
            int resId = TUIThemeManager.getAttrResId(audioPlayTime.getContext(), R.attr.chat_self_msg_text_color);
            audioPlayTime.setTextColor(audioPlayTime.getResources().getColor(resId));
        }

        audioPlayTime.setText(duration + "''");

        rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap during playback always stops it; if this message's file was the one
                // playing, the tap only stops, and otherwise it goes on to play this file.
                if (AudioPlayer.getInstance().isPlaying()) {
                    AudioPlayer.getInstance().stopPlay();
                    if (TextUtils.equals(AudioPlayer.getInstance().getPath(), message.getDataPath())) {
                        return;
                    }
                }
                // With no local file, the tap only starts the fetch; playback needs a later tap
                // after getSound has set the path.
                if (TextUtils.isEmpty(message.getDataPath())) {
                    ToastUtil.toastShortMessage(TUIChatService.getAppContext().getString(R.string.voice_play_tip));
                    getSound(message);
                    return;
                }

                voicePlayIv.setImageResource(R.drawable.play_voice_message);
                if (message.isSelf()) {
                    voicePlayIv.setRotation(180);
                }
                // The cast needs play_voice_message to be an animation-list drawable.
                final AnimationDrawable animationDrawable = (AnimationDrawable) voicePlayIv.getDrawable();
                animationDrawable.start();
                AudioPlayer.getInstance().startPlay(message.getDataPath(), new AudioPlayer.Callback() {
                    @Override
                    public void onCompletion(Boolean success) {
                        // post queues the reset on the view's UI thread, so it can touch the view
                        // whichever thread delivers the callback.
                        voicePlayIv.post(new Runnable() {
                            @Override
                            public void run() {
                                animationDrawable.stop();
                                voicePlayIv.setImageResource(R.drawable.voice_msg_playing_3);
                                if (message.isSelf()) {
                                    voicePlayIv.setRotation(180);
                                }
                            }
                        });
                    }
                });
            }
        });

    }

    /**
     * Builds the local path from the record download directory plus the UUID. An existing file
     * sets the path at once; otherwise the path is set only when the download succeeds, and a
     * failure is logged and shown in a long toast. It never starts playback.
     */
    private void getSound(final SoundMessageBean messageBean) {
        String path = TUIConfig.getRecordDownloadDir() + messageBean.getUUID();
        File audioFile = new File(path);
        if (!audioFile.exists()) {
            messageBean.downloadSound(path, new SoundMessageBean.SoundDownloadCallback() {
                @Override
                public void onProgress(long currentSize, long totalSize) {
                    TUIChatLog.i("downloadSound progress current:", currentSize + ", total:" + totalSize);
                }

                @Override
                public void onError(int code, String desc) {
                    TUIChatLog.e("getSoundToFile failed code = ", code + ", info = " + desc);
                    ToastUtil.toastLongMessage("getSoundToFile failed code = " + code + ", info = " + desc);
                }


                @Override
                public void onSuccess() {
                    messageBean.setDataPath(path);
                }
            });
        } else {
            messageBean.setDataPath(path);
        }
    }
}
