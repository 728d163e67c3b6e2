/*
 * Plays one session through both plug-ins and the log manager in a single Robolectric test and
 * prints each step to standard output. GameActivity owns the plug-ins and the dialog and passes
 * every activity result to the login plug-in's onFragmentResult. LoginDialog starts the login when
 * it starts, and on success it sets the log manager's account and reports a login to analytics.
 * run initializes analytics and then login, shows the dialog to open the sign-in screen, fills it
 * in and delivers its result. It then plays the game's moments, opens the update-account screen,
 * waits for the game-info upload to be logged and signs out.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import com.dorbetor.intecom.vtc.Await;
import com.dorbetor.intecom.vtc.login.SignInAccount;
import com.dorbetor.intecom.vtc.login.UpdateAccount;
import com.dorbetor.intecom.vtc.tracking.SDKManager;
import com.dorbetor.intecom.vtc.vtclogin.R;
import com.obvanix.sdk.channel.platform.bean.ChannelGameInfo;
import com.obvanix.sdk.channel.platform.bean.GoodsItem;
import com.obvanix.sdk.channel.platform.core.PlatformConfig;
import com.obvanix.sdk.mbi.manager.MBILogManager;
import com.obvanix.sdk.plugin.vtc.Impl.LoginAccessImpl;
import com.obvanix.sdk.third.plugin.ThirdPluginImpl.appsflyer;
import com.obvanix.utils.ThirdLoginCallback;
import com.obvanix.utils.config.PDLoginPluginConfig;
import com.obvanix.utils.config.PDPayUserInfo;
import com.obvanix.utils.config.PDThirdUserInfo;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

/**
 * The example: a game that does the platform's part (makes the plug-ins, hands them the config, the
 * login dialog and a callback, forwards the activity result) and the game's moments, under
 * Robolectric against the VTC API stand-in. The README's start command runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleHost {
    /**
     * The plug-ins are fields here so that the dialog can reach them through requireActivity().
     */
    public static class GameActivity extends AppCompatActivity {
        final LoginAccessImpl login = new LoginAccessImpl();
        final appsflyer analytics = new appsflyer();
        final LoginDialog loginDialog = new LoginDialog();

        @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            // Every result is handed over whatever its request code, so the plug-in has to pick
            // out its own.
            login.onFragmentResult(loginDialog, requestCode, resultCode, data);
        }
    }

    /** The platform's login dialog: it hands the login to the plug-in. */
    public static class LoginDialog extends DialogFragment implements ThirdLoginCallback {
        @Override
        public void onStart() {
            // The login starts each time the dialog starts, so a dialog that is started again
            // begins another sign-in.
            super.onStart();
            ((GameActivity) requireActivity()).login.doLogin(this, new Bundle(), this);
        }

        @Override
        public void onSuccess(int code, PDThirdUserInfo info) {
            System.out.println("Signed in: " + info.getOpenName() + " id " + info.getOpenId() + " token " + info.getToken());
            // Later records, such as the recharge log's account field, carry this name.
            MBILogManager.setAccount(info.getOpenName());
            ((GameActivity) requireActivity()).analytics.onCallAnysis(1, null);
        }

        @Override
        public void onFailed(int code, PDThirdUserInfo info) {
            System.out.println("Sign-in failed: " + code);
        }
    }

    @Test
    public void run() throws Exception {
        // Logcat output, including the analytics events and the "VtcSDK" lines awaited below, goes
        // to standard output.
        ShadowLog.stream = System.out;
        GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
        // Analytics is set up before login, so a successful sign-in can report to it.
        game.analytics.init(game, new PlatformConfig(Map.of("pd_appslfyer_key", "example-key", "af_currency", "VND",
                "af_eventpoint", "{\"event\":{\"e_shop\":\"AF_SHOP\"},\"level\":\"5,10\",\"remain\":\"1,7\",\"online\":\"1,3\"}")));
        Bundle bundle = new Bundle();
        bundle.putSerializable("pdloginpluginconfig", new PDLoginPluginConfig());
        // true selects the sandbox base URL.
        game.login.init(game, true, bundle);

        // showNow runs onStart at once, so the sign-in intent has already been recorded when it is
        // read next.
        game.loginDialog.showNow(game.getSupportFragmentManager(), "login");
        ShadowActivity.IntentForResult signIn = shadowOf(game).getNextStartedActivityForResult();
        System.out.println("Sign-in screen opened: " + signIn.intent.getComponent().getClassName());

        // The player signs in.
        SignInAccount screen = Robolectric.buildActivity(SignInAccount.class, signIn.intent).setup().get();
        ((EditText) screen.findViewById(R.id.edAccount)).setText("player1");
        ((EditText) screen.findViewById(R.id.edPassword)).setText("pw1");
        screen.findViewById(R.id.btnSignIn).performClick();
        Await.until(screen::isFinishing);
        // receiveResult reaches GameActivity.onActivityResult, which passes the result to the
        // plug-in and so on to LoginDialog.onSuccess.
        shadowOf(game).receiveResult(signIn.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());

        // The game's moments.
        game.analytics.gameStarted(game, new ChannelGameInfo());
        game.login.uploadUserInfo(new PDPayUserInfo("s1", "r9"));
        // Not waited on; only the recharge write below is awaited.
        MBILogManager.printLoginButLog(game);
        game.analytics.onPrintAdGameEvent(game, "e_shop", "");
        MBILogManager.printGameEventLog(game, "e_shop", "opened shop");
        game.analytics.doSetExtData(game, "{\"RoleLevel\":\"10\"}", "RoleLevelUp");
        // Only this write is awaited, so the file dump at the end relies on the earlier writes
        // having finished by then.
        MBILogManager.printRechargeButLog(game).get();
        game.analytics.pay(game, "order-1", new GoodsItem(12.5));
        game.analytics.onCallAnysis(0, new GoodsItem(12.5));

        // The update screen gets the signed-in account id under "KEY_HASH_ACCOUNT".
        Intent update = new Intent(game, UpdateAccount.class).putExtra("KEY_HASH_ACCOUNT", SDKManager.userModel.getAccountId());
        Robolectric.buildActivity(UpdateAccount.class, update).setup();
        System.out.println("Update-account screen opened for " + update.getStringExtra("KEY_HASH_ACCOUNT"));

        // Waits for the upload's log line before logging out, so the upload runs while the account
        // is still signed in.
        Await.until(() -> ShadowLog.getLogsForTag("VtcSDK").stream().anyMatch(log -> log.msg.startsWith("TYPE_ACTION_UPDATE_GAME_INFO")));
        game.login.doLogout(game);
        // Prints true when logout has cleared the account name.
        System.out.println("Signed out: " + (SDKManager.userModel.getAccountName() == null));
        for (String log : new String[]{"loginbut.log", "gameevent.log", "rechargebut.log"}) {
            System.out.println(log + ": " + Files.readAllLines(new File(game.getFilesDir(), log).toPath()));
        }
    }
}
