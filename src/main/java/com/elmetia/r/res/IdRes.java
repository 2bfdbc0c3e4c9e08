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
    public static final int likesList = R.id.likesList;
    public static final int emptyText = R.id.emptyText;
    public static final int logoutButton = R.id.logoutButton;
    public static final int accountNameRow = R.id.accountNameRow;
    public static final int accountNameText = R.id.accountNameText;
    public static final int newMessageTipCheckbox = R.id.newMessageTipCheckbox;
    public static final int passwordRow = R.id.passwordRow;
    public static final int nicknameEditIndicator = R.id.nicknameEditIndicator;
    public static final int nicknameText = R.id.nicknameText;
    public static final int genderText = R.id.genderText;
    public static final int avatarImage = R.id.avatarImage;
    public static final int passwordStatusText = R.id.passwordStatusText;
    public static final int emailText = R.id.emailText;
    public static final int bindEmailLayout = R.id.bindEmailLayout;
    public static final int emailArrow = R.id.emailArrow;
    public static final int emailTitleText = R.id.emailTitleText;
    public static final int accountRow = R.id.accountRow;
    public static final int settingsRow = R.id.settingsRow;
    public static final int avatarRow = R.id.avatarRow;
    public static final int emailRow = R.id.emailRow;
    public static final int genderRow = R.id.genderRow;
    public static final int protocolRow = R.id.protocolRow;
    public static final int nicknameRow = R.id.nicknameRow;
    public static final int headerRight = R.id.headerRight;
    public static final int rowIcon = R.id.rowIcon;
    public static final int rowTitle = R.id.rowTitle;
    public static final int rowNew = R.id.rowNew;
    public static final int topicText = R.id.topicText;
    public static final int deleteTopic = R.id.deleteTopic;
    public static final int htmlText = R.id.htmlText;
    public static final int editFirst = R.id.editFirst;
    public static final int editSecond = R.id.editSecond;
    public static final int editSave = R.id.editSave;
    public static final int friendList = R.id.friendList;
    public static final int addFriendRow = R.id.addFriendRow;
    public static final int friendNameInput = R.id.friendNameInput;
    public static final int sendFriendRequest = R.id.sendFriendRequest;
}
