/*
 * Gives two image-size dimension ids readable names taken from the generated R class.
 */
package com.elmetia.r.res;

import com.elmetia.res.R;

/**
 * The dimension resources the code reads by hand-given names.
 */
public final class DimenRes {
    public static final int mediumImageSize = R.dimen.mediumImageSize;
    public static final int largeImageSize = R.dimen.largeImageSize;
}
