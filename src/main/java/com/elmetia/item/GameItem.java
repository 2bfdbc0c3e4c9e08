/*
 * Binds a GameInfo into a store-list row, reusing a recycled row when one is given, and loads its
 * icon through the ListItem image loader; a tap hands the game's download address to
 * ErrorHandler.openUrl.
 */
package com.elmetia.item;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elmetia.core.ListItem;
import com.elmetia.core.ui.ErrorHandler;
import com.elmetia.model.GameInfo;
import com.elmetia.r.res.IdRes;
import com.elmetia.r.res.LayoutRes;

/**
 * A game of the store list: its icon, name and description; a tap opens its download page.
 */
public class GameItem extends ListItem {
    private final GameInfo game;

    public GameItem(GameInfo game, int index) {
        this.game = game;
    }

    public GameInfo getGame() {
        return game;
    }

    @Override
    public Object getData() {
        return game;
    }

    @Override
    public View getView(Context context, View convertView) {
        // A recycled convertView is used as it is, so it must come from the same gameItem layout
        // or the id lookups below find nothing.
        View row = convertView != null ? convertView : LayoutInflater.from(context).inflate(LayoutRes.gameItem, null);
        ((TextView) row.findViewById(IdRes.gameName)).setText(game.getName());
        ((TextView) row.findViewById(IdRes.gameDescription)).setText(game.getDescription());
        ImageView icon = (ImageView) row.findViewById(IdRes.gameIcon);
        loadImage(game.getIconUrl(), icon);
        return row;
    }

    @Override
    public void onClick(Context context) {
        ErrorHandler.openUrl(game.getDownloadUrl());
    }
}
