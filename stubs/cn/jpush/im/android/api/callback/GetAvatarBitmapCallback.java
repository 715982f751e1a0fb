// Stand-in for the JMessage SDK's cn.jpush.im.android.api.callback.GetAvatarBitmapCallback; called on the main thread.
package cn.jpush.im.android.api.callback;

import android.graphics.Bitmap;

public abstract class GetAvatarBitmapCallback {
    public abstract void gotResult(int responseCode, String responseMessage, Bitmap avatarBitmap);
}
