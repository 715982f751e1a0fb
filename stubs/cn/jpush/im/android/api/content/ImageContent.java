// Stand-in for the JMessage SDK's cn.jpush.im.android.api.content.ImageContent; a received image is fetched by downloadThumbnailImage.
package cn.jpush.im.android.api.content;

import java.io.File;
import java.io.FileNotFoundException;

import cn.jpush.im.android.api.callback.DownloadCompletionCallback;
import cn.jpush.im.android.api.enums.ContentType;
import cn.jpush.im.android.api.model.Message;
import cn.jpush.im.android.api.model.Store;

public class ImageContent extends MessageContent {
    private String sourcePath;
    private String localPath;
    private String localThumbnailPath;

    public ImageContent(File image) throws FileNotFoundException {
        if (!image.isFile()) {
            throw new FileNotFoundException(image.getPath());
        }
        sourcePath = localPath = localThumbnailPath = image.getAbsolutePath();
    }

    private ImageContent(String sourcePath) {
        this.sourcePath = sourcePath;
    }

    public String getLocalPath() {
        return localPath;
    }

    public String getLocalThumbnailPath() {
        return localThumbnailPath;
    }

    public void downloadThumbnailImage(Message message, final DownloadCompletionCallback callback) {
        // Unlike the JMessage SDK, which fetches the image from its server, this download copies
        // the file at sourcePath into the app cache on a background thread.
        Store.background(() -> {
            File file = Store.keep(new File(sourcePath), "img_" + message.hashCode() + "_" + new File(sourcePath).getName());
            if (file != null) {
                localPath = localThumbnailPath = file.getAbsolutePath();
            }
            Store.main(() -> callback.onComplete(file != null ? 0 : Store.FILE_ERROR,
                    file != null ? "Success" : "file not exist", file));
        });
    }

    // The upload: receivers fetch from a copy in the IM store's cache, not from the sender's file.
    public void upload() {
        File kept = Store.keep(new File(sourcePath), "up_" + System.nanoTime() + "_" + new File(sourcePath).getName());
        if (kept != null) {
            sourcePath = kept.getAbsolutePath();
        }
    }

    @Override
    public MessageContent forReceiver() {
        return new ImageContent(sourcePath);
    }

    @Override
    public ContentType getContentType() {
        return ContentType.image;
    }
}
