/*
 * Takes an account name and password, sends them as JSON to the sign-in endpoint through
 * VtcConnection, and handles the reply in the RequestListener callbacks this activity implements.
 * onClick starts the request, and onPostExecuteSuccess or onPostExecuteError ends it. A readable
 * success reply becomes a UserModel in the shared SDKManager.userModel before the screen closes.
 * Any other outcome keeps the screen open with an alert.
 */
package com.dorbetor.intecom.vtc.login;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.dorbetor.intecom.vtc.common.Common;
import com.dorbetor.intecom.vtc.connection.VtcConnection;
import com.dorbetor.intecom.vtc.enums.TypeActionConnection;
import com.dorbetor.intecom.vtc.interfaces.RequestListener;
import com.dorbetor.intecom.vtc.model.UserModel;
import com.dorbetor.intecom.vtc.tracking.SDKManager;
import com.dorbetor.intecom.vtc.vtclogin.R;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The VTC sign-in screen that SDKManager.SignIn opens. It closes with RESULT_OK once
 * SDKManager.userModel holds the signed-in account; back closes it without.
 */
public class SignInAccount extends AppCompatActivity implements View.OnClickListener, RequestListener {
    private EditText edAccount, edPassword;
    private VtcConnection vtcConnection;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sdk_ui_sign_in);
        edAccount = findViewById(R.id.edAccount);
        edPassword = findViewById(R.id.edPassword);
        findViewById(R.id.btnSignIn).setOnClickListener(this);
        vtcConnection = new VtcConnection(this, this);
    }

    @Override
    public void onClick(View v) {
        // Only the account is trimmed, so " bob " is sent as "bob", while spaces in the password
        // are kept.
        String account = edAccount.getText().toString().trim();
        String password = edPassword.getText().toString();
        // A whitespace-only account is empty after trimming, so it is rejected here and no request
        // is sent.
        if (account.isEmpty() || password.isEmpty()) {
            Crouton.makeText(this, "Vui lòng nhập tài khoản và mật khẩu", Style.ALERT).show();
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("accountName", account);
            jsonObject.put("password", password);
            vtcConnection.onExcuteProcess(TypeActionConnection.TYPE_ACTION_SIGN_IN, jsonObject, "/sdk/user/signin");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPostExecuteSuccess(TypeActionConnection keyType, String response, String reponseFullData) {
        try {
            // The reply must hold accountId, accountName and accessToken. If any is missing,
            // getString throws, userModel is left unchanged and the screen stays open.
            JSONObject data = new JSONObject(response);
            SDKManager.userModel = new UserModel(data.getString("accountId"), data.getString("accountName"),
                    data.getString("accessToken"));
            setResult(RESULT_OK);
            finish();
        } catch (JSONException e) {
            Common.showLog("Sign-in reply unreadable: " + response);
            Crouton.makeText(this, "Đăng nhập thất bại", Style.ALERT).show();
        }
    }

    @Override
    public void onPostExecuteError(TypeActionConnection keyTypeConnection, String errorcode, String msg, String info,
                                   String reponseFullData) {
        // The message is shown as given, and the error code and info are not used.
        Crouton.makeText(this, msg, Style.ALERT).show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling here drops alerts still queued for this activity once it is destroyed.
        Crouton.cancelAllCroutons();
    }
}
