/*
 * Permission helper whose only method ignores its context and always returns false.
 */
package com.ralverel.permission;

import android.content.Context;

public class PermissionDispatchUtils {

    public static boolean checkPermission(Context context){
        return false;
    }

}
