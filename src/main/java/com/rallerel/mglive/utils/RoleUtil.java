/*
 * Maps a user role code to the badge drawable shown beside it. Codes 1, 3 and 4 get their own
 * icons, while 0 and any unlisted code, such as 2, get the transparent system color, so no badge
 * shows.
 */
package com.rallerel.mglive.utils;

import com.rallerel.mglive.R;

public class RoleUtil {

    public static final int ROLE_PT = 0;//普通
    public static final int ROLE_YR = 1;//艺人
    public static final int ROLE_MX = 3;
    public static final int ROLE_SYSTEM = 4;//系统

    /**
     * 获取角色icon
     */
    public static int getRoleIcon(int role) {
        int icon = android.R.color.transparent;
        switch (role) {
            case RoleUtil.ROLE_PT:
                break;
            case RoleUtil.ROLE_MX:
                icon = R.drawable.icon_mx;
                break;
            case RoleUtil.ROLE_YR:
                icon = R.drawable.icon_yr;
                break;
            case ROLE_SYSTEM:
                icon = R.drawable.icon_sys;
                break;
        }
        return icon;
    }

}
