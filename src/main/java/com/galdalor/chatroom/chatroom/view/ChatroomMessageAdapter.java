/*
 * Binds each chat-room message to the item_chatroom_message row layout: an avatar, a name line, a
 * timestamp, an optional picture and HTML content. convert runs for each row. Messages whose
 * module is "notice" take a short path with a fixed announcement icon and label. All other
 * messages load the sender avatar, build the name line from masked nicks, and may show a picture
 * that opens a full-screen preview when tapped. Both paths end in setHtmlText. imageMaxEdge is
 * computed once in the constructor and bounds the picture size in every row.
 */
package com.galdalor.chatroom.chatroom.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.galdalor.chatroom.R;
import com.galdalor.chatroom.chatroom.bean.ChatRoomMessage;
import com.galdalor.chatroom.utls.DisplayUtil;
import com.galdalor.chatroom.utls.ScreenUtil;
import com.galdalor.common.utils.PhoneUtils;
import com.galdalor.common.utils.UserViewInfo;
import com.previewlibrary.GPreviewBuilder;

import java.util.ArrayList;
import java.util.List;

import me.wcy.htmltext.HtmlImageLoader;
import me.wcy.htmltext.HtmlText;
import me.wcy.htmltext.OnTagClickListener;

public class ChatroomMessageAdapter extends BaseQuickAdapter<ChatRoomMessage, BaseViewHolder> {

    /**
     * Activity used for avatar loads and as the starting context for the picture preview.
     */
    Activity mActivity;
    /**
     * Picture width bound in pixels, derived from screen width by getImageMaxEdge.
     */
    int imageMaxEdge;

    public ChatroomMessageAdapter(Activity context, List<ChatRoomMessage> data) {
        super(R.layout.item_chatroom_message, data);
        this.mActivity = context;
        imageMaxEdge = getImageMaxEdge(context);

    }

    @Override
    protected void convert(BaseViewHolder helper, ChatRoomMessage item) {
        ImageView ivCover = helper.getView(R.id.iv_cover);
        TextView tvName = helper.getView(R.id.tv_name);
        TextView tvTime = helper.getView(R.id.tv_time);
        ImageView ivPic = helper.getView(R.id.iv_pic);
        TextView messageItemText = helper.getView(R.id.message_item_text);
        // Visibility is set in both branches because rows are recycled. A row that last held text
        // would otherwise stay visible while its message is empty.
        if (TextUtils.isEmpty(item.content)){
            messageItemText.setVisibility(View.GONE);
        }else{
            messageItemText.setVisibility(View.VISIBLE);
        }
        // Notice rows return early, so they skip the sender-name and picture logic. The picture is
        // hidden here for the same recycling reason.
        if ("notice".equals(item.module)) {
            // Bundled announcement icon, forced to a 45dp square and cropped to a circle.
            Glide.with(getContext())
                    .load(R.mipmap.gonggao)
                    .override(DisplayUtil.dip2px(getContext(), 45),DisplayUtil.dip2px(getContext(), 45))
                    .circleCrop()
                    .into(ivCover);
            // Shows the label "announcement" in place of a sender name.
            tvName.setText("公告");
            tvTime.setText(item.create_time);
            ivPic.setVisibility(View.GONE);
            setHtmlText(item, messageItemText);
            return;
        }
        Glide.with(mActivity)
                .load(item.header)
                .circleCrop()
                .into(ivCover);
        String nickMasked = PhoneUtils.maskPhone(item.nick);
        String toNickMasked = PhoneUtils.maskPhone(item.to_nick);
        // The "A 回复 B" form (A replies to B) is used only for teacher_reply_comment messages that
        // name a recipient. Every other message shows just the sender nick.
        if ("teacher_reply_comment".equals(item.module) && !TextUtils.isEmpty(item.to_nick))
            tvName.setText(nickMasked + " 回复 " + toNickMasked);
        else
            tvName.setText(nickMasked);
        tvTime.setText(item.create_time);
        if (!TextUtils.isEmpty(item.pic_url)) {
            // The picture is fitted within imageMaxEdge wide by 1.5 times that tall. For example,
            // a 1080px-wide screen gives imageMaxEdge 556 and a 556×834 bound.
            Glide.with(getContext()).load(item.pic_url).fitCenter()
                    .override(imageMaxEdge,(int)(imageMaxEdge * 1.5))
                    .into(ivPic);
            ivPic.setVisibility(View.VISIBLE);
            // A one-element list is built on each bind and captured by the click listener, so a
            // tap previews this row's picture at index 0.
            List<UserViewInfo> urls = new ArrayList<>(1);
            urls.add(new UserViewInfo(item.pic_url));
            ivPic.setOnClickListener(view -> {
                if (urls.size() < 1) {
                    return;
                }
                GPreviewBuilder.from(mActivity)
                        .setData(urls)
                        .setCurrentIndex(0)
                        .setSingleFling(false)
                        .setDrag(false)
                        .setSingleShowType(false)
                        .setType(GPreviewBuilder.IndicatorType.Dot)
                        .start();
            });
        } else
            ivPic.setVisibility(View.GONE);

        setHtmlText(item, messageItemText);
    }

    /**
     * Renders item.content as HTML into messageText. LinkMovementMethod is set first so link spans
     * in the rendered text react to taps. Inline images load as bitmaps bounded to a 20dp square
     * and are returned through the loader callback. The launcher icon serves as both the default
     * and the error drawable.
     */
    private void setHtmlText(ChatRoomMessage item, TextView messageText) {
        messageText.setMovementMethod(LinkMovementMethod.getInstance());
        HtmlText.from(item.content)
                .setImageLoader(new HtmlImageLoader() {
                    @Override
                    public void loadImage(String url, final Callback callback) {
                        Glide.with(getContext())
                                .asBitmap()
                                .load(url)
                                .fitCenter()
                                .override(DisplayUtil.dip2px(getContext(), 20),
                                        DisplayUtil.dip2px(getContext(), 20))
                                .into(new SimpleTarget<Bitmap>() {
                                    @Override
                                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                                        callback.onLoadComplete(resource);
                                    }
                                });
                    }

                    @Override
                    public Drawable getDefaultDrawable() {
                        return ContextCompat.getDrawable(getContext(),
                                R.mipmap.ic_launcher);
                    }

                    @Override
                    public Drawable getErrorDrawable() {
                        return ContextCompat.getDrawable(getContext(),
                                R.mipmap.ic_launcher);
                    }

                    @Override
                    public int getMaxWidth() {
                        // Uses the same 20dp bound as the bitmap override in loadImage.
                        return DisplayUtil.dip2px(getContext(), 20);
                    }

                    @Override
                    public boolean fitWidth() {
                        return false;
                    }
                })
                .setOnTagClickListener(new OnTagClickListener() {
                    @Override
                    public void onImageClick(Context context, List<String> imageUrlList, int position) {

                    }

                    @Override
                    public void onLinkClick(Context context, String url) {

                    }
                })
                .into(messageText);
    }

    public interface OnItemClick {
        void itemClick(int position);
    }

    public void setOnItemClick(OnItemClick onItemClick) {
        this.onItemClick = onItemClick;
    }

    public OnItemClick onItemClick;

    /**
     * Multiplies screen width by 0.515625 (33/64) and truncates the result, so a width of 1080
     * gives 556.
     */
    public int getImageMaxEdge(Context context) {
        return (int) (ScreenUtil.getScreenWidth(context) * 0.515625);
    }

    /**
     * True only for a non-empty extension equal to "gif" in any case, such as "GIF" or "Gif". A
     * leading dot, as in ".gif", gives false.
     */
    public static boolean isGif(String extension) {
        return !TextUtils.isEmpty(extension) && extension.toLowerCase().equals("gif");
    }
}
