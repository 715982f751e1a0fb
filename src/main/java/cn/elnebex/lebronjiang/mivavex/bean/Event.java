/*
 * Two small event holders: StringEvent wraps a target id string and LongEvent wraps a long group
 * id. Each value is set only in the constructor and has no setter.
 */
package cn.elnebex.lebronjiang.mivavex.bean;

public class Event {
    public static class StringEvent {
        private String mTargetID;
        public StringEvent(String targetID) {
            mTargetID = targetID;
        }

        public String getTargetID() {
            return mTargetID;
        }
    }

    public static class LongEvent {
        private long mGroupID;
        public LongEvent(long groupID) {
            mGroupID = groupID;
        }

        public long getGroupID() {
            return mGroupID;
        }
    }
}
