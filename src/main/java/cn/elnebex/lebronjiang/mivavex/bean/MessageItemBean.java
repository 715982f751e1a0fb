/*
 * Plain holder for one row of the old message list. Every value is kept as given, including time
 * as a string.
 */
package cn.elnebex.lebronjiang.mivavex.bean;

/**
 * A row of the old message list (raw msg_data); portrait is a drawable name.
 */
public class MessageItemBean {

    private String name;
    private String job;
    private String msg;
    private String time;
    private String portrait;
    /**
     * Exposed as isHaveMsg and setHaveMsg, following the boolean getter naming.
     */
    private boolean haveMsg;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getJob() {
        return job;
    }

    public void setJob(String job) {
        this.job = job;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getPortrait() {
        return portrait;
    }

    public void setPortrait(String portrait) {
        this.portrait = portrait;
    }

    public boolean isHaveMsg() {
        return haveMsg;
    }

    public void setHaveMsg(boolean haveMsg) {
        this.haveMsg = haveMsg;
    }

}
