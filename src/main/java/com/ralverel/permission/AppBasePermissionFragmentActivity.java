/*
 * Empty support-library FragmentActivity subclass that adds no members of its own.
 */
package com.ralverel.permission;

import android.support.v4.app.FragmentActivity;

public class AppBasePermissionFragmentActivity extends FragmentActivity{

}
