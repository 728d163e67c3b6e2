/*
 * Drives the UpdateAccount screen under Robolectric against a local VtcApiServer that is started
 * before each test and stopped after it. Assertions check what the server stored in gamerInfo,
 * keyed by the hash-account extra. Helpers open the screen with or without that extra, set dates
 * through the real date picker dialog and fill every field. The tests cover a full valid submit,
 * validation messages for bad input, the gender code, RESULT_OK even when the update fails, and
 * the phone and email rules.
 */
package com.dorbetor.intecom.vtc.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Spinner;

import com.dorbetor.intecom.vtc.Await;
import com.dorbetor.intecom.vtc.util.PhoneUtil;
import com.dorbetor.intecom.vtc.util.Util;
import com.dorbetor.intecom.vtc.vtclogin.R;

import de.keyboardsurfer.android.widget.crouton.Crouton;

import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDatePickerDialog;

import vtcapi.VtcApiServer;

@RunWith(RobolectricTestRunner.class)
public class UpdateAccountTest {
    /**
     * The please-fill-everything message, expected both for a blank name and for an unchosen issue
     * place.
     */
    private static final String ALL_FIELDS = "Vui lòng cập nhật đầy đủ thông tin";
    private VtcApiServer server;

    @Before
    public void startServer() throws Exception {
        // A new server for each test, so gamerInfo starts empty in every test.
        server = new VtcApiServer(VtcApiServer.DEFAULT_PORT);
        server.start();
    }

    @After
    public void stopServer() {
        server.stop();
        Crouton.cancelAllCroutons();
    }

    private static UpdateAccount open(String hashAccount) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UpdateAccount.class);
        // A null hash leaves the extra out entirely, which the noHash case relies on.
        if (hashAccount != null) {
            intent.putExtra("KEY_HASH_ACCOUNT", hashAccount);
        }
        return Robolectric.buildActivity(UpdateAccount.class, intent).setup().get();
    }

    private static void pick(UpdateAccount screen, int field, int year, int month, int day) {
        screen.findViewById(field).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDatePickerDialog.getLatestDialog();
        // The month is zero-based, as DatePickerDialog uses it, so pick(…, 1990, 2, 5) shows up as
        // "1990-3-5".
        picker.updateDate(year, month, day);
        // Pressing the positive button delivers the chosen date to the screen's date-set listener.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private static void fill(UpdateAccount screen, String name, String email, String phone, int gender, int place) {
        ((EditText) screen.findViewById(R.id.edHoten)).setText(name);
        ((EditText) screen.findViewById(R.id.edEmail)).setText(email);
        ((EditText) screen.findViewById(R.id.edSodienthoai)).setText(phone);
        ((EditText) screen.findViewById(R.id.edCMT)).setText("012345678");
        pick(screen, R.id.edNgaySinh, 1990, 2, 5);
        pick(screen, R.id.edNgaycap, 2015, 6, 20);
        ((Spinner) screen.findViewById(R.id.spGender)).setSelection(gender);
        ((Spinner) screen.findViewById(R.id.spNoicap)).setSelection(place);
        // Runs pending main-thread work so the spinner selections take effect before a submit.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void validAccountInfoIsSentAndTheScreenClosesWithOk() throws Exception {
        UpdateAccount screen = open("h-100");
        // Gender 1 is "Nam" and place 24 is "Hà Nội" in Util's lists, which is why "M" and "Hà
        // Nội" are expected.
        fill(screen, "Nguyen Van A", "a@example.com", "0912345678", 1, 24);
        assertEquals("1990-3-5", ((EditText) screen.findViewById(R.id.edNgaySinh)).getText().toString());

        screen.findViewById(R.id.btnUpdateAccount).performClick();
        // The request runs on a background thread, so the test polls until the screen finishes.
        Await.until(screen::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        Map<String, String> sent = server.gamerInfo.get("h-100");
        assertEquals("Nguyen Van A", sent.get("fullName"));
        assertEquals("1990-3-5", sent.get("birthDate"));
        // Month 6 passed to pick becomes 7 here, by the same zero-based shift.
        assertEquals("2015-7-20", sent.get("issueDate"));
        assertEquals("a@example.com", sent.get("email"));
        assertEquals("0912345678", sent.get("phone"));
        assertEquals("012345678", sent.get("idCard"));
        assertEquals("Hà Nội", sent.get("issuePlace"));
        assertEquals("M", sent.get("gender"));
    }

    @Test
    public void invalidInputShowsTheFirstFailedCheckAndSendsNothing() {
        // Each row is name, email, phone and the expected message. The second row has both a bad
        // email and a bad phone and expects the phone message, so the phone is checked before the
        // email.
        String[][] cases = {
                {"   ", "a@example.com", "0912345678", ALL_FIELDS},
                {"Nguyen Van A", "a@", "12ab", "Vui lòng nhập đúng số điện thoại"},
                {"Nguyen Van A", "a@", "0912345678", "Vui lòng nhập đúng email"},
        };
        for (String[] input : cases) {
            // A new screen for each row; gender 2 and place 1 are valid choices, so only the row's
            // fields can fail.
            UpdateAccount screen = open("h-100");
            fill(screen, input[0], input[1], input[2], 2, 1);
            screen.findViewById(R.id.btnUpdateAccount).performClick();
            assertTrue(input[3], Await.shows(screen, input[3]));
            assertFalse(screen.isFinishing());
            Crouton.cancelAllCroutons();
        }
        // Place 0 is the prompt, which counts as a missing field.
        UpdateAccount noPlace = open("h-100");
        fill(noPlace, "Nguyen Van A", "a@example.com", "0912345678", 2, 0);
        noPlace.findViewById(R.id.btnUpdateAccount).performClick();
        assertTrue(Await.shows(noPlace, ALL_FIELDS));
        // None of the four submissions reached the server.
        assertTrue(server.gamerInfo.isEmpty());
    }

    @Test
    public void femaleSendsFAndErrorsStillCloseWithOk() throws Exception {
        UpdateAccount screen = open("h-200");
        // +84 followed by a 3 is a valid mobile number under PhoneUtil's pattern.
        fill(screen, "Tran Thi B", "b@example.com", "+84387654321", 2, 1);
        screen.findViewById(R.id.btnUpdateAccount).performClick();
        Await.until(screen::isFinishing);
        assertEquals("F", server.gamerInfo.get("h-200").get("gender"));

        // Without the hash account the screen still closes with RESULT_OK, but nothing new is
        // stored, as the size check shows.
        UpdateAccount noHash = open(null);
        fill(noHash, "Tran Thi B", "b@example.com", "0387654321", 2, 1);
        noHash.findViewById(R.id.btnUpdateAccount).performClick();
        Await.until(noHash::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(noHash).getResultCode());
        assertEquals(1, server.gamerInfo.size());

        // With the server stopped the request fails, yet the screen still closes with RESULT_OK.
        server.stop();
        UpdateAccount offline = open("h-300");
        fill(offline, "Tran Thi B", "b@example.com", "0387654321", 2, 1);
        offline.findViewById(R.id.btnUpdateAccount).performClick();
        Await.until(offline::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(offline).getResultCode());
        assertNull(server.gamerInfo.get("h-300"));

        // Back also finishes the screen with RESULT_OK.
        UpdateAccount back = open("h-400");
        back.onBackPressed();
        assertTrue(back.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(back).getResultCode());
    }

    @Test
    public void phoneAndEmailRules() {
        assertTrue(PhoneUtil.isValidPhoneNumber("0912345678"));
        // 84 without the plus is accepted, because the plus sign in the pattern is optional.
        assertTrue(PhoneUtil.isValidPhoneNumber("84912345678"));
        assertFalse(PhoneUtil.isValidPhoneNumber("12ab"));
        // Rejected because the digit after the leading 0 is 2, not 3, 5, 7, 8 or 9.
        assertFalse(PhoneUtil.isValidPhoneNumber("0212345678"));
        // One digit short: the pattern needs exactly eight digits after that one.
        assertFalse(PhoneUtil.isValidPhoneNumber("091234567"));
        assertTrue(Util.isValidEmail("a@example.com"));
        assertFalse(Util.isValidEmail("a@"));
        assertFalse(Util.isValidEmail("a example.com"));
    }
}
