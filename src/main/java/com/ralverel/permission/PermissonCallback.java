package com.ralverel.permission;

/**
 * permission dispatch call back
 *
 */
public interface PermissonCallback {

    /**
     * 对于permission操作接受回调
     */
    void onAccept();

    /**
     * 对于permission操作拒绝回调
     */
    void onDecline();
}
