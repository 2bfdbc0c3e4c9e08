/*
 * Fills the same gameItem row and ids that GameItem uses, from a Promotion's title, description
 * and icon, so promotions look like store games among the topics. Unlike GameItem it opens nothing
 * itself: onClick hands the download address, not the promotion, to the listener.
 */
package com.elmetia.item;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.elmetia.core.ListItem;
import com.elmetia.core.ui.ListItemActionListener;
import com.elmetia.model.Promotion;
import com.elmetia.r.res.IdRes;
import com.elmetia.r.res.LayoutRes;

/**
 * A promoted game among the topics, shown as a game of the store list; a tap on it is action 2
 * with its download address.
 */
public class PromotionItem extends ListItem {
    private final Promotion promotion;
    private final ListItemActionListener listener;

    /** index: its place in the feed it came in. */
    public PromotionItem(Promotion promotion, ListItemActionListener listener, int index) {
        this.promotion = promotion;
        this.listener = listener;
    }

    @Override
    public Object getData() {
        return promotion;
    }

    @Override
    public View getView(Context context, View convertView) {
        View row = convertView != null ? convertView : LayoutInflater.from(context).inflate(LayoutRes.gameItem, null);
        ((TextView) row.findViewById(IdRes.gameName)).setText(promotion.title);
        ((TextView) row.findViewById(IdRes.gameDescription)).setText(promotion.description);
        loadImage(promotion.iconUrl, row.findViewById(IdRes.gameIcon));
        return row;
    }

    @Override
    public void onClick(Context context) {
        // The data is the bare downloadUrl string, so the listener's handling of action 2 must
        // expect a String here.
        listener.onItemAction(this, 2, promotion.downloadUrl);
    }
}
