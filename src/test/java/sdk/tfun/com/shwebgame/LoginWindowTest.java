/*
 * Tests of the login window that the game page opens with initsdk.opensdk: account,
 * quick-register, Facebook and Google login, auto-login with the welcome bar, switching accounts,
 * binding an email, a forgotten password, help and back navigation. openLoginWindow starts the
 * app, replays the started intent into a LoginActivity and waits for its login_ini.php request;
 * the tests then call the login page's sdk bridge as its JavaScript would and read the last URL
 * loaded by the page and by the game. A login counts as ended when the activity finishes and the
 * game view has loaded a javascript:TFsdk.isMicroAppLogin( call.
 */
package sdk.tfun.com.shwebgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.widget.TextView;

import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import sdk.tfun.com.shwebview.R;
import sdk.tfun.com.shwebview.utils.Constants;
import sdk.tfun.com.shwebview.utils.PreferencesUtils;
import sdk.tfun.com.shwebview.view.LoginActivity;
import sdk.tfun.com.shwebview.view.SHWebViewActivity;

public class LoginWindowTest extends AppTestBase {

    private static final String LOGIN_PAGE = "file:///android_asset/html/login.html?type=login";

    private LoginActivity login;
    private WebView web;

    /** The game page's initsdk.opensdk(), and the login window it starts. */
    private void openLoginWindow() {
        startApp();
        call(bridge("initsdk"), "opensdk");
        // Robolectric records the intent opensdk starts but does not launch it, so it is built
        // into a LoginActivity here.
        Intent intent = shadowOf(main).getNextStartedActivity();
        login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        web = login.findViewById(R.id.webview);
        // The window's init request comes from another thread, so the test waits for it and then
        // settles.
        waitFor(() -> server.lastQuery("login_ini.php") != null);
        settle();
    }

    private Object page() {
        // The page's bridge, read from the web view's shadow under the name sdk.
        return shadowOf(web).getJavascriptInterface("sdk");
    }

    private String lastPageCall() {
        // Null until the window has loaded any page.
        return shadowOf(web).getLastLoadedUrl();
    }

    private void waitForLoginResult() {
        // Finishing the activity and the game's isMicroAppLogin call together mark one completed
        // login.
        waitFor(() -> login.isFinishing());
        assertTrue(lastGameCall(), lastGameCall().startsWith("javascript:TFsdk.isMicroAppLogin("));
    }

    private void rememberedAccount(String method) {
        // The server must know the account and the preferences must hold it with a login method
        // for the window to log in on its own.
        server.addAccount("player1", "secret1");
        PreferencesUtils.putString(RuntimeEnvironment.getApplication(), "username", "player1");
        PreferencesUtils.putString(RuntimeEnvironment.getApplication(), "password", "secret1");
        PreferencesUtils.putString(RuntimeEnvironment.getApplication(), "loginMethod", method);
    }

    private void waitForWelcomeBar() {
        // The welcome bar is added only after an answer, so the test waits for its name view to
        // exist.
        waitFor(() -> login.findViewById(R.id.switch_uname) != null);
    }

    @Test
    public void openingTheWindowLoadsTheLoginPage() throws Exception {
        openLoginWindow();
        assertTrue(Constants.OPEN_LOGIN_WINDOW);
        assertEquals("standin-P0000057.apps.googleusercontent.com", Constants.GOOGLE_KEY);
        assertEquals(LOGIN_PAGE, lastPageCall());
        // The three pages the window can load must be among the assets; open throws if one is
        // missing.
        for (String page : new String[]{"login.html", "forget-pwd.html", "bind-email.html"}) {
            login.getAssets().open("html/" + page).close();
        }

        // A one-element array lets the anonymous handler record which of its methods was called.
        String[] answer = {null};
        shadowOf(web).getWebViewClient().onReceivedSslError(web, new SslErrorHandler() {
            @Override
            public void proceed() {
                answer[0] = "proceed";
            }

            @Override
            public void cancel() {
                answer[0] = "cancel";
            }
        }, null);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idles so the click's effect runs before the handler's answer is read.
        idleMain();
        assertEquals("a bad certificate is not passed", "cancel", answer[0]);
    }

    @Test
    public void accountLoginPassesTheResultToTheGame() {
        server.addAccount("player1", "secret1");
        openLoginWindow();
        // Type 1 is the account-and-password login.
        call(page(), "login", "player1", "secret1", 1);

        waitForLoginResult();
        assertTrue(lastGameCall().contains("player1"));
        // A successful account login stores tf as the login method and clears OPEN_LOGIN_WINDOW.
        assertEquals("tf", PreferencesUtils.getString(login, "loginMethod"));
        assertFalse(Constants.OPEN_LOGIN_WINDOW);
    }

    @Test
    public void refusedPasswordShowsTheMessageAndReportsThePage() {
        server.addAccount("player1", "secret1");
        openLoginWindow();
        Constants.IS_DEBUG = true;
        call(page(), "login", "player1", "wrong", 1);

        waitFor(() -> lastPageCall().startsWith("javascript:reportLoginError"));
        // The page gets the error through reportLoginError, with the form name and the server's
        // message in double quotes.
        assertEquals("javascript:reportLoginError('login' , \"Wrong account or password\")", lastPageCall());
        // Toasts posted to the main looper appear only after idling.
        idleMain();
        assertTrue(ShadowToast.showedToast("Wrong account or password"));
        assertTrue("the host is told", sent("SHSDK").contains("Wrong account or password"));
        // A refused login leaves the window open.
        assertFalse(login.isFinishing());
    }

    @Test
    public void failedLoginInitShowsTheErrorAndLoadsNoPage() {
        server.fail("login_ini.php");
        openLoginWindow();
        // A failed init shows a toast starting with "login init fail : " and loads no page at all.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("login init fail : "));
        assertNull(lastPageCall());
    }

    @Test
    public void quickRegistrationThenLoginWithTheNewAccount() throws Exception {
        openLoginWindow();
        // With empty name and password and flag 0 a new account is asked for; the page receives it
        // as registSuccess(name, password).
        call(page(), "quickRegist", "", "", 0);
        waitFor(() -> lastPageCall().startsWith("javascript:registSuccess("));

        // The text inside the parentheses is parsed as a JSON array to get the name and password
        // back.
        String args = lastPageCall().substring("javascript:registSuccess(".length(), lastPageCall().length() - 1);
        JSONArray account = new JSONArray("[" + args + "]");
        // Flag 1 then logs in with that account.
        call(page(), "quickRegist", account.getString(0), account.getString(1), 1);

        waitForLoginResult();
        assertTrue(lastGameCall().contains(account.getString(0)));
        // A new account also logs a completed-registration event.
        assertTrue(sent("AppsFlyer").contains("af_complete_registration"));
    }

    @Test
    public void autoLoginShowsTheWelcomeBarThenPassesTheResult() {
        rememberedAccount("tf");
        openLoginWindow();
        waitForWelcomeBar();
        assertEquals("Welcome, player1", ((TextView) login.findViewById(R.id.switch_uname)).getText().toString());
        assertFalse(login.isFinishing());

        // The auto-login is delayed: four seconds of looper time let it run.
        later(Duration.ofSeconds(4));
        waitForLoginResult();
    }

    @Test
    public void switchAccountGoesBackToTheLoginPage() {
        rememberedAccount("tf");
        openLoginWindow();
        waitForWelcomeBar();
        login.findViewById(R.id.switch_account).performClick();

        // Switching reloads the login page with the remembered account and password in the query,
        // clears the login method and removes the bar; the delayed auto-login then never finishes
        // the window.
        assertEquals(LOGIN_PAGE + "&account=player1&pwd=secret1", lastPageCall());
        assertEquals("", PreferencesUtils.getString(login, "loginMethod"));
        assertNull(login.findViewById(R.id.switch_uname));
        later(Duration.ofSeconds(4));
        assertFalse(login.isFinishing());
    }

    @Test
    public void switchAccountAfterFacebookLoginClearsItsToken() {
        rememberedAccount("fb");
        PreferencesUtils.putString(RuntimeEnvironment.getApplication(), "fb_token", "fb-token-1");
        PreferencesUtils.putString(RuntimeEnvironment.getApplication(), "uid", "fb-user-1");
        openLoginWindow();
        waitForWelcomeBar();
        login.findViewById(R.id.switch_account).performClick();

        // After a Facebook login, switching also empties the stored token and uid.
        assertEquals("", PreferencesUtils.getString(login, "fb_token"));
        assertEquals("", PreferencesUtils.getString(login, "uid"));
        assertEquals("", PreferencesUtils.getString(login, "loginMethod"));
    }

    @Test
    public void bindEmailFromTheWelcomeBar() {
        rememberedAccount("tf");
        openLoginWindow();
        waitForWelcomeBar();
        login.findViewById(R.id.bind_email).performClick();
        // The bind-email button replaces the page with bind-email.html.
        assertEquals("file:///android_asset/html/bind-email.html", lastPageCall());

        call(page(), "bindMail", "p1@mail.example");
        // bindMail stores the email with the server for player1, then the page is told to show its
        // confirm step.
        waitFor(() -> "javascript:showConfirm()".equals(lastPageCall()));
        assertEquals("p1@mail.example", server.emailOf("player1"));

        // Confirming then passes the login on to the game.
        call(page(), "bindEmailConfirm");
        waitForLoginResult();
    }

    @Test
    public void cancelBindEmailPassesTheResult() {
        rememberedAccount("tf");
        openLoginWindow();
        waitForWelcomeBar();
        login.findViewById(R.id.bind_email).performClick();
        // Cancelling the binding still passes the login on to the game.
        call(page(), "cancleBindEmail");
        waitForLoginResult();
    }

    @Test
    public void forgotPasswordConfirmsOnlyTheBoundEmail() {
        server.addAccount("player1", "secret1");
        openLoginWindow();
        // forgetPasswd only opens the forgot-password page; forgetPwd then checks the email with
        // the server.
        call(page(), "forgetPasswd", "player1");
        assertEquals("file:///android_asset/html/forget-pwd.html", lastPageCall());

        // An email not bound to the account is refused with an error on the page.
        call(page(), "forgetPwd", "player1", "p1@mail.example");
        waitFor(() -> lastPageCall().startsWith("javascript:showError("));
        assertTrue(lastPageCall().contains("The email is not the one bound to this account"));

        // Once the server holds that email for the account, the same call reaches the confirm
        // step.
        server.setEmail("player1", "p1@mail.example");
        call(page(), "forgetPwd", "player1", "p1@mail.example");
        waitFor(() -> "javascript:showConfirmWeb()".equals(lastPageCall()));
    }

    @Test
    public void helpShowsTheFanPage() {
        openLoginWindow();
        call(page(), "getHelp");
        // The help activity starts after an answer from another thread, so the test waits for it.
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);

        Intent intent = shadowOf(login).getNextStartedActivity();
        SHWebViewActivity help = Robolectric.buildActivity(SHWebViewActivity.class, intent).setup().get();
        WebView helpWeb = (WebView) ((ViewGroup) help.findViewById(android.R.id.content)).getChildAt(0);
        // The help page loads the fanpage path with the game id appended.
        assertEquals(System.getProperty("standin.server") + "/fanpage/P0000057", shadowOf(helpWeb).getLastLoadedUrl());
    }

    @Test
    public void facebookLoginAsksAgainForADeclinedEmail() {
        openLoginWindow();
        // Type 3 starts the Facebook login for a result.
        call(page(), "login", "", "", 3);
        Intent signIn = shadowOf(login).getNextStartedActivityForResult().intent;
        assertEquals(LoginManager.ACTION_LOGIN, signIn.getAction());
        // The first answer declines the email permission, which must bring up a dialog asking
        // again.
        shadowOf(login).receiveResult(signIn, Activity.RESULT_OK, new Intent()
                .putExtra(LoginManager.EXTRA_TOKEN, "fb-token-2").putExtra(LoginManager.EXTRA_USER_ID, "fb-user-2")
                .putStringArrayListExtra(LoginManager.EXTRA_DECLINED, new ArrayList<>(Arrays.asList("email"))));

        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("Request Email Granted", shadowOf(dialog).getTitle().toString());
        // Accepting starts a second Facebook login that asks for email among its permissions.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleMain();

        signIn = shadowOf(login).getNextStartedActivityForResult().intent;
        assertTrue(signIn.getStringArrayListExtra(LoginManager.EXTRA_PERMISSIONS).contains("email"));
        shadowOf(login).receiveResult(signIn, Activity.RESULT_OK, new Intent()
                .putExtra(LoginManager.EXTRA_TOKEN, "fb-token-2").putExtra(LoginManager.EXTRA_USER_ID, "fb-user-2"));

        waitForLoginResult();
        assertEquals("fb", PreferencesUtils.getString(login, "loginMethod"));
        // The server check receives the token from the second answer.
        assertEquals("fb-token-2", server.lastQuery("facebook_login.php").get("token"));
    }

    @Test
    public void googleLoginIsCheckedWithTheServer() {
        openLoginWindow();
        // Type 2 starts Google sign-in, with GOOGLE_KEY as the server client id.
        call(page(), "login", "", "", 2);
        Intent signIn = shadowOf(login).getNextStartedActivityForResult().intent;
        assertEquals(Constants.GOOGLE_KEY, signIn.getStringExtra(GoogleSignInClient.EXTRA_SERVER_CLIENT_ID));
        shadowOf(login).receiveResult(signIn, Activity.RESULT_OK, new Intent()
                .putExtra(GoogleSignIn.EXTRA_ID, "g-user-3").putExtra(GoogleSignIn.EXTRA_ID_TOKEN, "g-token-3"));

        waitForLoginResult();
        assertEquals("google", PreferencesUtils.getString(login, "loginMethod"));
        // The Google id is sent to the check as uname.
        assertEquals("g-user-3", server.lastQuery("google_login.php").get("uname"));
    }

    @Test
    public void loginPageNavigation() {
        rememberedAccount("tf");
        openLoginWindow();
        waitForWelcomeBar();
        // The page turns off remembering the account.
        call(page(), "rememberAccount", false);
        assertFalse(Constants.REMEMBER_ACCOUNT);

        call(page(), "forgetPasswd", "player1");
        // With history, both backToLoginHtml and the back key go back in the web view, two goBack
        // calls, and the window stays open.
        shadowOf(web).setCanGoBack(true);
        call(page(), "backToLoginHtml");
        login.onBackPressed();
        assertEquals(2, shadowOf(web).getGoBackInvocations());
        assertFalse(login.isFinishing());

        // Without history the back key ends the window and passes the login on; four more seconds
        // show that the delayed auto-login adds no second result.
        shadowOf(web).setCanGoBack(false);
        login.onBackPressed();
        waitForLoginResult();
        later(Duration.ofSeconds(4));
        assertEquals("one result", 1, game.getLoadedUrls().stream().filter(u -> u.contains("isMicroAppLogin")).count());
    }
}
