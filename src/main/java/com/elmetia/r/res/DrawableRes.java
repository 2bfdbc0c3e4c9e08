/*
 * Gives drawable ids readable names that hold the same int ids as the generated R class.
 */
package com.elmetia.r.res;

import com.elmetia.res.R;

/**
 * The pictures the code reads by hand-given names.
 */
public final class DrawableRes {
    public static final int placeholderImage = R.drawable.placeholder_image;
    public static final int logo = R.drawable.logo;
    public static final int emptyBoxIcon = R.drawable.empty_box_icon;
    /**
     * The field name differs from its resource name, elmetia_default_user_avatar.
     */
    public static final int defaultAvatar = R.drawable.elmetia_default_user_avatar;
    public static final int tabIconSelected = R.drawable.tab_icon_selected;
    public static final int tabIconExpanded = R.drawable.tab_icon_expanded;
    public static final int tabIconNormal = R.drawable.tab_icon_normal;
}
