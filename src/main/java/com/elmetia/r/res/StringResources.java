/*
 * Gives string resource ids readable names, each holding the same int id as its entry in the
 * generated R class. Callers pass these ids to getString or to helpers such as ToastUtil, just as
 * they would an R.string id. Most fields share their resource's name; where they differ, the field
 * name is the one code uses.
 */
package com.elmetia.r.res;

import com.elmetia.res.R;

/**
 * The string resources the code reads by hand-given names.
 */
public final class StringResources {
    public static final int networkError = R.string.networkError;
    /**
     * Two texts tied to the same numbered error; the names are used as they stand.
     */
    public static final int error150105 = R.string.error150105;
    public static final int error150105WithDate = R.string.error150105WithDate;
    /**
     * Labels for the three gender values: male, female and unspecified.
     */
    public static final int genderMale = R.string.genderMale;
    public static final int genderFemale = R.string.genderFemale;
    public static final int genderUnspecified = R.string.genderUnspecified;
    public static final int addFriendFailed = R.string.addFriendFailed;
    public static final int back = R.string.back;
    public static final int emptyListText = R.string.emptyListText;
    public static final int loadMore = R.string.loadMore;
    public static final int loadFailedRetry = R.string.loadFailedRetry;
    /**
     * Pull-to-refresh texts for its three states: pulling, past the release point, and refreshing.
     */
    public static final int pullToRefresh = R.string.pullToRefresh;
    public static final int releaseToRefresh = R.string.releaseToRefresh;
    public static final int refreshing = R.string.refreshing;
    /**
     * Input validation messages for nickname and password: empty, wrong length or wrong format.
     */
    public static final int nickname_empty = R.string.nickname_empty;
    public static final int password_empty = R.string.password_empty;
    public static final int nickname_length_invalid = R.string.nickname_length_invalid;
    public static final int password_length_invalid = R.string.password_length_invalid;
    public static final int password_format_invalid = R.string.password_format_invalid;
    public static final int nickname_format_invalid = R.string.nickname_format_invalid;
    /**
     * A link's leading text and the link's own text, kept as two separate resources.
     */
    public static final int link_prefix = R.string.link_prefix;
    public static final int link_text = R.string.link_text;
    public static final int nickname_hint = R.string.nickname_hint;
    public static final int password_hint = R.string.password_hint;
    public static final int login_success = R.string.login_success;
    public static final int login_title = R.string.login_title;
    public static final int register_title = R.string.register_title;
    public static final int privacy_policy_title = R.string.privacy_policy_title;
    /**
     * Texts for the message box: its title, its empty state, and the notice after a message is
     * deleted.
     */
    public static final int messageBoxTitle = R.string.messageBoxTitle;
    public static final int messageBoxEmpty = R.string.messageBoxEmpty;
    public static final int messageDeleted = R.string.messageDeleted;
    public static final int rewardClaimedTitle = R.string.rewardClaimedTitle;
    public static final int rewardClaimedText = R.string.rewardClaimedText;
    public static final int ok = R.string.ok;
    /**
     * Texts for emptying the message box: a title, the action and its confirmation.
     */
    public static final int emptyBoxTitle = R.string.emptyBoxTitle;
    public static final int emptyBox = R.string.emptyBox;
    public static final int emptyBoxConfirm = R.string.emptyBoxConfirm;
    public static final int myLikesTitle = R.string.myLikesTitle;
    public static final int userLikesTitle = R.string.userLikesTitle;
    /**
     * Separate empty-state texts for the player's own likes and for another user's.
     */
    public static final int noLikesMine = R.string.noLikesMine;
    public static final int noLikesOther = R.string.noLikesOther;
    public static final int modifySuccess = R.string.modifySuccess;
    public static final int notSet = R.string.notSet;
    public static final int passwordSet = R.string.passwordSet;
    public static final int emailTitle = R.string.emailTitle;
    public static final int emailNotBound = R.string.emailNotBound;
    public static final int accountSettingsTitle = R.string.accountSettingsTitle;
    /**
     * The title, message and button text of the logout warning.
     */
    public static final int logoutWarningTitle = R.string.logoutWarningTitle;
    public static final int logoutWarningMessage = R.string.logoutWarningMessage;
    public static final int logoutWarningButton = R.string.logoutWarningButton;
    public static final int topicTitle = R.string.topicTitle;
    public static final int deleteTopicMessage = R.string.deleteTopicMessage;
    public static final int topicDeleted = R.string.topicDeleted;
    public static final int userAgreementTitle = R.string.userAgreementTitle;
    public static final int editEmpty = R.string.editEmpty;
    /**
     * FriendListPage reads these two for its header add button and its empty view.
     */
    public static final int addFriends = R.string.addFriends;
    public static final int noFriends = R.string.noFriends;
    /**
     * The field is named bindEmailTitle, but it points at elmetia_bind_mailbox.
     */
    public static final int bindEmailTitle = R.string.elmetia_bind_mailbox;
    public static final int deleteTopicTitle = R.string.deleteTopicTitle;
    public static final int communityTitle = R.string.communityTitle;
    public static final int chooseCategoryTitle = R.string.chooseCategoryTitle;
    public static final int searchButtonText = R.string.searchButtonText;
    public static final int searchButtonIdleText = R.string.searchButtonIdleText;
    /**
     * Keyword validation messages for an empty keyword and a keyword of the wrong length.
     */
    public static final int keywordEmpty = R.string.keywordEmpty;
    public static final int keywordLengthInvalid = R.string.keywordLengthInvalid;
    public static final int noSearchResults = R.string.noSearchResults;
}
