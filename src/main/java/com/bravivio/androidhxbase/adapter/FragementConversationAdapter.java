/*
 * Fills each row of a RecyclerView of chat conversations, one per EMConversation in the list
 * handed in by the caller, which the adapter keeps and changes in place. On bind it shows a
 * preview of the last message, its time, a badge of unread messages, and a title and avatar taken
 * from the SDK group manager or the local user-info store. Row taps go to the registered
 * OnItemClickListiener. A long press on any row but the first offers deletion, which removes the
 * conversation through ChatUtil and then from the list.
 */
package com.bravivio.androidhxbase.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravivio.androidhxbase.HXBaseAppContext;
import com.bravivio.androidhxbase.R;
import com.bravivio.androidhxbase.chat.ChatUtil;
import com.bravivio.androidhxbase.db.DBUtil;
import com.bravivio.androidhxbase.entitiy.HXUserInfo;
import com.bravivio.androidhxbase.util.BadgeUtils;
import com.bravivio.androidhxbase.view.XCRoundRectImageView;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMGroup;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;

import java.util.ArrayList;
import java.util.List;

import self.androidbase.utils.SelfDateTimeUtils;
import self.androidbase.utils.StringUtils;

public class FragementConversationAdapter extends RecyclerView.Adapter<FragementConversationAdapter.ViewHolder> {


    /**
     * Used for emoji parsing, the unread badge and the delete dialog; the dialog needs a context
     * able to show windows, such as an Activity.
     */
    Context context;

    /**
     * The constructor replaces this with the caller's list, so caller and adapter share one list
     * and deletions remove from it in place.
     */
    List<EMConversation> list = new ArrayList<>();
    OnItemClickListiener onItemClickListiener;

    /**
     * Passed to ChatMessageAdapter.replaceFaces when text previews are turned into spans.
     */
    private String packName;

    public FragementConversationAdapter(Context context, List<EMConversation> list,String packName) {

        this.context = context;
        this.list = list;
        this.packName = packName;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.androidhxbase_item_conversation, parent, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // Position indexes straight into the shared list, so anyone changing that list must notify
        // the adapter before the next bind.
        final EMConversation emConversation = list.get(position);
        EMMessage lastMessage = emConversation.getLastMessage();
        // A conversation with no last message gets a blank preview and time, which also clears
        // text left from the row's previous binding.
        if (lastMessage != null) {
            if (lastMessage.getType() == EMMessage.Type.TXT) {
                final EMTextMessageBody txtBody = (EMTextMessageBody) lastMessage.getBody();
                // Set during the bind: a text set later could land on a holder already rebound to
                // another conversation.
                SpannableStringBuilder sb = ChatMessageAdapter.replaceFaces(context, packName, holder.androidhxbase_tvContent,txtBody.getMessage());
                holder.androidhxbase_tvContent.setText(sb);
                Log.d("HH","消息:"+txtBody.getMessage());
            } else if (lastMessage.getType() == EMMessage.Type.IMAGE) {
                holder.androidhxbase_tvContent.setText("[图片]");
            } else if (lastMessage.getType() == EMMessage.Type.VOICE) {
                holder.androidhxbase_tvContent.setText("[语音]");
            } else if (lastMessage.getType() == EMMessage.Type.VIDEO) {
                holder.androidhxbase_tvContent.setText("[视频]");
            } else if (lastMessage.getType() == EMMessage.Type.LOCATION) {
                holder.androidhxbase_tvContent.setText("[位置]");
            } else {
                holder.androidhxbase_tvContent.setText("");
            }
            holder.androidhxbase_tvTime.setText(SelfDateTimeUtils.formatDateMinute(SelfDateTimeUtils.formatMillisecond(lastMessage.getMsgTime())));
        } else {
            holder.androidhxbase_tvContent.setText("");
            holder.androidhxbase_tvTime.setText("");
        }
        // The badge count is the number of messages from getAllMessages with isUnread set: five
        // messages of which two are unread give 2. getUnreadMsgCount is only logged.
        int unreadNum = 0;
        List<EMMessage> allMsg = emConversation.getAllMessages();
        for (EMMessage emMessage : allMsg) {
            if (emMessage.isUnread()) {
                unreadNum++;
            }
        }
        Log.d("STAG", emConversation.getUserName() + "未读消息:" + emConversation.getUnreadMsgCount());
        BadgeUtils.setViewBadge(context, holder.androidhxbase_viewUnreadNumber,unreadNum,16);

        // The listener reports the position captured at this bind.
        holder.andridhxbase_ll_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onItemClickListiener != null) {
                    onItemClickListiener.onItemClick(position);
                }
            }
        });
        holder.andridhxbase_ll_item.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // The first row cannot be deleted; returning false leaves the long press unhandled
                // and shows no dialog.
                if(position==0) {
                    return false;
                }
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
                alertDialog.setTitle("系統提示");
                alertDialog.setMessage("确定要删除此会话吗？");
                alertDialog.setPositiveButton("确认", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // With true, the SDK deletes the conversation's message history as well,
                        // before the row leaves the list.
                        ChatUtil.getInstance().delConversation(emConversation.getUserName(), true);
                        list.remove(position);
                        // A full refresh rebinds every row, so the positions captured by the
                        // listeners match the shortened list.
                        notifyDataSetChanged();

                    }
                });
                alertDialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                alertDialog.create().show();
                return true;
            }
        });

        if (emConversation.isGroup()) {

            // The group name comes from the SDK group manager, while the avatar URL comes from the
            // local user-info store under the same id; a blank URL falls back to the generic group
            // image.
            EMGroup group = EMClient.getInstance().groupManager().getGroup(emConversation.getUserName());
            HXUserInfo groupInfo = DBUtil.getUserInfo(emConversation.getUserName());
            if (!StringUtils.isEmpty(groupInfo.getUserHeadUrl())) {
                HXBaseAppContext.getInstance().displayImage(groupInfo.getUserHeadUrl(), holder.androidhxbase_imgHead);
            }else {
                holder.androidhxbase_imgHead.setImageResource(R.drawable.androidhxbase_img_group_users);
            }
            // The nickname is set only when the group manager knows the group and the group has a
            // name.
            if (group != null) {
                Log.d("STAG", "FragementConversationAdapter 157    groups.getGroupId():" + group.getGroupId());
                if (group.getGroupName() != null) {
                    holder.androidhxbase_tvUserNickName.setText("" + group.getGroupName());
                }
                if (group.getGroupId().equals("10662479724545")) {
                }
            }
            // When the first row is a group, it always shows a fixed title and image, overriding
            // what was set above.
            if (position == 0) {
                holder.androidhxbase_tvUserNickName.setText("达人邦");
                holder.androidhxbase_imgHead.setImageResource(R.drawable.img_good_desc_wenhao);
            }

        } else {
            // For a one-to-one chat whose last message came from the peer, the stored user info is
            // refreshed from that message before it is read back below. A last message sent by the
            // local user leaves the stored info untouched.
            EMMessage lastMsg = emConversation.getLastMessage();
            if (lastMsg != null && emConversation.getUserName().equals(lastMsg.getFrom())) {
                DBUtil.updateUserInfoReturnBool(lastMsg);
            }
            HXUserInfo hxUserInfo = DBUtil.getUserInfo(emConversation.getUserName());
            if (StringUtils.isEmpty(hxUserInfo.getUserHeadUrl())) {
                holder.androidhxbase_imgHead.setImageResource(R.drawable.androidhxbase_img_def_userhead);
            } else {
                // If loading the avatar throws, the default head image is shown instead.
                try {
                    HXBaseAppContext.getInstance().displayImage(hxUserInfo.getUserHeadUrl(), holder.androidhxbase_imgHead);
                } catch (Exception e) {
                    holder.androidhxbase_imgHead.setImageResource(R.drawable.androidhxbase_img_def_userhead);
                }

            }
            holder.androidhxbase_tvUserNickName.setText("" + hxUserInfo.getNickName());
        }

    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return list == null ? 0 : list.size();
    }

    /**
     * Looks up the row's views once when the row is inflated, so each bind only sets their
     * content.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView androidhxbase_tvUserNickName;
        private TextView androidhxbase_tvContent;
        private TextView androidhxbase_tvTime;
        private View androidhxbase_viewUnreadNumber;
        private LinearLayout andridhxbase_ll_item;

        private XCRoundRectImageView androidhxbase_imgHead;

        public ViewHolder(View itemView) {
            super(itemView);

            androidhxbase_tvUserNickName = (TextView) itemView.findViewById(R.id.androidhxbase_tvUserNickName);
            androidhxbase_tvContent = (TextView) itemView.findViewById(R.id.androidhxbase_tvContent);
            androidhxbase_tvTime = (TextView) itemView.findViewById(R.id.androidhxbase_tvTime);
            androidhxbase_viewUnreadNumber = itemView.findViewById(R.id.androidhxbase_viewUnreadNumber);
            andridhxbase_ll_item = (LinearLayout) itemView.findViewById(R.id.andridhxbase_ll_item);
            androidhxbase_imgHead = (XCRoundRectImageView) itemView.findViewById(R.id.androidhxbase_imgHead);
        }
    }

    /**
     * Clicks read this field when they happen, so rows that are already bound also use a listener
     * set or replaced later.
     */
    public void setOnItemClickListiener(OnItemClickListiener onItemClickListiener) {
        this.onItemClickListiener = onItemClickListiener;
    }

    /**
     * Receives the adapter position of a tapped row.
     */
    public interface OnItemClickListiener {
        public void onItemClick(int position);
    }
}
