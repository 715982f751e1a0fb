/*
 * Holds one group as a title and tip pair, plus an array of child string pairs.
 */
package cn.elnebex.lebronjiang.mivavex.bean;

import android.util.Pair;

public class WhocanseeBean {

    private Pair<String,String>[] children;
    private Pair<String,String>  group;

    public Pair<String, String>[] getChildren() {
        return children;
    }

    public void setChildren(Pair<String, String>[] children) {
        this.children = children;
    }

    public Pair<String, String> getGroup() {
        return group;
    }

    /**
     * Builds a new Pair from the two strings instead of taking a Pair, and replaces any earlier
     * group.
     */
    public void setGroup(String title,String tip) {
        this.group = new Pair<>(title,tip);
    }

}
