/*
 * Declares what every parsed list answer exposes beyond BaseModel.
 */
package com.elmetia.response;

import com.elmetia.model.BaseModel;

/**
 * A parsed list answer: the items on this page, the server's total and its time.
 */
public interface Response extends BaseModel {
    int getCount();

    long getTimestamp();

    int getTotalCount();
}
