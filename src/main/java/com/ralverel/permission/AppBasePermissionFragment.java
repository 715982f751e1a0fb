/*
 * Empty support-library Fragment subclass that adds no members of its own.
 */
package com.ralverel.permission;

import android.support.v4.app.Fragment;

public class AppBasePermissionFragment extends Fragment{

}
