/*
 * Binds each IM conversation to a row through the shared CommonAdapter and ViewHolder path.
 * CommonAdapter.getView gets or reuses a row and calls convert, which resets every view before
 * filling it, because rows are recycled across conversations. The conversation's target info picks
 * the group or the single-user branch, and that branch sets both the shown name and the extras on
 * the chat Intent. Avatars load asynchronously, and the ImageView's tag tells whether the row
 * still belongs to the same user when the bitmap arrives. setItems swaps the whole list and
 * redraws.
 */
package cn.elnebex.lebronjiang.mivavex.activity.msg.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.elnebex.lebronjiang.mivavex.activity.msg.ChatActivity;
import cn.elnebex.lebronjiang.mivavex.adapter.CommonAdapter;
import cn.elnebex.lebronjiang.mivavex.adapter.ViewHolder;
import cn.elnebex.lebronjiang.mivavex.utils.DateUtil;
import cn.elnebex.lebronjiang.mivavex.utils.EmoticonUtils;
import cn.jpush.im.android.api.callback.GetAvatarBitmapCallback;
import cn.jpush.im.android.api.content.TextContent;
import cn.jpush.im.android.api.enums.ContentType;
import cn.jpush.im.android.api.model.Conversation;
import cn.jpush.im.android.api.model.GroupInfo;
import cn.jpush.im.android.api.model.Message;
import cn.jpush.im.android.api.model.UserInfo;

import com.Mivavex.R;

import java.util.List;

/**
 * Rows of the message tab, one per IM conversation: portrait, name, last message, its time and the unread count.
 * A tap opens the chat.
 */
public class ConversationListAdapter extends CommonAdapter<Conversation> {

    public ConversationListAdapter(Activity context, List<Conversation> data, int densityDpi, Handler handler) {
        super(context, data, R.layout.conversation_item);
    }

    /**
     * Stores the caller's list reference itself, so later changes the caller makes to that list
     * show after the next notifyDataSetChanged.
     */
    public void setItems(List<Conversation> data) {
        mDatas = data;
        notifyDataSetChanged();
    }

    @Override
    public void convert(ViewHolder helper, Conversation conv) {
        View convertView = helper.getConvertView();
        final ImageView head = (ImageView) convertView.findViewById(R.id.msg_item_head_icon);
        TextView name = (TextView) convertView.findViewById(R.id.msg_item_name);
        TextView content = (TextView) convertView.findViewById(R.id.msg_item_content);
        TextView date = (TextView) convertView.findViewById(R.id.msg_item_date);
        TextView unread = (TextView) convertView.findViewById(R.id.new_msg_number);

        // Counts above 99 are capped in the text: 150 unread shows "99+", 7 shows "7", and 0 hides
        // the badge entirely.
        int count = conv.getUnReadMsgCnt();
        unread.setText(count > 99 ? "99+" : String.valueOf(count));
        unread.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
        Object target = conv.getTargetInfo();
        final Intent intent = new Intent(mContext, ChatActivity.class);
        // The icon, tag and name are reset before either branch runs, since a recycled row still
        // shows the last conversation's portrait and name, and the group branch never loads a
        // bitmap.
        head.setImageResource(R.drawable.head_icon);
        // The tag records which target this row shows now; the avatar callback compares it by
        // reference before drawing.
        head.setTag(target);
        name.setText("");
        // Group rows put "isgroup" and "groupid" on the Intent, and user rows put the user name
        // under the targetId key, so ChatActivity gets different extras per branch.
        if (target instanceof GroupInfo) {
            GroupInfo groupInfo = (GroupInfo) target;
            name.setText(groupInfo.getGroupName());
            intent.putExtra("isgroup", true);
            intent.putExtra("groupid", groupInfo.getGroupID());
        } else if (target instanceof UserInfo) {
            final UserInfo userInfo = (UserInfo) target;
            // A null or empty nickname falls back to the user name; for example, nickname "" and
            // user name "u1" shows "u1".
            name.setText(userInfo.getNickname() != null && userInfo.getNickname().length() > 0
                    ? userInfo.getNickname() : userInfo.getUserName());
            intent.putExtra("cn.elnebex.lebronjiang.mivavex.activity.msg.targetId", userInfo.getUserName());
            userInfo.getAvatarBitmap(new GetAvatarBitmapCallback() {
                @Override
                public void gotResult(int status, String desc, Bitmap bitmap) {
                    // The row may have been recycled for another conversation meanwhile.
                    if (status == 0 && bitmap != null && head.getTag() == userInfo) {
                        head.setImageBitmap(bitmap);
                    }
                }
            });
        }

        // The newest message is the last element of getAllMessage(); a null or empty list clears
        // content and date so no stale text stays in a reused row.
        List<Message> messages = conv.getAllMessage();
        if (messages != null && !messages.isEmpty()) {
            Message last = messages.get(messages.size() - 1);
            // Only text messages show their body, with EmoticonUtils turning emoticon codes into
            // images; the cast to TextContent relies on this content-type check, and images and
            // all other types get fixed placeholder labels.
            if (last.getContentType() == ContentType.text) {
                content.setText(EmoticonUtils.getEmoticonText(mContext, ((TextContent) last.getContent()).getText(), -1));
            } else if (last.getContentType() == ContentType.image) {
                content.setText("[图片]");
            } else {
                content.setText("[消息]");
            }
            // The message time is formatted relative to the current clock.
            date.setText(DateUtil.getNoticeTime(mContext, last.getCreateTime(), System.currentTimeMillis()));
        } else {
            content.setText("");
            date.setText("");
        }

        // A group that no longer exists has no info and cannot be opened.
        convertView.setOnClickListener(target == null ? null : new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mContext.startActivity(intent);
            }
        });
    }
}
