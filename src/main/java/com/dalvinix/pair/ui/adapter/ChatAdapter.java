/*
 * Binds a list of XMessage chat items to a RecyclerView and picks a row layout for each item from
 * its content type and from whether the current user sent it (right side) or received it (left
 * side). getItemViewType maps each item to one of the VALUE_ codes. onCreateViewHolder inflates
 * the matching layout and holder subclass. onBindViewHolder casts the holder and the message to
 * the matching concrete types and calls a show* helper for that kind of row. Shared helpers fill
 * in the time tip, avatar and send state that most rows have. The adapter owns the message list,
 * and add, remove, update and refreshList change it and then notify the RecyclerView, except where
 * noted.
 */
package com.dalvinix.pair.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pnikosis.materialishprogress.ProgressWheel;
import com.dalvinix.core.model.im.ChatImageMessage;
import com.dalvinix.core.model.im.ChatLaunchMessage;
import com.dalvinix.core.model.im.ChatMapMessage;
import com.dalvinix.core.model.im.ChatMessage;
import com.dalvinix.core.model.im.ChatPromptMessage;
import com.dalvinix.core.model.im.ChatRichmediaMessage;
import com.dalvinix.core.model.im.ChatTextMessage;
import com.dalvinix.core.model.im.ChatVoiceMessage;
import com.dalvinix.core.model.im.MessageContentType;
import com.dalvinix.core.model.im.XMessage;
import com.dalvinix.core.utils.Utils;
import com.dalvinix.pair.AppCache;
import com.dalvinix.pair.R;
import com.dalvinix.pair.SysApplication;
import com.dalvinix.pair.util.NetworkUtil;
import com.dalvinix.pair.im.VoiceMessageItem;
import com.dalvinix.pair.im.manager.ServerTimeManager;
import com.dalvinix.pair.model.PhotoType;
import com.dalvinix.pair.tool.ToolUtils;
import com.dalvinix.pair.ui.activity.AChatActivity;
import com.dalvinix.pair.ui.activity.ChannelActivity;
import com.dalvinix.pair.ui.activity.ImageBrowserActivity;
import com.dalvinix.pair.ui.activity.LocationDisplayActivity;
import com.dalvinix.pair.ui.activity.ImageInfoActivity;
import com.dalvinix.pair.ui.activity.PotluckInfoActivity;
import com.dalvinix.pair.ui.activity.UserInfoActivity;
import com.dalvinix.pair.ui.activity.WebChatActivity;
import com.dalvinix.pair.ui.views.OperatePopup;
import com.dalvinix.pair.ui.views.emoticons.EmoticonsTextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The holder classes are inner, non-static classes, so they can read and write adapter fields such
 * as mItemClickListener and mContext directly.
 */
public class ChatAdapter extends RecyclerView.Adapter<ChatAdapter.ViewHolder> {

    /**
     * Both callbacks receive the view that was touched and the holder's adapter position at the
     * moment of the event.
     */
    public interface ItemClickListener {
        void onItemClick(View view, int position);

        void onItemLongClick(View view, int position);
    }

    /**
     * View type codes returned by getItemViewType. onCreateViewHolder and onBindViewHolder switch
     * on the same values, so a new type must be handled in all three places. Odd values are
     * received (left) rows and the next even value is the sent (right) row of the same kind.
     */
    public static final int VALUE_LEFT_TEXT = 1;
    public static final int VALUE_RIGHT_TEXT = 2;
    public static final int VALUE_LEFT_IMAGE = 3;
    public static final int VALUE_RIGHT_IMAGE = 4;
    public static final int VALUE_LEFT_AUDIO = 5;
    public static final int VALUE_RIGHT_AUDIO = 6;
    public static final int VALUE_LEFT_MAP = 7;
    public static final int VALUE_RIGHT_MAP = 8;
    /**
     * LAUNCH, FEEDBACK and RICHMEDIA messages all share this code, and onBindViewHolder tells them
     * apart again by content type.
     */
    public static final int VALUE_COMMON = 9;
    /**
     * Returned for items whose content type is null; such an item becomes an empty spacer row.
     */
    public static final int VALUE_SPACE = 10;
    private static final int VALUE_PROMPT = 0;
    /**
     * Bucket width used by showMessageTime: send times in the same multiple of 180 share one time
     * tip. The unit is whatever getSendTime returns.
     */
    private static final int TIME_INTERVAL = 180;
    /**
     * Widgets common to message rows. The fields stay null until one of the init*Widget helpers
     * fills them, and a field whose id is missing from the inflated layout stays null.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        protected SimpleDraweeView mUserHeadView;
        protected TextView tvTimeTip;
        protected LinearLayout mMsgContentLayout;
        protected ProgressWheel mSendAnim;
        protected TextView mSendFail;
        protected ItemClickListener mHeadClickListener;
        /**
         * Only some layouts have this view, which is why showUserHead checks it for null.
         */
        protected TextView mTvUserName;

        public ViewHolder(View itemView, ItemClickListener headClickListener) {
            super(itemView);
        }
    }

    /**
     * Backing list in display order. refreshList sorts it with Collections.sort, which relies on
     * XMessage's natural ordering.
     */
    private List<XMessage> mDatas = new ArrayList<XMessage>();
    private ItemClickListener mItemClickListener;
    private OperatePopup.OnOperateListener mOnOperateListener;
    private LayoutInflater mInflater;
    private Context mContext;
    /**
     * Only stored and read through HasMore and setHasMore; no binding code here reads it.
     */
    private boolean hasMore;
    /**
     * Uid of the logged-in user, read once when the adapter is constructed. isSend compares
     * against it to choose left or right rows, so a different user needs a new adapter.
     */
    private String mSelfMid = AppCache.instance().getCurUser().getUid();
    /**
     * Converts a message's stored image width and height to pixels. It is screen density times
     * 0.8: a density of 3.0 gives 2.4, so a 100x50 image is laid out at 240x120 px.
     */
    private float mImageScale;

    public ChatAdapter(Context context) {
        this.mContext = context;
        mInflater = LayoutInflater.from(context);
        mImageScale = NetworkUtil.getScreenDensity(context) * 0.8f;
    }

    class ViewHolderLeftText extends ViewHolderText {
        public ViewHolderLeftText(View itemView, final ItemClickListener listener) {
            super(itemView, listener);

            // This assigns the adapter's shared mItemClickListener field, not a holder field,
            // because ViewHolder declares no field with this name.
            mItemClickListener = listener;
            initTextMessageWidget(this, itemView);
            mEtvContent.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // A long press on a received text reports a long click and then a click, in
                    // that order. Returning false leaves the press unconsumed, so the view's own
                    // long-click handling still runs.
                    mItemClickListener.onItemLongClick(v, getPosition());
                    mItemClickListener.onItemClick(v, getPosition());
                    return false;
                }
            });
        }
    }

    class ViewHolderRightText extends ViewHolderText {
        public ViewHolderRightText(View itemView, final ItemClickListener listener) {
            super(itemView, listener);

            mItemClickListener = listener;
            initTextMessageWidget(this, itemView);
            mEtvContent.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Sent text rows report only the long click, unlike received ones.
                    mItemClickListener.onItemLongClick(v, getPosition());
                    return false;
                }
            });
        }

    }

    class ViewHolderImage extends ViewHolder {
        protected SimpleDraweeView mIvImage;

        public ViewHolderImage(View itemView, ItemClickListener headClickListener) {
            super(itemView, headClickListener);
        }
    }

    class ViewHolderLeftImage extends ViewHolderImage {
        public ViewHolderLeftImage(View itemView, final ItemClickListener listener) {
            super(itemView, listener);
            initImageMessageWidget(this, itemView);
            // Returning true consumes the long press, so the tap listener set in showImageMessage
            // does not also fire when the finger lifts.
            mIvImage.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    listener.onItemLongClick(v, getPosition());
                    return true;
                }
            });
        }
    }

    class ViewHolderRightImage extends ViewHolderImage {
        public ViewHolderRightImage(View itemView, final ItemClickListener listener) {
            super(itemView, listener);
            initImageMessageWidget(this, itemView);
            mIvImage.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    listener.onItemLongClick(v, getPosition());
                    return true;
                }
            });
        }

    }

    public class ViewHolderAudio extends ViewHolder {

        public ViewHolderAudio(View itemView, ItemClickListener headClickListener) {
            super(itemView, headClickListener);
        }
    }

    class ViewHolderLeftAudio extends ViewHolderAudio {
        private VoiceMessageItem mReceiveView;

        public ViewHolderLeftAudio(View itemView, final ItemClickListener listener) {
            super(itemView, listener);
            // Voice holders look up only their VoiceMessageItem here. Their shared widgets come
            // from the initMessageWidget call in onCreateViewHolder.
            mReceiveView = (VoiceMessageItem) itemView.findViewById(R.id.left_voice);

            mReceiveView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    listener.onItemLongClick(v, getPosition());
                    return false;
                }
            });
        }
    }

    class ViewHolderRightAudio extends ViewHolderAudio {
        private VoiceMessageItem mSendView;

        public ViewHolderRightAudio(View itemView, final ItemClickListener listener) {
            super(itemView, listener);
            // Uses the right_voice id where the received layout uses left_voice; onBindViewHolder
            // reaches this view as mSendView.
            mSendView = (VoiceMessageItem) itemView.findViewById(R.id.right_voice);

            mSendView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    listener.onItemLongClick(v, getPosition());
                    return false;
                }
            });
        }
    }

    class ViewHolderMap extends ViewHolder {
        protected SimpleDraweeView mMapView;
        protected TextView mTvText;

        public ViewHolderMap(View itemView, ItemClickListener headClickListener) {
            super(itemView, headClickListener);
        }
    }

    class ViewHolderLeftMap extends ViewHolderMap {


        public ViewHolderLeftMap(View itemView, final ItemClickListener listener) {
            super(itemView, listener);

            // This must run before the listener below is attached, because it is what assigns
            // mMsgContentLayout.
            initMapMessageWidget(this, itemView);

            // The long press is on the whole content layout. showMapMessage sets the tap listener
            // on the same layout at each bind.
            mMsgContentLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    listener.onItemLongClick(v, getPosition());
                    return false;
                }
            });
        }
    }

    class ViewHolderRightMap extends ViewHolderMap {

        public ViewHolderRightMap(View itemView, final ItemClickListener listener) {
            super(itemView, listener);

            initMapMessageWidget(this, itemView);

            mMsgContentLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    listener.onItemLongClick(v, getPosition());
                    return false;
                }
            });
        }

    }

    class ViewHolderSpace extends ViewHolder {
        public ViewHolderSpace(View itemView, ItemClickListener headClickListener) {
            super(itemView, headClickListener);

            // Gives the spacer row a fixed height of 8dp, converted to pixels for the current
            // screen, with its width wrapping its content.
            itemView.setLayoutParams(new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ToolUtils.dpToPx(mContext, 8)));
        }
    }

    class ViewHolderText extends ViewHolder {
        protected EmoticonsTextView mEtvContent;

        public ViewHolderText(View itemView, ItemClickListener headClickListener) {
            super(itemView, headClickListener);
        }
    }

    class ViewHolderCommon extends ViewHolder {
        protected EmoticonsTextView mEtvContent;

        public ViewHolderCommon(View itemView, ItemClickListener headClickListener) {
            super(itemView, headClickListener);
            // The common holder finds its text view itself. onCreateViewHolder then calls
            // initMessageWidget to fill the shared widgets.
            mEtvContent = (EmoticonsTextView) itemView.findViewById(R.id.message_etv_msgtext);
            // This default tap reports to the item listener. showLaunchMessage and
            // showFeedBackMessage replace it with their own listener on every bind.
            mEtvContent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // mItemClickListener is read when the tap happens, so it reflects the last
                    // value passed to setOnItemClickListener.
                    mItemClickListener.onItemClick(v, getPosition());
                }
            });
        }
    }

    class ViewHolderPrompt extends ViewHolder {
        /**
         * onCreateViewHolder assigns this after construction and before any bind.
         */
        private TextView prompt;

        public ViewHolderPrompt(View itemView, final ItemClickListener listener) {
            super(itemView, listener);
            mItemClickListener = listener;
            // The long press is attached to the whole prompt row, not to its text alone.
            itemView.setOnLongClickListener(new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(View v) {
                    mItemClickListener.onItemLongClick(v, getPosition());
                    return false;
                }
            });
        }
    }

    /**
     * Finds the image view, then the widgets shared by all message rows.
     */
    private void initImageMessageWidget(ViewHolderImage holder, View itemView) {
        holder.mIvImage = (SimpleDraweeView) itemView.findViewById(R.id.message_iv_msgimage);

        initMessageWidget(holder, itemView);
    }

    /**
     * Finds the map thumbnail and the address text, then the shared widgets.
     */
    private void initMapMessageWidget(ViewHolderMap holder, View itemView) {
        holder.mMapView = (SimpleDraweeView) itemView.findViewById(R.id.message_iv_mapimage);
        holder.mTvText = (TextView) itemView.findViewById(R.id.message_map_text);

        initMessageWidget(holder, itemView);
    }

    /**
     * 初始化非聊天内容成员，包括用戶头像以及发送状态等
     *
     * @param itemView
     */
    private void initMessageWidget(ViewHolder holder, View itemView) {

        // A view id absent from the inflated layout leaves its field null. showMessageSendState
        // guards both send-state views and showUserHead guards the user name, but the avatar view
        // is used without a check.
        holder.mUserHeadView = (SimpleDraweeView) itemView.findViewById(R.id.user_head);
        holder.mTvUserName = (TextView) itemView.findViewById(R.id.message_user_name);
        holder.tvTimeTip = (TextView) itemView.findViewById(R.id.message_timestamp_htv_time);
        holder.mMsgContentLayout = (LinearLayout) itemView.findViewById(R.id.content_layout);
        holder.mSendAnim = (ProgressWheel) itemView.findViewById(R.id.message_send_animationd);
        holder.mSendFail = (TextView) itemView.findViewById(R.id.message_send_fail);
    }

    /**
     * 初始化文本聊天项目
     *
     * @param holder
     * @param itemView
     */
    private void initTextMessageWidget(ViewHolderText holder, View itemView) {
        // Finds the text view, then the shared widgets.
        holder.mEtvContent = (EmoticonsTextView) itemView.findViewById(R.id.message_etv_msgtext);

        initMessageWidget(holder, itemView);
    }

    /**
     * Used for both FEEDBACK and RICHMEDIA rows, which are both cast to ChatRichmediaMessage. The
     * body is the title, " : ", a newline, then the content, so title "A" and content "B" show as
     * "A : " above "B". No send state is shown.
     */
    private void showFeedBackMessage(ViewHolderCommon holder, final ChatRichmediaMessage mes, long lastTime) {
        showMessageTime(holder, mes, lastTime);
        showUserHead(holder, mes);
        holder.mEtvContent.setText(mes.getTitle() + " : " + "\n" + mes.getContent());
        // A tap passes the whole message as JSON to WebChatActivity under the key "message".
        holder.mEtvContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("message", Utils.json(mes));
                SysApplication.startActivity(mContext, WebChatActivity.class, bundle);
            }
        });
    }

    private void showImageMessage(ViewHolderImage holder, final ChatImageMessage imageMessage, long lastTime) {
        showMessageTime(holder, imageMessage, lastTime);
        showMessageSendState(holder, imageMessage);
        // Only the sender's own images get the local-file shortcut below.
        boolean isSendMessage = imageMessage.isSend(mSelfMid);
        String imageUrl = ToolUtils.getChatImageUrl(imageMessage, PhotoType.Type.SMALL);

        // Resizes the image view only when at least one stored dimension is non-zero. For example,
        // height 200 and width 150 with scale 2.4 give 480 x 360 px. When both are zero the
        // current layout params are left as they are, including any size set by an earlier bind of
        // this holder.
        if (imageMessage.getHeight() != 0 || imageMessage.getWidth() != 0) {
            holder.mIvImage.getLayoutParams().height = (int) (imageMessage.getHeight() * mImageScale);
            holder.mIvImage.getLayoutParams().width = (int) (imageMessage.getWidth() * mImageScale);
        }

        if (isSendMessage && !TextUtils.isEmpty(imageMessage.getLocalPath())) {
            //发出去的图片，直接去将本地存储加载出来
            File f = new File(imageMessage.getLocalPath());
            if (f.isFile())
                imageUrl = "file://" + imageMessage.getLocalPath();
        }
        holder.mIvImage.setImageURI(Uri.parse(imageUrl));
        showUserHead(holder, imageMessage);

        holder.mIvImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, ImageBrowserActivity.class);
                // The browser gets the photo kind CHAT_IMAGE and the message as JSON.
                intent.putExtra("path", new PhotoType(PhotoType.Type.CHAT_IMAGE));
                intent.putExtra("message", Utils.json(imageMessage));
                // The zoom transition that follows casts mContext to AChatActivity, so image taps
                // need the adapter to be built with that activity as its context.
                mContext.startActivity(intent);
                ((AChatActivity) mContext).overridePendingTransition(R.anim.zoom_enter, 0);
            }
        });
    }

    private void showLaunchMessage(ViewHolderCommon holder, final ChatLaunchMessage message, long lastTime) {
        showMessageTime(holder, message, lastTime);
        showUserHead(holder, message);
        holder.mEtvContent.setText(message.getContent());
        holder.mEtvContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = null;
                // Chooses the target screen by the message's activity string: "channel", "moment",
                // "user" or "potluck". Each one passes the activity id under its own extra key.
                // Calling equals on the literal means a null activity does not throw, and any
                // other value leaves intent null, so the tap does nothing.
                if ("channel".equals(message.getActivity())) {
                    intent = new Intent(mContext, ChannelActivity.class);
                    intent.putExtra("channelId", message.getActivityId());
                } else if ("moment".equals(message.getActivity())) {
                    intent = new Intent(mContext, ImageInfoActivity.class);
                    intent.putExtra("momentId", message.getActivityId());
                } else if ("user".equals(message.getActivity())) {
                    intent = new Intent(mContext, UserInfoActivity.class);
                    intent.putExtra("uid", message.getActivityId());
                } else if ("potluck".equals(message.getActivity())) {
                    intent = new Intent(mContext, PotluckInfoActivity.class);
                    intent.putExtra("potluckId", message.getActivityId());
                }
                if (intent != null) {
                    mContext.startActivity(intent);
                }
            }
        });
    }

    /**
     * Map rows show the time tip, avatar, address text and a map thumbnail, then the send state.
     */
    private void showMapMessage(ViewHolderMap holder, final ChatMapMessage mapMessage, long lastTime) {
        showMessageTime(holder, mapMessage, lastTime);
        showUserHead(holder, mapMessage);
        holder.mTvText.setText(mapMessage.getAddress());
        // The thumbnail URL is built from longitude first, then latitude.
        holder.mMapView.setImageURI(Uri.parse(ToolUtils.buildMapImageUrl(mContext, mapMessage.getLongitude(), mapMessage.getLatitude())));
        showMessageSendState(holder, mapMessage);

        // A tap opens the location screen with the full message as JSON under "message".
        holder.mMsgContentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, LocationDisplayActivity.class);
                intent.putExtra("message", Utils.json(mapMessage));
                mContext.startActivity(intent);
            }
        });
    }

    /**
     * 显示消息的发送状态
     *
     * @param holder
     * @param message
     */
    private void showMessageSendState(ViewHolder holder, XMessage message) {

        // Rows whose layout lacks either send-state view are skipped, and so are messages that are
        // not ChatMessage; their views keep their current visibility.
        if (holder.mSendAnim != null && holder.mSendFail != null) {
            if (!(message instanceof ChatMessage)) {
                return;
            }

            // Each status shows at most one of the spinner and the failure mark. A status not
            // listed here leaves both views as they were.
            switch (((ChatMessage) message).getSendStatus()) {
                case SEND_SUCCESSFUL:
                    holder.mSendAnim.setVisibility(View.GONE);
                    holder.mSendFail.setVisibility(View.GONE);
                    break;
                case SEND_FAILED:
                    holder.mSendAnim.setVisibility(View.GONE);
                    holder.mSendFail.setVisibility(View.VISIBLE);
                    break;
                case SENDING:
                    holder.mSendAnim.setVisibility(View.VISIBLE);
                    holder.mSendFail.setVisibility(View.GONE);
                    break;
            }
        }
    }

    private void showMessageTime(ViewHolder holder, XMessage message, long lastTime) {
        // Shows the tip only when this message and the previous one fall in different
        // TIME_INTERVAL buckets under integer division. With send times 350 and 370, 350/180 = 1
        // and 370/180 = 2, so the tip shows. For 361 then 370, both give 2, so it is hidden. For
        // the first row lastTime is 0, so the tip shows unless the send time is below 180.
        boolean show = message.getSendTime() / TIME_INTERVAL != lastTime / TIME_INTERVAL;


        if (show) {
            holder.tvTimeTip.setVisibility(View.VISIBLE);
            String time = ServerTimeManager.formatTime(message.getSendTime());
            // The text is replaced only when formatting gives a non-empty string; otherwise the
            // view stays visible with its previous text.
            if (!TextUtils.isEmpty(time)) {
                holder.tvTimeTip.setText(time);
            }

        } else {
            holder.tvTimeTip.setVisibility(View.GONE);
        }
    }

    /**
     * Prompt rows show only the time tip and the prompt text, with no avatar or send state.
     */
    private void showPromptMessage(ViewHolderPrompt holder, ChatPromptMessage message, long lastTime) {

        showMessageTime(holder, message, lastTime);
        holder.prompt.setText(message.getContent());
    }

    /**
     * Text rows show the time tip, avatar, send state and the emoticon-aware content text.
     */
    private void showTextMessage(ViewHolderText holder, ChatTextMessage message, long lastTime) {
        showMessageTime(holder, message, lastTime);
        showUserHead(holder, message);
        showMessageSendState(holder, message);
        holder.mEtvContent.setText(message.getContent());
    }

    /**
     * 显示用户头像
     *
     * @param holder
     * @param message
     */
    private void showUserHead(ViewHolder holder, final XMessage message) {

        // Where the layout has a name view, it is filled with the sender's name but kept GONE.
        if (holder.mTvUserName != null) {
            holder.mTvUserName.setVisibility(View.GONE);
            holder.mTvUserName.setText(message.getFromUser().getName());
        }
        // The avatar URL is derived from the sender's uid and avatar value. A tap opens
        // UserInfoActivity for that sender's uid.
        holder.mUserHeadView.setImageURI(Uri.parse(ToolUtils.getAvatarUrl(message.getFromUser().getUid(), message.getFromUser().getAvatar())));
        holder.mUserHeadView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("uid", message.getFromUser().getUid());
                SysApplication.startActivity(mContext, UserInfoActivity.class, bundle);
            }
        });
    }

    public boolean HasMore() {
        return hasMore;
    }

    /**
     * Appends the message and announces its index; a list of 5 becomes 6 and position 5 is
     * reported as inserted.
     */
    public void add(XMessage message) {
        mDatas.add(message);
        this.notifyItemInserted(mDatas.size() - 1);
    }

    /**
     * position must be between 0 and the current size inclusive, or ArrayList throws. Only the new
     * row is bound, so the row after it keeps the time tip it computed against its old
     * predecessor.
     */
    public void add(XMessage message, int position) {
        mDatas.add(position, message);
        this.notifyItemInserted(position);
    }

    /**
     * Prepends without notifying the RecyclerView, so the caller must issue a notify call later,
     * for example through refreshList or setHasMore.
     */
    public void addMessage(XMessage message) {
        mDatas.add(0, message);
    }

    public int getDataCount() {
        return mDatas.size();
    }

    /**
     * Throws IndexOutOfBoundsException for a position outside the list.
     */
    public XMessage getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public int getItemCount() {
        return mDatas == null ? 0 : mDatas.size();
    }

    /**
     * The type is computed fresh from the message each time, so a message whose content type or
     * sender changes moves to a different row type when it is rebound.
     */
    @Override
    public int getItemViewType(int position) {
        XMessage item = mDatas.get(position);

        MessageContentType contentType = item.getMessageContentType();
        int type = -1;

        // A null content type gives a spacer row. A content type not listed in the switch below
        // leaves type at -1, which is returned as is.
        if (contentType == null) {
            return VALUE_SPACE;
        }

        switch (contentType) {
            case TEXT:
                // isSend(mSelfMid) being true places the row on the right side; the same test is
                // repeated for voice, image and map.
                type = item.isSend(mSelfMid) ? VALUE_RIGHT_TEXT : VALUE_LEFT_TEXT;
                break;
            case VOICE:
                type = item.isSend(mSelfMid) ? VALUE_RIGHT_AUDIO : VALUE_LEFT_AUDIO;
                break;
            case IMAGE:
                type = item.isSend(mSelfMid) ? VALUE_RIGHT_IMAGE : VALUE_LEFT_IMAGE;
                break;
            case MAP:
                type = item.isSend(mSelfMid) ? VALUE_RIGHT_MAP : VALUE_LEFT_MAP;
                break;
            case LAUNCH:
                type = VALUE_COMMON;
                break;
            case PROMPT:
                type = VALUE_PROMPT;
                break;
            case FEEDBACK:
                type = VALUE_COMMON;
                break;
            case RICHMEDIA:
                type = VALUE_COMMON;
                break;
        }

        return type;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // lastTime is the previous item's send time, or 0 for the first row, and feeds the bucket
        // comparison in showMessageTime.
        long lastTime = 0;
        if (position > 0)
            lastTime = mDatas.get(position - 1).getSendTime();

        // The casts below assume the message at this position still has the type this holder was
        // created for; a mismatch throws ClassCastException.
        int type = getItemViewType(position);
        XMessage message = mDatas.get(position);

        switch (type) {
            case VALUE_PROMPT:
                showPromptMessage((ViewHolderPrompt) holder, (ChatPromptMessage) message, lastTime);
                break;
            case VALUE_LEFT_TEXT:
                showTextMessage((ViewHolderLeftText) holder, (ChatTextMessage) message, lastTime);
                break;
            case VALUE_RIGHT_TEXT:
                showTextMessage((ViewHolderRightText) holder, (ChatTextMessage) message, lastTime);
                break;
            case VALUE_LEFT_IMAGE:
                showImageMessage((ViewHolderLeftImage) holder, (ChatImageMessage) message, lastTime);
                break;
            case VALUE_RIGHT_IMAGE:
                showImageMessage((ViewHolderRightImage) holder, (ChatImageMessage) message, lastTime);
                break;
            // Voice rows bind the voice view with false for received and true for sent, then fill
            // the send state, avatar and time tip through the shared helpers.
            case VALUE_LEFT_AUDIO:
                ViewHolderLeftAudio leftHolder = (ViewHolderLeftAudio) holder;
                leftHolder.mReceiveView.bind(false, (ChatVoiceMessage) message);
                showMessageSendState(leftHolder, message);
                showUserHead(leftHolder, message);
                showMessageTime(leftHolder, message, lastTime);
                break;
            case VALUE_RIGHT_AUDIO:
                ViewHolderRightAudio rightHolder = (ViewHolderRightAudio) holder;
                rightHolder.mSendView.bind(true, (ChatVoiceMessage) message);
                showMessageSendState(rightHolder, message);
                showUserHead(rightHolder, message);
                showMessageTime(rightHolder, message, lastTime);
                break;
            case VALUE_LEFT_MAP:
                showMapMessage((ViewHolderLeftMap) holder, (ChatMapMessage) message, lastTime);
                break;
            case VALUE_RIGHT_MAP:
                showMapMessage((ViewHolderRightMap) holder, (ChatMapMessage) message, lastTime);
                break;
            case VALUE_COMMON:
                ViewHolderCommon commonHolder = (ViewHolderCommon) holder;
                // The common code is split again here: LAUNCH messages go to showLaunchMessage,
                // and every other common message is cast to ChatRichmediaMessage.
                if (message.getMessageContentType() == MessageContentType.LAUNCH) {
                    showLaunchMessage(commonHolder, (ChatLaunchMessage) message, lastTime);
                } else {
                    showFeedBackMessage(commonHolder, (ChatRichmediaMessage) message, lastTime);
                }
                break;
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Text, image, map and voice layouts are inflated with a null parent, so layout_
        // attributes on their root views are not applied. The common and prompt rows pass the
        // parent with attachToRoot false, which keeps those attributes.
        ViewHolder viewHolder = null;
        View view;
        switch (viewType) {
            case VALUE_LEFT_TEXT:
                view = mInflater.inflate(R.layout.im_message_left_text, null);
                viewHolder = new ViewHolderLeftText(view, mItemClickListener);
                break;
            case VALUE_RIGHT_TEXT:
                view = mInflater.inflate(R.layout.im_message_right_text, null);
                viewHolder = new ViewHolderRightText(view, mItemClickListener);
                break;
            case VALUE_LEFT_IMAGE:
                view = mInflater.inflate(R.layout.im_message_left_image, null);
                viewHolder = new ViewHolderLeftImage(view, mItemClickListener);
                break;
            case VALUE_RIGHT_IMAGE:
                view = mInflater.inflate(R.layout.im_message_right_image, null);
                viewHolder = new ViewHolderRightImage(view, mItemClickListener);
                break;
            case VALUE_LEFT_AUDIO:
                view = mInflater.inflate(R.layout.im_message_left_parent_voice, null);
                viewHolder = new ViewHolderLeftAudio(view, mItemClickListener);
                // Voice holder constructors fill only their voice view, so the shared widgets must
                // be looked up here.
                initMessageWidget(viewHolder, view);
                break;
            case VALUE_RIGHT_AUDIO:
                view = mInflater.inflate(R.layout.im_message_right_parent_voice, null);
                viewHolder = new ViewHolderRightAudio(view, mItemClickListener);
                initMessageWidget(viewHolder, view);
                break;
            case VALUE_RIGHT_MAP:
                view = mInflater.inflate(R.layout.im_message_right_map, null);
                viewHolder = new ViewHolderRightMap(view, mItemClickListener);
                break;
            case VALUE_LEFT_MAP:
                view = mInflater.inflate(R.layout.im_message_left_map, null);
                viewHolder = new ViewHolderLeftMap(view, mItemClickListener);
                break;
            case VALUE_COMMON:
                view = mInflater.inflate(R.layout.im_message_chat_receive_richmedia, parent, false);
                viewHolder = new ViewHolderCommon(view, mItemClickListener);
                initMessageWidget(viewHolder, view);
                break;
            // The spacer is a plain TextView created in code, with no inflated layout.
            case VALUE_SPACE:
                viewHolder = new ViewHolderSpace(
                        new TextView(mContext), mItemClickListener);
                break;
            case VALUE_PROMPT:
                view = mInflater.inflate(R.layout.im_message_prompt, parent, false);
                viewHolder = new ViewHolderPrompt(view, mItemClickListener);
                ((ViewHolderPrompt) viewHolder).prompt = (TextView) view.findViewById(R.id.message_prompt_title);
                initMessageWidget(viewHolder, view);
                break;
            default:
                break;
        }
        // Stays null for a view type no branch matches, such as -1.
        return viewHolder;
    }

    /**
     * Replaces the contents with the elements of messas, sorted in XMessage's natural order. The
     * elements are added to the adapter's own list, so later changes to messas itself do not
     * affect the adapter. With needRefresh false the RecyclerView is not told, and the caller must
     * notify it later.
     */
    public void refreshList(List<XMessage> messas, boolean needRefresh) {
        mDatas.clear();
        mDatas.addAll(messas);
        if (mDatas.size() > 0) {
            Collections.sort(mDatas);
        }

        if (needRefresh) {
            this.notifyDataSetChanged();
        }
    }

    /**
     * The message must be in the list, matched with equals. Otherwise indexOf returns -1 and
     * remove(-1) throws.
     */
    public void remove(XMessage message) {
        int position = mDatas.indexOf(message);
        mDatas.remove(position);
        this.notifyItemRemoved(position);
    }

    /**
     * Rebinds every row even though no binding code reads hasMore.
     */
    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
        this.notifyDataSetChanged();
    }

    public void setOnItemClickListener(ItemClickListener listener) {
        mItemClickListener = listener;
    }

    public void setOnOperateListener(OperatePopup.OnOperateListener listener) {
        mOnOperateListener = listener;
    }

    /**
     * Rebinds the row at position without changing the stored data.
     */
    public void update(int position) {
        this.notifyItemChanged(position);
    }

    /**
     * Finds the stored message by equals and puts the given instance in its place, so a new object
     * equal to the old one replaces it before the row is rebound. The message must already be
     * present, or set(-1, ...) throws.
     */
    public void update(XMessage message) {
        int position = mDatas.indexOf(message);
        mDatas.set(position, message);
        this.notifyItemChanged(position);
    }
}
