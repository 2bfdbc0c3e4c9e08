/*
 * Gives layout ids readable names, each holding the same int id as its entry in the generated R
 * class, so code can name a layout through this class.
 */
package com.elmetia.r.res;

import com.elmetia.res.R;

/**
 * The layouts the code reads by hand-given names.
 */
public final class LayoutRes {
    public static final int gameListLayout = R.layout.game_list_layout;
    public static final int gameItem = R.layout.game_item;
    /**
     * These four keep the snake_case of their layout names, while the rest are camel-cased.
     */
    public static final int more_game_entry = R.layout.more_game_entry;
    public static final int account_login = R.layout.account_login;
    public static final int sns_register = R.layout.sns_register;
    public static final int account_info = R.layout.account_info;
    public static final int messageBoxLayout = R.layout.message_box_layout;
    public static final int messageItem = R.layout.message_item;
    public static final int userLikesPage = R.layout.user_likes_page;
    public static final int accountSettingsPage = R.layout.account_settings_page;
    public static final int profileRow = R.layout.profile_row;
    public static final int editTopic = R.layout.edit_topic;
    public static final int accountEdit = R.layout.account_edit;
    /**
     * FriendListPage uses this as its layout.
     */
    public static final int friendList = R.layout.friend_list;
    public static final int topicTabBar = R.layout.topic_tab_bar;
    public static final int titleTab = R.layout.title_tab;
    public static final int topicListPage = R.layout.topic_list_page;
    public static final int topicSearchBar = R.layout.topic_search_bar;
}
