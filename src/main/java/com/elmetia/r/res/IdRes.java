package com.elmetia.r.res;

import com.elmetia.res.R;

/**
 * The view ids the code reads by hand-given names.
 */
public final class IdRes {
    public static final int main_listview = R.id.main_listview;
    public static final int listView = R.id.listView;
    public static final int hot_tag_complex = R.id.hot_tag_complex;
    public static final int new_tag = R.id.new_tag;
    public static final int go_top = R.id.go_top;
    public static final int headerBack = R.id.headerBack;
    public static final int headerTitle = R.id.headerTitle;
    public static final int barMessage = R.id.barMessage;
    public static final int loadingOverlay = R.id.loadingOverlay;
    public static final int loadFailed = R.id.loadFailed;
    public static final int loadMore = R.id.loadMore;
    public static final int rowItemClass = R.id.rowItemClass;
    public static final int gameIcon = R.id.gameIcon;
    public static final int gameName = R.id.gameName;
    public static final int gameDescription = R.id.gameDescription;
    public static final int title = R.id.title;
    public static final int linkable_text = R.id.linkable_text;
    public static final int username_input = R.id.username_input;
    public static final int password_input = R.id.password_input;
    public static final int login_button = R.id.login_button;
    public static final int back_button = R.id.back_button;
    public static final int logo = R.id.logo;
    public static final int nickname_input = R.id.nickname_input;
    public static final int register_button = R.id.register_button;
    public static final int register_tip = R.id.register_tip;
    public static final int loginButtons = R.id.loginButtons;
    public static final int topContainer = R.id.topContainer;
    public static final int actionContainer = R.id.actionContainer;
    public static final int infoText = R.id.infoText;
    public static final int dq = R.id.messageList;
    public static final int ds = R.id.messageEmpty;
    public static final int messageIcon = R.id.messageIcon;
    public static final int messageTitle = R.id.messageTitle;
    public static final int messageContent = R.id.messageContent;
    public static final int messageAction = R.id.messageAction;
    public static final int messageDelete = R.id.messageDelete;
    public static final int headerRight = R.id.headerRight;
    public static final int tabIcon = R.id.tabIcon;
    public static final int tabCategoryName = R.id.tabCategoryName;
    public static final int topicList = R.id.topicList;
    public static final int searchButton = R.id.searchButton;
    public static final int searchInput = R.id.searchInput;
    public static final int clearButton = R.id.clearButton;
    public static final int publishButton = R.id.publishButton;
    public static final int publishLabel = R.id.publishLabel;
    public static final int tabBar = R.id.tabBar;
}
