/*
 * Holds one push message's title, content, flag and time, filled through setters; title and
 * content have getters, while flag and time show only in toString, which prints all four.
 */
package cn.elnebex.lebronjiang.mivavex.push;

/**
 * A received push notification.
 */
public class MessageBean {

    private String title;
    private String content;
    private int flag;
    private String time;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public void setTime(String time) {
        this.time = time;
    }

    @Override
    public String toString() {
        return "MessageBean{title=" + title + ", content=" + content + ", flag=" + flag + ", time=" + time + "}";
    }
}
