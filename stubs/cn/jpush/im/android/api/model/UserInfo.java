// Stand-in for the JMessage SDK's cn.jpush.im.android.api.model.UserInfo (one live object per registered user).
package cn.jpush.im.android.api.model;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;

import cn.jpush.im.android.api.callback.GetAvatarBitmapCallback;

/**
 * Only a few fields here; getAvatarBitmap (51) decodes avatarPath if it is set and never downloads
 * the avatar, as JMessage does when it is not cached.
 */
public class UserInfo {
    public enum Field {
        nickname
    }

    private final long userID;
    private final String userName;
    private String nickname = "";
    String avatarPath;

    UserInfo(long userID, String userName) {
        this.userID = userID;
        this.userName = userName;
    }

    public long getUserID() {
        return userID;
    }

    public String getUserName() {
        return userName;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getAvatar() {
        return avatarPath == null ? "" : avatarPath;
    }

    public File getAvatarFile() {
        return avatarPath == null ? null : new File(avatarPath);
    }

    public void getAvatarBitmap(final GetAvatarBitmapCallback callback) {
        final String path = avatarPath;
        Store.background(() -> {
            Bitmap bitmap = path == null ? null : BitmapFactory.decodeFile(path);
            Store.main(() -> callback.gotResult(bitmap != null ? 0 : Store.FILE_ERROR,
                    bitmap != null ? "Success" : "no avatar", bitmap));
        });
    }

    @Override
    public String toString() {
        return "UserInfo{" + userName + ", " + nickname + "}";
    }
}
