package com.dalvinix.pair.ui.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.dalvinix.core.model.im.ChatGroup;
import com.dalvinix.core.model.im.ChatMessage;
import com.dalvinix.core.model.im.ChatUser;
import com.dalvinix.core.model.im.MessageStatus;
import com.dalvinix.core.model.im.MessageType;
import com.dalvinix.core.model.im.SystemChannelUpdateMessage;
import com.dalvinix.core.model.im.SystemEventApplyMessage;
import com.dalvinix.core.model.im.SystemEventPairingMessage;
import com.dalvinix.core.model.im.SystemFansMessage;
import com.dalvinix.core.model.im.SystemPairedMessage;
import com.dalvinix.core.model.im.SystemPairingMessage;
import com.dalvinix.pair.AppCache;
import com.dalvinix.pair.R;
import com.dalvinix.pair.db.MessageDBOperator;
import com.dalvinix.pair.im.manager.ServerTimeManager;
import com.dalvinix.pair.model.HisMessageInfo;
import com.dalvinix.pair.tool.ToolUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * List adapter that merges one-to-one chats, group chats and several system notice rows into one
 * sorted history list, read from the message database on every refresh.
 */
public class ChatMessageAdapter extends BusyAdapter {
    private ArrayList<HisMessageInfo> mMessageList;
    private final LayoutInflater mInflater;
    private ViewHolder mViewHolder;
    private String mUid;
    private Context mContext;
    private boolean mShowItemHint;

    public ChatMessageAdapter(Context context) {
        mMessageList = new ArrayList<HisMessageInfo>();

        mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        mContext = context;

        mUid = AppCache.instance().getCurUser().getUid();

        // Calls the overridden refresh, which loads the list from the database before any row is
        // drawn.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mMessageList.size();
    }

    @Override
    public HisMessageInfo getItem(int position) {
        return mMessageList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            mViewHolder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.item_his_list_layout, null);

            mViewHolder = new ViewHolder();

            mViewHolder.userHead = (SimpleDraweeView) convertView.findViewById(R.id.user_head);
            mViewHolder.title = (TextView) convertView.findViewById(R.id.tv_forum_title);
            mViewHolder.content = (TextView) convertView.findViewById(R.id.tv_message_content);
            mViewHolder.messageTime = (TextView) convertView.findViewById(R.id.tv_time);
            mViewHolder.messageSize = (TextView) convertView.findViewById(R.id.tv_message_size);
            mViewHolder.wishTitle = (TextView) convertView.findViewById(R.id.tv_wish);
            mViewHolder.typeHint = (TextView) convertView.findViewById(R.id.tv_type_hint);

            convertView.setTag(mViewHolder);
        } else {
            mViewHolder = (ViewHolder) convertView.getTag();
        }

        HisMessageInfo hisMessageInfo = mMessageList.get(position);

        // Item types 4, 5 and 6 are the single rows for pairing, channel updates and new fans;
        // they show a dot instead of a count, lit until the last message is READ.
        if (hisMessageInfo.getItemType() == 4) {
            mViewHolder.messageSize.setVisibility(View.GONE);
            mViewHolder.typeHint.setVisibility(hisMessageInfo.getLastMessage().getMessageStatus() == MessageStatus.READ ? View.GONE : View.VISIBLE);
            mViewHolder.userHead.setImageURI(Uri.parse("res://" + mContext.getPackageName() + "/" + R.drawable.wode_week));
            mViewHolder.title.setText("我的周末");
            mViewHolder.content.setText(hisMessageInfo.getLastMessage().getContent());
            mViewHolder.wishTitle.setVisibility(View.GONE);
        } else if (hisMessageInfo.getItemType() == 5) {
            mViewHolder.messageSize.setVisibility(View.GONE);
            mViewHolder.typeHint.setVisibility(hisMessageInfo.getLastMessage().getMessageStatus() == MessageStatus.READ ? View.GONE : View.VISIBLE);
            mViewHolder.userHead.setImageURI(Uri.parse("res://" + mContext.getPackageName() + "/" + R.drawable.wode_zhuti));
            mViewHolder.title.setText("我管理的主题");
            mViewHolder.content.setText(hisMessageInfo.getLastMessage().getContent());
            mViewHolder.wishTitle.setVisibility(View.GONE);
        } else if (hisMessageInfo.getItemType() == 6) {
            mViewHolder.messageSize.setVisibility(View.GONE);
            mViewHolder.typeHint.setVisibility(hisMessageInfo.getLastMessage().getMessageStatus() == MessageStatus.READ ? View.GONE : View.VISIBLE);
            mViewHolder.userHead.setImageURI(Uri.parse("res://" + mContext.getPackageName() + "/" + R.drawable.wode_xinrenguanzhu));
            mViewHolder.title.setText("新人关注");
            mViewHolder.content.setText(hisMessageInfo.getLastMessage().getContent());
            mViewHolder.wishTitle.setVisibility(View.GONE);
        } else if (hisMessageInfo.getItemType() == 2 || hisMessageInfo.getItemType() == 1
                || hisMessageInfo.getItemType() == 3) {
            mViewHolder.messageSize.setVisibility(View.GONE);
            mViewHolder.typeHint.setVisibility(mShowItemHint ? View.VISIBLE : View.GONE);
            mViewHolder.userHead.setImageURI(Uri.parse("res://" + mContext.getPackageName() + "/" + R.drawable.wode_huodongtixing));
            mViewHolder.title.setText("活动提醒");

            // Only this branch guards a null last message; the send-time line at the end of this
            // method still reads it for every row.
            if (hisMessageInfo.getLastMessage() != null) {
                mViewHolder.content.setText(hisMessageInfo.getLastMessage().getContent());
            }

            mViewHolder.wishTitle.setVisibility(View.GONE);
        } else if (hisMessageInfo.getMessageType() == MessageType.CHAT) {

            ChatUser otherUser = hisMessageInfo.getLastMessage().getOtherUser(AppCache.instance().getCurUser().getUid());

            mViewHolder.userHead.setImageURI(Uri.parse(ToolUtils.getAvatarUrl(otherUser.getUid(), otherUser.getAvatar())));

            mViewHolder.title.setText(otherUser.getName());
            mViewHolder.content.setText(hisMessageInfo.getLastMessage().getContent());
            mViewHolder.typeHint.setVisibility(View.GONE);
            mViewHolder.wishTitle.setVisibility(View.VISIBLE);
            // Adds the wish name, or the event title when no wish is set, from the last pairing
            // with this user. The text is cleared when no pairing exists.
            SystemPairedMessage systemPairedMessage = MessageDBOperator.getInstance().getLastPairedMessage(otherUser.getUid());

            if (systemPairedMessage != null) {
                if (systemPairedMessage.getPair().getWish() != null) {
                    mViewHolder.wishTitle.setText("(" + systemPairedMessage.getPair().getWish().getName() + ")");
                } else {
                    mViewHolder.wishTitle.setText("(" + systemPairedMessage.getPair().getEvent().getTitle() + ")");
                }
            } else {
                mViewHolder.wishTitle.setText("");
            }

            if (hisMessageInfo.getUnReadCount() > 0) {
                mViewHolder.messageSize.setText((hisMessageInfo.getUnReadCount() < 100 ? hisMessageInfo.getUnReadCount() : "99+") + "");
                mViewHolder.messageSize.setVisibility(View.VISIBLE);
            } else {
                mViewHolder.messageSize.setVisibility(View.GONE);
            }
        } else if (hisMessageInfo.getMessageType() == MessageType.GROUP_CHAT) {

            ChatGroup chatGroup = ((ChatMessage) hisMessageInfo.getLastMessage()).getGroup();

            mViewHolder.userHead.setImageURI(Uri.parse("res://" + mContext.getPackageName() + "/" + R.drawable.wode_coustom_group));
            mViewHolder.title.setText(chatGroup.getTitle());
            mViewHolder.content.setText(hisMessageInfo.getLastMessage().getContent());
            mViewHolder.typeHint.setVisibility(View.GONE);
            mViewHolder.wishTitle.setVisibility(View.GONE);

            if (hisMessageInfo.getUnReadCount() > 0) {
                mViewHolder.messageSize.setText((hisMessageInfo.getUnReadCount() < 100 ? hisMessageInfo.getUnReadCount() : "99+") + "");
                mViewHolder.messageSize.setVisibility(View.VISIBLE);
            } else {
                mViewHolder.messageSize.setVisibility(View.GONE);
            }
        }

        mViewHolder.messageTime.setText(ServerTimeManager.formatTime(hisMessageInfo.getLastMessage().getSendTime()));

        return convertView;
    }

    /**
     * Rebuilds the whole list from the database and the cached hint flag, then sorts; callers only
     * need to call this to pick up new messages.
     */
    @Override
    public void notifyDataSetChanged() {
        mShowItemHint = AppCache.instance().getMessageItemClickHint();

        mMessageList.clear();
        mMessageList.addAll(MessageDBOperator.getInstance().getHisChatMsgInfos());
        mMessageList.addAll(MessageDBOperator.getInstance().getHisGroupChatMsgInfos());

        // A failure while reading the system rows is only logged, so the chat rows still show.
        try {
            SystemEventPairingMessage globalMsg = MessageDBOperator.getInstance().getNewPairStateMessage();

            SystemEventApplyMessage globalApplyMessage = MessageDBOperator.getInstance().getNewApplyStateMessage();

            // Only the newer of the pairing-state and apply-state messages becomes the reminder
            // row. A missing message counts as time 0, and if both are missing no row is added.
            long maxMsgTime = Math.max(globalMsg != null ? globalMsg.getSendTime() : 0, globalApplyMessage != null ? globalApplyMessage.getSendTime() : 0);

            if (maxMsgTime != 0) {
                HisMessageInfo his = new HisMessageInfo();

                // When both times are equal, the pairing-state message wins and the row gets type
                // 2.
                if (globalMsg != null && maxMsgTime == globalMsg.getSendTime()) {
                    his.setLastMessage(globalMsg, true);
                    his.setItemType(2);
                } else if (globalApplyMessage != null && maxMsgTime == globalApplyMessage.getSendTime()) {
                    his.setLastMessage(globalApplyMessage, true);
                    his.setItemType(1);
                }

                mMessageList.add(his);
            }

            SystemPairingMessage systemPairingMessage = MessageDBOperator.getInstance().getPairingMessage();

            if (systemPairingMessage != null) {
                HisMessageInfo his = new HisMessageInfo();
                his.setLastMessage(systemPairingMessage, true);
                his.setItemType(4);
                mMessageList.add(his);
            }

            SystemChannelUpdateMessage systemChannelUpdateMessage = MessageDBOperator.getInstance().getChannelUpdateMessage();

            if (systemChannelUpdateMessage != null) {
                HisMessageInfo his = new HisMessageInfo();
                his.setLastMessage(systemChannelUpdateMessage, true);
                his.setItemType(5);
                mMessageList.add(his);
            }

            List<SystemFansMessage> systemFansMessages = MessageDBOperator.getInstance().getFansMessages();

            // Only the first fans message stands for the whole fans row.
            if (systemFansMessages != null && systemFansMessages.size() > 0) {
                HisMessageInfo his = new HisMessageInfo();
                his.setLastMessage(systemFansMessages.get(0), true);
                his.setItemType(6);
                mMessageList.add(his);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Sorting happens after every row is added, so the system rows take their place by the
        // natural order of HisMessageInfo like the chat rows.
        Collections.sort(mMessageList);
        super.notifyDataSetChanged();
    }

    private class ViewHolder {
        private TextView title;
        private TextView content;
        private TextView messageSize;
        private TextView messageTime;
        private TextView wishTitle;
        private SimpleDraweeView userHead;
        private TextView typeHint;
    }
}
