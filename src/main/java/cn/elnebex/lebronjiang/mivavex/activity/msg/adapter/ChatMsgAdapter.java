/*
 * Renders a list of instant-messaging Message objects as chat rows. getView inflates a layout
 * through createViewByType, which uses getItemViewType to choose the left or right variant. It
 * binds the row's widgets into a ViewHolder and fills the sender's avatar, name and time through
 * fillCommonData. It then runs a content-specific handler: handleTextMsg for text, handleImgMsg
 * for images, and handleCustomMsg for every other content type, which is drawn as a card that
 * opens Ta2Activity when clicked. Image rows size their thumbnail with setPictureScale, using the
 * display density read in the constructor, and a tap sends the list's image paths to
 * ImageBrowserActivity.
 */
package cn.elnebex.lebronjiang.mivavex.activity.msg.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.Spannable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.elnebex.lebronjiang.mivavex.activity.secondary.other.SecondaryListeners;
import cn.elnebex.lebronjiang.mivavex.activity.secondary.person.Ta2Activity;
import cn.elnebex.lebronjiang.mivavex.base.DebugLog;
import cn.elnebex.lebronjiang.mivavex.bean.UserInfoBean;
import cn.elnebex.lebronjiang.mivavex.global.GlobalParams;
import cn.elnebex.lebronjiang.mivavex.hailong.PictureBrowserDialog;
import cn.elnebex.lebronjiang.mivavex.hailong.imagebrowser.ImageBrowserActivity;
import cn.elnebex.lebronjiang.mivavex.utils.DateUtil;
import cn.elnebex.lebronjiang.mivavex.utils.EmoticonUtils;
import cn.jpush.im.android.api.callback.DownloadCompletionCallback;
import cn.jpush.im.android.api.callback.GetAvatarBitmapCallback;
import cn.jpush.im.android.api.callback.ProgressUpdateCallback;
import cn.jpush.im.android.api.content.CustomContent;
import cn.jpush.im.android.api.content.EventNotificationContent;
import cn.jpush.im.android.api.content.ImageContent;
import cn.jpush.im.android.api.content.MessageContent;
import cn.jpush.im.android.api.content.TextContent;
import cn.jpush.im.android.api.enums.ContentType;
import cn.jpush.im.android.api.enums.MessageDirect;
import cn.jpush.im.android.api.model.Message;
import cn.jpush.im.android.api.model.UserInfo;
import cn.jpush.im.api.BasicCallback;

import com.Mivavex.R;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ChatMsgAdapter extends BaseAdapter {
    /**
     * Row type codes returned by getItemViewType, paired as send/receive for each content kind;
     * TYPE_GROUP_CHANGE covers event notifications with no direction split, and TYPE_CUSTOM_TXT is
     * the fallback for content types matched by no other branch.
     */
    private final int TYPE_RECEIVE_TXT = 0;
    private final int TYPE_SEND_TXT = 1;
    private final int TYPE_SEND_IMAGE = 2;
    private final int TYPE_RECEIVER_IMAGE = 3;
    private final int TYPE_SEND_LOCATION = 4;
    private final int TYPE_RECEIVER_LOCATION = 5;
    private final int TYPE_SEND_VOICE = 6;
    private final int TYPE_RECEIVER_VOICE = 7;
    private final int TYPE_GROUP_CHANGE = 8;
    private final int TYPE_CUSTOM_TXT = 9;
    private final int TYPE_SEND_CUSTOM = 10;
    private final int TYPE_RECEIVER_CUSTOM = 11;
    private Activity mContext;
    private LayoutInflater mInflater;
    private List<Message> mListMsg;
    /**
     * Shared across rows: handleCustomMsg overwrites it with the id read from the card being
     * bound, so it holds the most recently bound card's id, starting as the empty string.
     */
    private String rpid = "";
    private UserInfoBean userInfo;



    /**
     * Pixels per dp for the current display, used by setPictureScale to turn its 100dp minimum
     * width into pixels; on a density of 2.0 the minimum is 200px.
     */
    private float mDensity;

    public interface IMsgViewType {
        int IMVT_COM_MSG = 0;
        int IMVT_TO_MSG = 1;
    }

    /**
     * Reads the display metrics once, so mDensity does not follow later configuration changes.
     */
    public ChatMsgAdapter(Activity context, List<Message> listMsg, UserInfoBean userInfo) {
        mContext = context;
        this.mListMsg = listMsg;
        this.mInflater = LayoutInflater.from(mContext);
        DisplayMetrics dm = new DisplayMetrics();
        context.getWindowManager().getDefaultDisplay().getMetrics(dm);
        mDensity = dm.density;
        this.userInfo = userInfo;
    }



    /**
     * Returns TYPE_SEND_TXT only when the message is both text and outgoing; every other message,
     * including a sent image, yields TYPE_RECEIVE_TXT.
     */
    public int getItemViewSendType(int position) {
        Message message = mListMsg.get(position);
        return message.getContentType().equals(ContentType.text)
                && message.getDirect().equals(MessageDirect.send) ? TYPE_SEND_TXT
                : TYPE_RECEIVE_TXT;
    }


    /**
     * Maps content type and direction to a type code through a nested conditional chain. For
     * example, an incoming voice message fails the text and image tests, matches voice, and
     * returns TYPE_RECEIVER_VOICE (7), while any content type not listed falls through to
     * TYPE_CUSTOM_TXT (9).
     */
    @Override
    public int getItemViewType(int position) {
        Message msg = mListMsg.get(position);
        return msg.getContentType().equals(ContentType.text) ?
                (msg.getDirect().equals(MessageDirect.send) ? TYPE_SEND_TXT : TYPE_RECEIVE_TXT) :
                (msg.getContentType().equals(ContentType.image)) ?
                        (msg.getDirect().equals(MessageDirect.send) ? TYPE_SEND_IMAGE : TYPE_RECEIVER_IMAGE) :
                        msg.getContentType().equals(ContentType.voice) ?
                                (msg.getDirect().equals(MessageDirect.send) ? TYPE_SEND_VOICE : TYPE_RECEIVER_VOICE)
                                : msg.getContentType().equals(ContentType.eventNotification) ? TYPE_GROUP_CHANGE :
                                msg.getContentType().equals(ContentType.location) ?
                                        (msg.getDirect().equals(MessageDirect.send) ? TYPE_SEND_LOCATION : TYPE_RECEIVER_LOCATION) :
                                        msg.getContentType().equals(ContentType.custom) ?
                                                (msg.getDirect().equals(MessageDirect.send) ?
                                                        TYPE_SEND_CUSTOM : TYPE_RECEIVER_CUSTOM) :
                                                TYPE_CUSTOM_TXT;
    }


    /**
     * Text and image messages get a right-hand layout when outgoing and a left-hand one otherwise.
     * Every remaining content type gets a card layout, placed on the right only when
     * getItemViewType reports TYPE_SEND_CUSTOM, so a sent voice or location message still uses the
     * left card.
     */
    private View createViewByType(Message msg, int position) {
        View view = null;
        switch (msg.getContentType()) {
            case text:
                view = getItemViewType(position) == TYPE_SEND_TXT ?
                        mInflater.inflate(R.layout.chatting_item_msg_text_right, null) :
                        mInflater.inflate(R.layout.chatting_item_msg_text_left, null);
                break;
            case image:
                view = getItemViewType(position) == TYPE_SEND_IMAGE ?
                        mInflater.inflate(R.layout.chatting_item_msg_image_right, null) :
                        mInflater.inflate(R.layout.chatting_item_msg_image_left, null);
                break;
            default:
                view = getItemViewType(position) == TYPE_SEND_CUSTOM ?
                        mInflater.inflate(R.layout.chatting_item_msg_card_right, null) :
                        mInflater.inflate(R.layout.chatting_item_msg_card_left, null);
                break;
        }
        return view;
    }

    /**
     * A null list is ignored and the current data stays. Otherwise the reference is replaced, not
     * copied, and both notifications are raised so the attached list view redraws.
     */
    public void setItems(List<Message> listMsg) {
        if (listMsg != null) {
            mListMsg = listMsg;
            notifyDataSetChanged();
            notifyDataSetInvalidated();
        }
    }

    public int getCount() {
        return mListMsg.size();
    }

    public Object getItem(int position) {
        return mListMsg.get(position);
    }

    /**
     * The row position doubles as the id, so ids shift whenever messages are inserted before a
     * row.
     */
    public long getItemId(int position) {
        return position;
    }

    /**
     * Builds a new row and ViewHolder on every call through createViewByType; convertView is not
     * read. The first switch looks up only the widgets that the chosen layout family contains, so
     * holder fields for the other families stay null.
     */
    public View getView(int position, View convertView, ViewGroup parent) {

        Message message = mListMsg.get(position);
        ViewHolder viewHolder = new ViewHolder();
        View view = createViewByType(message, position);
        switch (message.getContentType()) {
            case text:
                viewHolder.mTvSendTime = (TextView) view.findViewById(R.id.tv_sendtime);
                viewHolder.mLayoutChat = (RelativeLayout) view.findViewById(R.id.rl_chatlayout);
                viewHolder.mImgHead = (ImageView) view.findViewById(R.id.iv_userhead);
                viewHolder.mTvUsername = (TextView) view.findViewById(R.id.tv_username);
                viewHolder.mLayoutChatContent = (LinearLayout) view.findViewById(R.id.layout_chatcontent);
                viewHolder.mTvChatContent = (TextView) view.findViewById(R.id.tv_chatcontent);
                break;
            case image:

                viewHolder.mTvSendTime = (TextView) view.findViewById(R.id.tv_sendtime);
                viewHolder.mLayoutChat = (RelativeLayout) view.findViewById(R.id.rl_chatlayout);
                viewHolder.mImgHead = (ImageView) view.findViewById(R.id.iv_userhead);
                viewHolder.mTvUsername = (TextView) view.findViewById(R.id.tv_username);
                viewHolder.mLayoutChatContent = (LinearLayout) view.findViewById(R.id.layout_chatcontent);
                viewHolder.mImgContent = (ImageView) view.findViewById(R.id.img_chatcontent);
                viewHolder.sendingIv = (ImageView) view.findViewById(R.id.sending_iv);
                break;
            default:
                viewHolder.mTvSendTime = (TextView) view.findViewById(R.id.tv_sendtime);
                viewHolder.mLayoutChat = (RelativeLayout) view.findViewById(R.id.rl_chatlayout);
                viewHolder.mImgHead = (ImageView) view.findViewById(R.id.iv_userhead);
                viewHolder.mTvUsername = (TextView) view.findViewById(R.id.tv_username);
                viewHolder.mLayoutChatContent = (LinearLayout) view.findViewById(R.id.layout_chatcontent);
                viewHolder.mImgContent = (ImageView) view.findViewById(R.id.img_chatcontent);
                viewHolder.mImgCardHead = (ImageView) view.findViewById(R.id.img_head);
                viewHolder.mTvCardUsername = (TextView) view.findViewById(R.id.tv_card_name);
        }

        // fillCommonData runs before each handler; it can return early without touching the
        // content widgets, which the handlers then fill on their own.
        switch (message.getContentType()) {
            case text:
                fillCommonData(message, viewHolder);
                handleTextMsg(message, viewHolder, position);
                break;
            case image:
                fillCommonData(message, viewHolder);
                handleImgMsg(message, viewHolder, position);
                break;
            default:
                fillCommonData(message, viewHolder);
                // The id is copied into a final local so each card's click opens the profile it
                // was bound with, rather than whatever the shared rpid field holds when the click
                // happens.
                final String currentId = handleCustomMsg(message, viewHolder);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(mContext, Ta2Activity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("rpid", currentId);
                        intent.putExtras(bundle);
                        mContext.startActivity(intent);
                    }
                });
                break;
        }

        return view;
    }

    /**
     * Reads "username" and "rpid" from the string extras of an event notification, or from the
     * string values of custom content, shows the username on the card, and stores the id in the
     * shared rpid field. For any other content the field is left as it was, so the id from the
     * last bound card is returned.
     */
    private String handleCustomMsg(Message msg, ViewHolder holder) {
        MessageContent messageContent = msg.getContent();
        if (messageContent instanceof EventNotificationContent) {
            EventNotificationContent eventNotificationContent = (EventNotificationContent) messageContent;

            String username = eventNotificationContent.getStringExtras().get("username");
            rpid = eventNotificationContent.getStringExtras().get("rpid");
            holder.mTvCardUsername.setText(username);


        } else if (messageContent instanceof CustomContent) {

            CustomContent content = (CustomContent) messageContent;
            String username = content.getStringValue("username");
            rpid = content.getStringValue("rpid");
            holder.mTvCardUsername.setText(username);
        }
        return rpid;
    }

    /**
     * Fills avatar, display name and timestamp. It returns before touching any widget when the
     * message has no sender or GlobalParams.me is unset, which leaves the layout's default avatar,
     * name and time.
     */
    private void fillCommonData(Message message, final ViewHolder viewHolder) {

        UserInfo fromUser = message.getFromUser();
        String targetId ;
        if (fromUser != null) {
            targetId = fromUser.getUserName();
        } else {
            return;
        }
        if(GlobalParams.me == null) {
            return;
        }
        String myTargetId = GlobalParams.me.getRpid();

        // Avatar loading is asynchronous: the callback sets the bitmap on status 0 and the default
        // portrait otherwise, and a sender without an avatar gets the default right away.
        if (fromUser != null && !TextUtils.isEmpty(fromUser.getAvatar())) {


            fromUser.getAvatarBitmap(new GetAvatarBitmapCallback() {
                @Override
                public void gotResult(int status, String desc, Bitmap bitmap) {

                    if (status == 0) {
                        viewHolder.mImgHead.setImageBitmap(bitmap);

                    } else {
                        viewHolder.mImgHead.setImageResource(R.drawable.img_portrait_my);

                    }

                }
            });
        } else {

            viewHolder.mImgHead.setImageResource(R.drawable.img_portrait_my);
        }

        // Tapping the avatar opens Ta2Activity with the sender's user name under the "rpid" key.
        Bundle bundle = new Bundle();
        bundle.putString("rpid", targetId);
        viewHolder.mImgHead.setOnClickListener(SecondaryListeners.getSecondaryListener(mContext, Ta2Activity.class, bundle));



        // A message sent from the logged-in account shows that account's own username; any other
        // sender shows their nickname, and an empty value shows as a blank label.
        if (myTargetId.equals(targetId)) {
            String targetName = GlobalParams.me.getUsername();
            viewHolder.mTvUsername.setText(TextUtils.isEmpty(targetName)?"":targetName);


        } else {
            String targetName = fromUser.getNickname();
            viewHolder.mTvUsername.setText(TextUtils.isEmpty(targetName)?"":targetName);

        }

        // The creation time is formatted relative to now by DateUtil; if formatting throws, the
        // exception is only logged and the time label keeps its layout state.
        long currentTime = System.currentTimeMillis();
        try {
            long time = message.getCreateTime();
            String timeStr = DateUtil.getNoticeTime(mContext, time, currentTime);
            viewHolder.mTvSendTime.setVisibility(View.VISIBLE);
            viewHolder.mTvSendTime.setText(timeStr);
        } catch (Exception e) {
            DebugLog.v(e.toString());
        }
        ImageView mImgHead = viewHolder.mImgHead;
        UserInfo userInfo = message.getFromUser();
        DebugLog.v("im" + userInfo.getAvatar());


    }


    /**
     * Incoming images without a local thumbnail are downloaded first; incoming images with a
     * thumbnail and all outgoing images are scaled and loaded from disk. Outgoing rows also show a
     * spinner while the send status is send_going.
     */
    private void handleImgMsg(Message msg, final ViewHolder holder, final int position) {
        ImageContent imgContent = (ImageContent) msg.getContent();
        final String path = imgContent.getLocalThumbnailPath();
        final Picasso picasso = Picasso.with(mContext);
        if (msg.getDirect().equals(MessageDirect.receive)) {
            if (path == null) {
                // On a successful download the file is loaded and a click handler opening a
                // PictureBrowserDialog is attached. Because this runs later, it replaces the
                // listener set at the end of this method for that row; a failed download leaves
                // the image empty.
                imgContent.downloadThumbnailImage(msg, new DownloadCompletionCallback() {
                    @Override
                    public void onComplete(int status, String desc, final File file) {
                        if (status == 0) {
                            picasso.load(file).into(holder.mImgContent);
                            holder.mImgContent.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                                    PictureBrowserDialog pictureBrowserDialog = new PictureBrowserDialog(mContext);
                                    pictureBrowserDialog.setImageBitmap(bitmap);
                                    pictureBrowserDialog.show();
                                }
                            });
                        }
                    }
                });
            } else {
                // Sizing runs before the load so the ImageView already has its final bounds when
                // Picasso fills it.
                setPictureScale(path, holder.mImgContent);
                picasso.load(new File(path)).into(holder.mImgContent);

                holder.mImgContent.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Collects the local thumbnail path of every image message in list order,
                        // nulls included, so the indices line up with the gallery list. indexOf
                        // returns the first match, so with paths [a, null, b] and path b, pos is
                        // 2; when no path matches, pos stays 0.
                        int pos = 0;
                        ArrayList<String> list = new ArrayList<>();
                        for (Message message : mListMsg) {
                            if (message.getContent() instanceof ImageContent) {
                                ImageContent imgContent = (ImageContent) message.getContent();
                                String localPath = imgContent.getLocalThumbnailPath();
                                list.add(localPath);
                            }
                        }

                        for (String item : list) {
                            if (item != null && item.equals(path)) {
                                pos = list.indexOf(item);
                            }
                        }

                        performImageClick(pos, list);
                    }
                });


            }
            // Incoming images never show the sending state, so alpha and the spinner are reset
            // here.
            holder.mImgContent.setAlpha(1f);
            holder.sendingIv.setVisibility(View.GONE);
            holder.sendingIv.clearAnimation();

        } else {
            // A null path makes new File throw NullPointerException, which is caught so the
            // default portrait is shown instead of the thumbnail.
            try {
                setPictureScale(path, holder.mImgContent);
                picasso.load(new File(path)).into(holder.mImgContent);

            } catch (NullPointerException e) {
                picasso.load(R.drawable.img_portrait_my).into(holder.mImgContent);
            }

            Animation sendingAnim = AnimationUtils.loadAnimation(mContext, R.anim.rotate);
            LinearInterpolator lin = new LinearInterpolator();
            sendingAnim.setInterpolator(lin);
            Log.d("hailong1111", " status " + msg.getStatus());
            // Only send_going starts the spinner; success and failure both hide it, and any other
            // status leaves the view as the layout declares it.
            switch (msg.getStatus()) {
                case send_success:
                    holder.sendingIv.clearAnimation();
                    holder.sendingIv.setVisibility(View.GONE);
                    break;
                case send_fail:

                    holder.sendingIv.clearAnimation();
                    holder.sendingIv.setVisibility(View.GONE);
                    break;
                case send_going:

                    sendingImage(holder, sendingAnim, msg);
                    break;

                default:
                    break;

            }
        }

        // Set after the branches above, this listener replaces the synchronously set one in the
        // local-thumbnail branch and applies to outgoing images too; it builds the path list and
        // position the same way.
        holder.mImgContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int pos = 0;
                ArrayList<String> list = new ArrayList<>();
                for (Message message : mListMsg) {
                    if (message.getContent() instanceof ImageContent) {
                        ImageContent imgContent = (ImageContent) message.getContent();
                        String localPath = imgContent.getLocalThumbnailPath();
                        list.add(localPath);
                    }
                }

                for (String item : list) {
                    if (item != null && item.equals(path)) {
                        pos = list.indexOf(item);
                    }
                }

                performImageClick(pos, list);
            }
        });

    }

    /**
     * Passes the position, the isFileList flag and the path list as "imageUrl" in the extras. The
     * static NOCHANGE flag on ImageBrowserActivity is set just before the launch.
     */
    private void performImageClick(int pos, ArrayList<String> urls) {

        Intent imageBrowserActivityIntent = new Intent();
        Bundle bundleForFragment = new Bundle();
        bundleForFragment.putInt("position", pos);
        bundleForFragment.putBoolean("isFileList", true);
        ImageBrowserActivity.NOCHANGE = true;
        //Send list and position as bundle to showImage
        bundleForFragment.putStringArrayList("imageUrl", urls);

        imageBrowserActivityIntent.setClass(mContext, ImageBrowserActivity.class);
        imageBrowserActivityIntent.putExtras(bundleForFragment);

        mContext.startActivity(imageBrowserActivityIntent);


    }

    /**
     * Dims the thumbnail to 75% opacity and spins the indicator while the upload runs. Callbacks
     * are attached only when none exist yet, so rebinding the same message does not stack
     * handlers.
     */
    private void sendingImage(final ViewHolder holder, Animation sendingAnim, Message msg) {
        holder.mImgContent.setAlpha(0.75f);
        holder.sendingIv.setVisibility(View.VISIBLE);

        holder.sendingIv.startAnimation(sendingAnim);
        if (!msg.isContentUploadProgressCallbackExists()) {

            msg.setOnContentUploadProgressCallback(new ProgressUpdateCallback() {
                @Override
                public void onProgressUpdate(double v) {
                }
            });
        }
        if (!msg.isSendCompleteCallbackExists()) {
            // Runs for any result status, success or failure, restoring full opacity and hiding
            // the spinner on the holder captured at registration.
            msg.setOnSendCompleteCallback(new BasicCallback() {
                @Override
                public void gotResult(int status, String desc) {
                    holder.mImgContent.setAlpha(1.0f);
                    holder.sendingIv.setVisibility(View.GONE);
                    holder.sendingIv.clearAnimation();
                }
            });
        }
    }


    /**
     * Sets the ImageView's layout size from the image file's pixel dimensions. Images narrower
     * than 100dp are scaled up to that width with the aspect ratio kept, while wider images keep
     * their raw pixel size.
     */
    private void setPictureScale(String path, ImageView imageView) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // With inJustDecodeBounds, decodeFile only fills outWidth and outHeight without allocating
        // the bitmap, so large images can be measured cheaply.
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opts);
        // 获取到这个图片的原始宽度和高度
        double picWidth = opts.outWidth;
        double picHeight = opts.outHeight;
        // 宽度小于100dp时等比放大到100dp宽
        if (picWidth < mDensity * 100) {
            // Height is scaled by the same factor as width. At density 2.0, a 100x150 image gives
            // a factor of 200/100, so it becomes 200x300.
            picHeight = picHeight * (mDensity * 100 / picWidth);
            picWidth = mDensity * 100;
        }

        // Mutates the existing LayoutParams, so the ImageView must already belong to an inflated
        // layout for getLayoutParams to return an object.
        ViewGroup.LayoutParams params = imageView.getLayoutParams();
        params.width = (int) picWidth;

        params.height = (int) picHeight;
        imageView.setLayoutParams(params);
    }

    /**
     * Holds the widgets looked up in getView. Which fields are set depends on the layout family:
     * sendingIv only for images, the card fields only for the default family, and mTvChatContent
     * only for text.
     */
    private static class ViewHolder {
        public TextView mTvSendTime;
        public RelativeLayout mLayoutChat;
        public ImageView mImgHead;
        public TextView mTvUsername;
        public LinearLayout mLayoutChatContent;
        public TextView mTvChatContent;
        public ImageView mImgContent;
        public ImageView mImgCardHead;
        public TextView mTvCardUsername;
        public ImageView sendingIv;
    }


    /**
     * Converts the text to a Spannable through EmoticonUtils and shows it. Empty text, or a layout
     * without the content TextView, leaves the label unchanged.
     */
    private void handleTextMsg(Message message, ViewHolder viewHolder, int position) {
        TextContent textContent = (TextContent) message.getContent();
        String msgContent = textContent.getText();
        if (viewHolder.mTvChatContent != null && !TextUtils.isEmpty(msgContent)) {
            Spannable span = EmoticonUtils.getEmoticonText(mContext,
                    msgContent, -1);
            viewHolder.mTvChatContent.setText(span, TextView.BufferType.SPANNABLE);
        }
    }
}
