/*
 * Plain holder of an industry group's name and the array of its sub-industry names; the setter
 * keeps the array reference it is given.
 */
package cn.elnebex.lebronjiang.mivavex.bean;

/**
 * An industry group and its sub-industries (raw industry_list).
 */
public class IndustryBean {

    private String group;
    private String[] children;

    public String getGroup() {
        return group;
    }

    public void setGroup(String group) {
        this.group = group;
    }

    public String[] getChildren() {
        return children;
    }

    public void setChildren(String[] children) {
        this.children = children;
    }

}
