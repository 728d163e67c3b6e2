/*
 * Drives the login plug-in end to end under Robolectric against a local HTTP server. init gets a
 * serialized PDLoginPluginConfig, and doLogin starts the sign-in screen for result with request
 * code 829. The test fills that screen, waits for it to finish and passes its result back through
 * onFragmentResult, as the host does. The callback turns each outcome into a string in results, so
 * tests compare the whole sequence, while the server's maps show what the plug-in sent. Each test
 * starts a server on the fixed default port and stops it afterwards, which frees the port for the
 * next test.
 */
package com.obvanix.sdk.plugin.vtc.Impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import com.dorbetor.intecom.vtc.Await;
import com.dorbetor.intecom.vtc.login.SignInAccount;
import com.dorbetor.intecom.vtc.tracking.SDKManager;
import com.dorbetor.intecom.vtc.vtclogin.R;
import com.obvanix.utils.ThirdLoginCallback;
import com.obvanix.utils.config.PDLoginPluginConfig;
import com.obvanix.utils.config.PDPayUserInfo;
import com.obvanix.utils.config.PDThirdUserInfo;

import de.keyboardsurfer.android.widget.crouton.Crouton;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import vtcapi.VtcApiServer;

@RunWith(RobolectricTestRunner.class)
public class LoginAccessImplTest {
    private final List<String> results = new ArrayList<>();
    private final ThirdLoginCallback callback = new ThirdLoginCallback() {
        @Override
        public void onSuccess(int code, PDThirdUserInfo info) {
            results.add("success " + code + " " + info.getOpenName() + " " + info.getToken() + " " + info.getOpenId());
        }

        @Override
        public void onFailed(int code, PDThirdUserInfo info) {
            // Unlike onSuccess, this puts no spaces between name, token and id, so a failure with
            // three empty fields reads "failed 1 ".
            results.add("failed " + code + " " + info.getOpenName() + info.getToken() + info.getOpenId());
        }
    };
    private VtcApiServer server;
    private AppCompatActivity host;
    private DialogFragment loginDialog;
    private LoginAccessImpl plugin;

    @Before
    public void initPlugin() throws Exception {
        server = new VtcApiServer(VtcApiServer.DEFAULT_PORT);
        server.start();
        host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        loginDialog = new DialogFragment();
        // showNow attaches the dialog at once, so doLogin receives a fragment that is already
        // added to the host.
        loginDialog.showNow(host.getSupportFragmentManager(), "login");
        Bundle bundle = new Bundle();
        bundle.putSerializable("pdloginpluginconfig", new PDLoginPluginConfig());
        plugin = new LoginAccessImpl();
        // false selects the live API, as debugPicksTheSandboxAndReleaseTheLiveApi checks.
        plugin.init(host, false, bundle);
    }

    @After
    public void stopServer() {
        server.stop();
        Crouton.cancelAllCroutons();
    }

    /** Logs in through the sign-in screen the plug-in opens; returns that screen. */
    private SignInAccount login(String account, String password) throws Exception {
        plugin.doLogin(loginDialog, new Bundle(), callback);
        // Robolectric does not launch the screen; the started intent is read back instead, and 829
        // is the request code that forward later passes on.
        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(829, started.requestCode);
        // Building the screen from the same intent gives it whatever extras the plug-in set.
        SignInAccount screen = Robolectric.buildActivity(SignInAccount.class, started.intent).setup().get();
        ((EditText) screen.findViewById(R.id.edAccount)).setText(account);
        ((EditText) screen.findViewById(R.id.edPassword)).setText(password);
        // The click only starts the request, so callers must wait for the screen to finish before
        // reading its result.
        screen.findViewById(R.id.btnSignIn).performClick();
        return screen;
    }

    private void forward(SignInAccount screen, int requestCode) {
        // Passes the screen's recorded result code and intent under any request code, so a test
        // can also send a result with a code the plug-in does not own.
        plugin.onFragmentResult(loginDialog, requestCode, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    @Test
    public void signInReportsTheAccountTheServerGave() throws Exception {
        SignInAccount screen = login("player1", "pw1");
        Await.until(screen::isFinishing);
        // Forwarded only once the screen is finishing, when its result is set.
        forward(screen, 829);

        // The first sign-in of "player1" created the account, so the callback must report exactly
        // the id and token the server stored, with code 0.
        String id = server.accounts.get("player1").get("accountId");
        String token = server.accounts.get("player1").get("accessToken");
        assertEquals(List.of("success 0 player1 " + token + " " + id), results);
    }

    @Test
    public void signOutClearsTheAccountAndCallsBack() throws Exception {
        Await.until(login("player1", "pw1")::isFinishing);
        List<String> signedOut = new ArrayList<>();
        // Registered after sign-in and before logout; the test expects exactly one call.
        SDKManager.setOnSignOutCallBack(() -> signedOut.add("out"));

        plugin.doLogout(host);

        // Logout must clear the shared SDKManager user model, not only the plug-in's own state.
        assertNull(SDKManager.userModel.getAccountName());
        assertNull(SDKManager.userModel.getAccessToken());
        assertEquals(List.of("out"), signedOut);
    }

    @Test
    public void uploadSendsServerAndRoleOfTheSignedInAccount() throws Exception {
        Await.until(login("player1", "pw1")::isFinishing);
        String id = server.accounts.get("player1").get("accountId");

        // The server stores this only if the account id and access token match a signed-in
        // account, so the entry below proves the upload used the current sign-in.
        plugin.uploadUserInfo(new PDPayUserInfo("s1", "r9"));

        Await.until(() -> server.gameInfo.containsKey(id));
        assertEquals("s1", server.gameInfo.get(id).get("serverId"));
        assertEquals("r9", server.gameInfo.get(id).get("roleId"));
    }

    @Test
    public void failedOrForeignResultsAndBadInput() throws Exception {
        Await.until(login("player1", "pw1")::isFinishing);
        // Drops the first success, so only the later outcomes are compared.
        results.clear();

        // "player1" now exists with "pw1", so another password makes the server answer with code 2
        // and the message awaited here, and the screen stays open.
        SignInAccount wrong = login("player1", "wrong");
        Await.until(() -> Await.shows(wrong, "Sai mật khẩu"));
        assertFalse(wrong.isFinishing());
        Crouton.cancelAllCroutons();

        SignInAccount empty = login("", "pw1");
        // Checked at once with no wait, so this message is expected without any round trip to the
        // server.
        assertTrue(Await.shows(empty, "Vui lòng nhập tài khoản và mật khẩu"));

        // Backing out sets the screen's result; forwarded under 830 it must be ignored and leave
        // results empty.
        wrong.onBackPressed();
        forward(wrong, 830);
        assertTrue(results.isEmpty());
        // The same result under 829 must reach onFailed with code 1 and empty name, token and id.
        forward(wrong, 829);
        assertEquals(List.of("failed 1 "), results);
    }

    @Test
    public void debugPicksTheSandboxAndReleaseTheLiveApi() {
        // initPlugin's false left the live URL; init with true switches the value that the static
        // SDKManager reports to the sandbox string.
        assertEquals(host.getString(R.string.vtc_api_live), SDKManager.getBaseUrl(host));
        Bundle bundle = new Bundle();
        bundle.putSerializable("pdloginpluginconfig", new PDLoginPluginConfig());
        plugin.init(host, true, bundle);
        assertEquals(host.getString(R.string.vtc_api_sandbox), SDKManager.getBaseUrl(host));
    }
}
