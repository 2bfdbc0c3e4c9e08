/*
 * Drives the account login pages inside a Robolectric PageHostActivity: field checks, server
 * errors, the login a page can ask for, the privacy link, registration from a social account and
 * the login view's padding. Each test gets a fresh host and PageStack from the field initialisers,
 * pushes pages by hand or through ModuleRouter, and types into and clicks their views. Toasts and
 * server hit counts show whether a check ran locally or on the server.
 */
package com.elmetia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.elmetia.account.api.AccountApi;
import com.elmetia.core.ui.ErrorHandler;
import com.elmetia.core.ui.ModuleRouter;
import com.elmetia.core.ui.PageHostActivity;
import com.elmetia.login.LoginManager;
import com.elmetia.login.LoginSettings;
import com.elmetia.loginpage.AccountInfoPage;
import com.elmetia.loginpage.AccountLoginPage;
import com.elmetia.loginpage.SnsRegisterPage;
import com.elmetia.r.res.IdRes;
import com.elmetia.widget.PageStack;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;


public class LoginPagesTest extends SdkTestBase {
    private static final String LOGIN = "user/account/login_by_nickname";
    /**
     * Built per test, since JUnit creates a new instance for each test method.
     */
    private final PageHostActivity host = Robolectric.buildActivity(PageHostActivity.class).setup().get();
    private final PageStack stack = host.getPageStack();

    private void register(String nickname, String password) {
        assertTrue(send(cb -> AccountApi.registerByNickname(nickname, password, cb)).success);
    }

    private AccountLoginPage openLoginPage() {
        AccountLoginPage page = new AccountLoginPage(host, new LoginSettings());
        // Pushing creates the page's view, which logIn and the tests read right away.
        stack.push(host, page, null, null);
        return page;
    }

    static void logIn(AccountLoginPage page, String nickname, String password) {
        View view = page.getView();
        ((EditText) view.findViewById(IdRes.username_input)).setText(nickname);
        ((EditText) view.findViewById(IdRes.password_input)).setText(password);
        // Clicking login checks both fields first; only valid input reaches the server.
        view.findViewById(IdRes.login_button).performClick();
    }

    private static void awaitToast(String text) {
        await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void badInputShowsItsMessageAndSendsNothingAndAWrongPasswordShowsTheServers() {
        register("alice", "secret_1");
        AccountLoginPage page = openLoginPage();
        assertEquals("Nickname, 2 to 30 characters", ((EditText) page.getView().findViewById(IdRes.username_input)).getHint().toString());
        String nameLength = "A nickname must be 2 to 30 characters long.";
        String passwordLength = "A password must be 6 to 18 characters long.";
        // Each case breaks one rule: empty nickname, empty password, 1 and 31 character nicknames,
        // 5 and 19 character passwords, and a hyphen in the password.
        String[][] cases = { { "", "secret_1", "Please enter your nickname." }, { "alice", "", "Please enter your password." },
                { "a", "secret_1", nameLength }, { "x".repeat(31), "secret_1", nameLength }, { "alice", "12345", passwordLength },
                { "alice", "x".repeat(19), passwordLength }, { "alice", "secret-1", "A password may have only letters, digits and _." } };
        for (String[] c : cases) {
            logIn(page, c[0], c[1]);
            assertEquals(c[2], ShadowToast.getTextOfLatestToast());
        }
        // None of the cases sent a login request.
        assertEquals(0, server.hits(LOGIN));

        logIn(page, "alice", "wrong_1");
        // The server's error text is toasted as given, and the page stays on top with no one
        // logged in.
        awaitToast("wrong nickname or password");
        assertSame(page, stack.getTopPage());
        assertFalse(LoginManager.isLoggedIn());
    }

    @Test
    public void aPageNeedingALoginOpensTheLoginPageAndALoginBringsItBack() {
        register("alice", "secret_1");
        PageHostTest.NotePage asker = new PageHostTest.NotePage(host, "Asker");
        stack.push(host, asker, null, null);
        // checkLogin returns false while logged out and pushes the login page above the asker.
        assertFalse(ErrorHandler.checkLogin(asker));
        assertTrue(stack.getTopPage() instanceof AccountLoginPage);
        AccountLoginPage login = (AccountLoginPage) stack.getTopPage();

        logIn(login, "alice", "secret_1");
        // A successful login destroys the login page, returns to the asker and toasts; checkLogin
        // then passes without pushing anything.
        await(() -> login.isDestroyed());
        assertEquals("You are logged in.", ShadowToast.getTextOfLatestToast());
        assertSame(asker, stack.getTopPage());
        assertEquals("alice", LoginManager.getCurrentUser().nickname);
        assertTrue(ErrorHandler.checkLogin(asker));
        assertSame(asker, stack.getTopPage());
    }

    @Test
    public void thePrivacyLinkOpensThePolicyText() {
        AccountLoginPage page = openLoginPage();
        TextView link = (TextView) page.getView().findViewById(IdRes.linkable_text);
        assertEquals("By logging in you accept the privacy policy", link.getText().toString());
        Spanned text = (Spanned) link.getText();
        // Invokes the first clickable span directly, as a tap on the link would.
        text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(link);
        await(() -> stack.getTopPage() instanceof AccountInfoPage);
        TextView policy = (TextView) stack.getTopPage().getView().findViewById(IdRes.infoText);
        assertTrue(policy.getText().toString().startsWith("This test server keeps accounts"));
        // The policy page shows its text without leaving the loading overlay up.
        assertEquals(View.GONE, host.findViewById(IdRes.loadingOverlay).getVisibility());
        host.onBackPressed();
        assertSame(page, stack.getTopPage());
    }

    @Test
    public void snsRegistrationPrefillsTheNicknameChecksItRegistersAndLeaves() {
        register("Taken", "secret_1");
        // Routing with these extras starts the host from the test's activity, and the next line
        // builds it from that intent.
        ModuleRouter.dispatch(new Intent().putExtra("target-module", 1005).putExtra("sns_type", "qq").putExtra("sns_user_id", "sns-7").putExtra("sns_nickname", "Neo"));
        PageHostActivity host = Robolectric.buildActivity(PageHostActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        SnsRegisterPage page = (SnsRegisterPage) host.getPageStack().getTopPage();
        EditText nickname = (EditText) page.getView().findViewById(IdRes.nickname_input);
        assertEquals("Neo", nickname.getText().toString());
        // Back is ignored on this page: it stays on top.
        host.onBackPressed();
        assertSame(page, host.getPageStack().getTopPage());

        nickname.setText("Neo!");
        page.getView().findViewById(IdRes.register_button).performClick();
        // The punctuation fails the local check, so no registration request is sent.
        assertEquals("A nickname may have only letters, digits and Chinese characters.", ShadowToast.getTextOfLatestToast());
        assertEquals(0, server.hits("user/account/register_by_sns"));
        nickname.setText("Taken");
        page.getView().findViewById(IdRes.register_button).performClick();
        // A nickname already registered is refused by the server, and the page stays.
        awaitToast("nickname already taken");
        assertSame(page, host.getPageStack().getTopPage());

        nickname.setText("Neo");
        page.getView().findViewById(IdRes.register_button).performClick();
        await(() -> page.isDestroyed());
        assertEquals("Neo", LoginManager.getCurrentUser().nickname);
        // Registration logs in as the new user, destroys the page and finishes the host.
        assertTrue(host.isFinishing());
    }

    @Test
    public void theLoginViewPadsItsContainersFromTheMeasuredLogoAndButtons() {
        View view = openLoginPage().getView();
        // Measures at exactly 480 x 800 so the paddings follow from fixed sizes.
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 800);
        int buttons = view.findViewById(IdRes.loginButtons).getMeasuredHeight();
        int logo = view.findViewById(IdRes.logo).getMeasuredHeight();
        assertTrue(logo > 0 && buttons / 2 > logo);
        // Top padding is half the buttons' height minus the logo's, e.g. 200 and 60 give 40; the
        // action container gets a third of the buttons' height.
        assertEquals(buttons / 2 - logo, view.findViewById(IdRes.topContainer).getPaddingTop());
        assertEquals(buttons / 3, view.findViewById(IdRes.actionContainer).getPaddingTop());
    }
}
