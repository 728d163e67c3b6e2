/*
 * Collects a user's profile details (full name, birth date, email, phone, ID card number, issue
 * date, issue place and gender), checks them and sends them as one JSON object through
 * VtcConnection to "/sdk/user/updategamerinfo". onCreate creates the connection with this activity
 * as both context and RequestListener, then wires the views, the two spinners and the two date
 * pickers. Spinner choices and picked dates are held in fields that updateAccount reads when the
 * button is pressed, together with the hash account taken from the launching Intent. Whatever the
 * server answers, success or error, the activity sets RESULT_OK and finishes, and the back button
 * does the same.
 */
package com.dorbetor.intecom.vtc.login;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;

import com.dorbetor.intecom.vtc.common.Common;
import com.dorbetor.intecom.vtc.connection.VtcConnection;
import com.dorbetor.intecom.vtc.enums.TypeActionConnection;
import com.dorbetor.intecom.vtc.interfaces.RequestListener;
import com.dorbetor.intecom.vtc.util.PhoneUtil;
import com.dorbetor.intecom.vtc.util.Util;
import com.dorbetor.intecom.vtc.vtclogin.R;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The View.OnClickListener side serves only btnUpdateAccount, which initView registers. The
 * RequestListener side lets VtcConnection report the server reply back to this screen.
 */
public class UpdateAccount extends AppCompatActivity implements View.OnClickListener, RequestListener {
    private final static String TAG = UpdateAccount.class.getSimpleName();
    private EditText edHoten, edNgaySinh, edEmail, edSodienthoai, edCMT, edNgaycap;
    private DatePickerDialog pickerNgaycap, pickerNgaysinh;
    /**
     * Month values are zero-based, as Calendar and DatePicker use them. initView seeds all six
     * fields with today, and later picks overwrite them.
     */
    private int daySinh, monthSinh, yearSinh, dayCap, monthCap, yearCap;
    private Spinner spNoicap, spGender;
    private Button btnUpdateAccount;
    /**
     * An empty string means no real spinner choice has been made yet, and validateInfo rejects an
     * empty value.
     */
    private String noicap = "";
    private String gioitinh = "";
    private String hashAccount = "";
    private Context context;
    private VtcConnection vtcConnection;
    private ProgressDialog progress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        vtcConnection = new VtcConnection(this, this);
        context = this;
        // initController calls initView first because it calls setContentView and finds edNgaySinh
        // and edNgaycap. The calendar setup methods dereference those fields, so they would fail
        // if they ran earlier.
        initController();
    }

    private void initController() {
        initView();
        initSpinnerNoicap();
        initSpinnerGender();
        initCaledarNgaysinh();
        initCaledarNgaycap();
    }

    private void initCaledarNgaysinh() {
        edNgaySinh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new dialog is built on each tap and opens on the last chosen date, or on today
                // before any choice.
                pickerNgaysinh = new DatePickerDialog(UpdateAccount.this, DatePickerDialog.THEME_HOLO_LIGHT,
                        new DatePickerDialog.OnDateSetListener() {

                            @Override
                            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                                  int dayOfMonth) {
                                daySinh = dayOfMonth;
                                monthSinh = monthOfYear;
                                yearSinh = year;
                                // The text has no zero padding. For example, picking 5 March 1990
                                // gives monthOfYear 2 and the text "1990-3-5", and this exact
                                // string is sent as birthDate.
                                edNgaySinh.setText(year + "-" + (monthOfYear + 1) + "-" + dayOfMonth);
                            }
                        }, yearSinh, monthSinh, daySinh);
                // Capping the picker at the current time stops a future date from being chosen.
                pickerNgaysinh.getDatePicker().setMaxDate(new Date().getTime());
                pickerNgaysinh.setTitle("Chọn ngày sinh");
                pickerNgaysinh.show();
            }
        });
    }

    private void initCaledarNgaycap() {
        edNgaycap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("TAG", "Onclick: " + v.getId());
                pickerNgaycap = new DatePickerDialog(UpdateAccount.this, DatePickerDialog.THEME_HOLO_LIGHT,
                        new DatePickerDialog.OnDateSetListener() {

                            @Override
                            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                                  int dayOfMonth) {
                                dayCap = dayOfMonth;
                                monthCap = monthOfYear;
                                yearCap = year;
                                // The same unpadded year-month-day format is sent as issueDate.
                                edNgaycap.setText(year + "-" + (monthOfYear + 1) + "-" + dayOfMonth);
                            }
                        }, yearCap, monthCap, dayCap);
                // The issue date is also capped at today.
                pickerNgaycap.getDatePicker().setMaxDate(new Date().getTime());
                pickerNgaycap.setTitle("Chọn ngày cấp");
                pickerNgaycap.show();
            }
        });
    }


    private void initView() {
        setContentView(R.layout.sdk_ui_update_account);
        edHoten = findViewById(R.id.edHoten);
        edNgaySinh = findViewById(R.id.edNgaySinh);
        edEmail = findViewById(R.id.edEmail);
        edSodienthoai = findViewById(R.id.edSodienthoai);
        edCMT = findViewById(R.id.edCMT);
        edNgaycap = findViewById(R.id.edNgaycap);
        spGender = findViewById(R.id.spGender);
        spNoicap = findViewById(R.id.spNoicap);
        btnUpdateAccount = findViewById(R.id.btnUpdateAccount);
        btnUpdateAccount.setOnClickListener(this);
        // An input type of 0 turns off typing, so the date fields change only through the pickers.
        edNgaySinh.setInputType(0);
        edNgaycap.setInputType(0);
        final Calendar c = Calendar.getInstance();
        daySinh = c.get(Calendar.DAY_OF_MONTH);
        monthSinh = c.get(Calendar.MONTH);
        yearSinh = c.get(Calendar.YEAR);
        dayCap = c.get(Calendar.DAY_OF_MONTH);
        monthCap = c.get(Calendar.MONTH);
        yearCap = c.get(Calendar.YEAR);

        Intent intent = getIntent();
        // This is null if the launching Intent carries no such extra.
        hashAccount = intent.getStringExtra("KEY_HASH_ACCOUNT");
    }

    @Override
    public void onClick(View v) {
        // Only the update button is registered with this listener, so any click here starts a
        // submit.
        updateAccount();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    protected Context getContext() {
        return context;
    }

    private void updateAccount() {

        String hoten = edHoten.getText().toString().trim();
        String ngaysinh = edNgaySinh.getText().toString().trim();
        String email = edEmail.getText().toString().trim();
        String sodienthoai = edSodienthoai.getText().toString().trim();
        String cmt = edCMT.getText().toString().trim();
        String ngaycap = edNgaycap.getText().toString().trim();
        // noicap and gioitinh come from the spinner listeners rather than from text fields. They
        // stay empty until a non-placeholder item is selected.
        if (validateInfo(hoten, ngaysinh, email, sodienthoai, cmt,
                noicap, ngaycap, gioitinh)) {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("fullName", hoten);
                jsonObject.put("birthDate", ngaysinh);
                jsonObject.put("email", email);
                jsonObject.put("phone", sodienthoai);
                jsonObject.put("idCard", cmt);
                jsonObject.put("issueDate", ngaycap);
                jsonObject.put("issuePlace", noicap);
                jsonObject.put("hashAccount", hashAccount);
                jsonObject.put("gender", gioitinh);
                Common.showLog("Update:" + jsonObject.toString());

                // The call hands the request to VtcConnection. The outcome arrives later through
                // onPostExecuteSuccess or onPostExecuteError, and both finish this activity.
                vtcConnection.onExcuteProcess(TypeActionConnection.TYPE_ACTION_UPDATE_ACCOUNT, jsonObject, "/sdk/user/updategamerinfo");

            } catch (JSONException e) {
                // If building the JSON fails, only a stack trace is printed and the user sees no
                // message.
                e.printStackTrace();
            }
        }

    }

    private boolean validateInfo(String hoten, String ngaysinh, String email, String sodienthoai, String cmt,
                                 String noicap, String ngaycap, String nam) {

        // All eight values must be non-empty; here the parameter nam carries the gender code. Any
        // empty value shows the "fill in all information" alert and returns false.
        if (!hoten.isEmpty() && !ngaysinh.isEmpty() && !email.isEmpty() && !sodienthoai.isEmpty() && !cmt.isEmpty()
                && !noicap.isEmpty() && !ngaycap.isEmpty() && !nam.isEmpty()) {

            // The phone is checked before the email, so only the first failing check shows its
            // alert. The method returns true only when both checks pass.
            if (!PhoneUtil.isValidPhoneNumber(sodienthoai)) {
                Crouton.makeText(this, "Vui lòng nhập đúng số điện thoại", Style.ALERT).show();
            } else if (!Util.isValidEmail(email)) {
                Crouton.makeText(this, "Vui lòng nhập đúng email", Style.ALERT).show();
            } else {
                return true;
            }

        } else {
            Crouton.makeText(this, "Vui lòng cập nhật đầy đủ thông tin", Style.ALERT).show();
        }
        return false;
    }


    @Override
    public void onPostExecuteError(TypeActionConnection keyTypeConnection, String errorcode, String msg, String info, String reponseFullData) {
        Common.showLog("ErrorCode-----" + errorcode);
        Common.showLog("Msg-----" + msg);
        Common.showLog("Info-----" + info);
        // An error also returns RESULT_OK, so the caller cannot tell failure from success by the
        // result code alone.
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onPostExecuteSuccess(TypeActionConnection keyType, String response, String reponseFullData) {
        Common.showLog("response-----" + response);
        setResult(RESULT_OK);
        finish();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes any Crouton alerts still queued so that they do not show after the activity is
        // gone.
        Crouton.cancelAllCroutons();
    }

    private void initSpinnerNoicap() {
        // This looks up the same view that initView already assigned, so the result is identical.
        spNoicap = findViewById(R.id.spNoicap);
        final List<String> noicapList = Util.noiCapList();
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.sdk_spiner_item, noicapList);
        adapter.setDropDownViewResource(R.layout.sdk_spiner_dropdown);
        spNoicap.setAdapter(adapter);
        spNoicap.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                // Position 0 is treated as a placeholder and mapped to empty, which makes
                // validation fail. Any other position sends that item's text as issuePlace.
                if (position == 0) {
                    noicap = "";
                } else {
                    noicap = noicapList.get(position);
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

    }

    private void initSpinnerGender() {
        spGender = findViewById(R.id.spGender);
        final List<String> namList =Util.gioitinhList();
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.sdk_spiner_item, namList);
        adapter.setDropDownViewResource(R.layout.sdk_spiner_dropdown);
        spGender.setAdapter(adapter);
        spGender.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                // Position 0 means nothing is selected. Position 1 maps to "M" and any higher
                // position maps to "F", so the server receives a code rather than the displayed
                // label.
                if (position == 0) {
                    gioitinh = "";
                } else {
                    if (position==1){
                        gioitinh="M";
                    }else {
                        gioitinh="F";
                    }
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

    }

    @Override
    public void onBackPressed() {
        // The result must be set before the activity finishes, or it is not delivered
        setResult(RESULT_OK);
        super.onBackPressed();
        finish();
    }
}
