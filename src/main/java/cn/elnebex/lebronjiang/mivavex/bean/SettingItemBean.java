/*
 * Plain holder for one settings row with no logic.
 */
package cn.elnebex.lebronjiang.mivavex.bean;

/**
 * A row of a settings list: title, icon drawable id, and whether the row shows a switch.
 */
public class SettingItemBean {

    private String title;
    /**
     * 0 when never set, which is not a valid resource id.
     */
    private int resId;
    private boolean hasSwither;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getResId() {
        return resId;
    }

    public void setResId(int resId) {
        this.resId = resId;
    }

    /**
     * Named hasSwither rather than isHasSwither; false unless set.
     */
    public boolean hasSwither() {
        return hasSwither;
    }

    public void setHasSwither(boolean hasSwither) {
        this.hasSwither = hasSwither;
    }
}
