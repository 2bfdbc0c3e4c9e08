package com.elmetia.r.res;

import com.elmetia.res.R;

/**
 * The string resources the code reads by hand-given names.
 */
public final class StringResources {
    public static final int networkError = R.string.networkError;
    public static final int error150105 = R.string.error150105;
    public static final int error150105WithDate = R.string.error150105WithDate;
    public static final int genderMale = R.string.genderMale;
    public static final int genderFemale = R.string.genderFemale;
    public static final int genderUnspecified = R.string.genderUnspecified;
    public static final int addFriendFailed = R.string.addFriendFailed;
}
