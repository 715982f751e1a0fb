/*
 * Feeds a grid of group members with one cell per UserInfo, showing nickname and avatar, plus one
 * extra cell at the end that shows an add icon. An avatar comes from a local file when one is
 * present and otherwise from an asynchronous fetch. The default head icon covers members with no
 * avatar and fetches that fail. Taps and long presses on a member avatar, and taps on the add
 * cell, go to an EditMemberListener that the owning screen sets; with no listener set they do
 * nothing. setMemberList swaps in a new list and redraws the grid.
 */
package cn.elnebex.lebronjiang.mivavex.hailong.groupchat;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.elnebex.lebronjiang.mivavex.hailong.view.CircleImageView;
import cn.elnebex.lebronjiang.mivavex.utils.ListUtils;
import cn.jpush.im.android.api.callback.GetAvatarBitmapCallback;
import cn.jpush.im.android.api.model.UserInfo;

import com.Mivavex.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class GroupChatAdapter extends BaseAdapter{

    EditMemberListener editMemberListener;
    /**
     * Replaced wholesale by the constructor argument, so it may be null; getView checks for null
     * before reading it.
     */
    private List<UserInfo> mMemberList = new ArrayList<UserInfo>();
    private Context mContext;
    /**
     * Passed as both width and height to BitmapLoader when a member's local avatar file is read.
     */
    private int iconSize;
    /**
     * Decoded once in the constructor and shown by the add cell on every bind.
     */
    private Bitmap addIcon;

    public GroupChatAdapter(Context context,List<UserInfo> memberInfoList){
        mContext = context;
        mMemberList = memberInfoList;
        iconSize = context.getResources().getDimensionPixelSize(R.dimen.groupchat_avatar_size);
        addIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.chat_detail_add);
    }

    public void setMemberList(List<UserInfo> memberList) {
        this.mMemberList = memberList;
        notifyDataSetChanged();
    }

    @Override
    public Object getItem(int position) {
        // Positions at or past the member count, which includes the trailing add cell, return null
        // rather than a member.
        if(ListUtils.isEmpty(mMemberList)){
            return null;
        }else{
            if(position<mMemberList.size()){
                return mMemberList.get(position);
            }else{
                return null;
            }
        }
    }

    @Override
    public int getCount() {
        // Always one more than the member count to make room for the add cell; for example, 5
        // members give 6 cells, and a list ListUtils reports as empty gives 1.
        if(ListUtils.isEmpty(mMemberList)){
            return 1;
        }else{
            return mMemberList.size()+1;
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        //复用控件
        final GroupViewHolder holder;
        if (convertView == null) {
            // Inflating with the parent but attachToRoot false applies the grid's layout params
            // while leaving the adding of the cell to the GridView.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.group_grid_view_item, parent,false);
            holder = new GroupViewHolder();
            holder.imageView = (CircleImageView) convertView.findViewById(R.id.grid_avatar);
            holder.title = (TextView) convertView.findViewById(R.id.grid_name);
            convertView.setTag(holder);
        } else {
            holder = (GroupViewHolder) convertView.getTag();
        }

        // A null member list, which getCount takes as empty, leaves only the add cell.
        if (mMemberList != null && position <= mMemberList.size()-1) {
            final UserInfo userInfo = mMemberList.get(position);

            // The title is made visible again because the add cell hides it and cells are recycled
            // between the two kinds.
            holder.title.setVisibility(View.VISIBLE);
            holder.title.setText(userInfo.getNickname());
            // Avatar sources are tried in order: a local file that exists, then an asynchronous
            // fetch, and the default head icon when the user has no avatar set.
            if(!TextUtils.isEmpty(userInfo.getAvatar())){
                File file = userInfo.getAvatarFile();
                if(file!=null && file.isFile()){
                    Bitmap bitmap = BitmapLoader.getBitmapFromFile(file.getAbsolutePath(), iconSize, iconSize);
                    holder.imageView.setImageBitmap(bitmap);
                }else{
                    final GroupViewHolder avatarHolder = holder;
                    userInfo.getAvatarBitmap(new GetAvatarBitmapCallback() {
                        @Override
                        public void gotResult(int status, String desc, Bitmap bitmap) {
                            // Status 0 takes the success branch and shows the returned bitmap; any
                            // other status falls back to the default head icon.
                            if (status == 0) {
                                avatarHolder.imageView.setImageBitmap(bitmap);
                            } else {
                                avatarHolder.imageView.setImageResource(R.drawable.head_icon);
                            }
                        }
                    });
                }
            }else{
                holder.imageView.setImageResource(R.drawable.head_icon);
            }

            // Listeners are reattached on each bind so that the captured userInfo matches the
            // member this cell now shows.
            holder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(editMemberListener != null){
                        Log.d("hailong111", " userName "+userInfo.getUserName()+" position "+position+" userId "+userInfo.getUserID()+" nickname "+userInfo.getNickname());
                        editMemberListener.gotoTaPage(userInfo.getUserName());
                    }
                }
            });

            holder.imageView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if(editMemberListener != null){
                        editMemberListener.deleteMember(userInfo);
                    }
                    // Returning true consumes the long press even when no listener is set, so no
                    // click follows it.
                    return true;
                }
            });

        } else if(mMemberList == null || position == mMemberList.size()){
            holder.imageView.setImageBitmap(addIcon);
            // A recycled member cell would otherwise keep deleting that member on a long press.
            holder.imageView.setOnLongClickListener(null);
            holder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(editMemberListener != null){
                        editMemberListener.addMember();
                    }
                }
            });
            // INVISIBLE rather than GONE keeps the title's space, so the add cell stays the same
            // height as member cells.
            holder.title.setVisibility(View.INVISIBLE);
        }
        return convertView;
    }

    public void setEditMemberListener(EditMemberListener editMemberListener){
        this.editMemberListener = editMemberListener;
    }

    interface EditMemberListener {
        void deleteMember(UserInfo userInfo);

        void gotoTaPage(String username);

        void addMember();
    }

    class GroupViewHolder {
        CircleImageView imageView;
        TextView title;
    }
}
