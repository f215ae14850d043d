/*
 * Robolectric tests of the login, registration and code-check screens, run against a ServiceServer
 * started before and stopped after each test. The helpers register accounts by calling the
 * server's answer method directly, type into fields, drain the background request queue and then
 * the main looper, and read the next started activity and the stored credentials. Each test clicks
 * buttons and calls finishRequests before it checks anything a request produces. It then asserts
 * on toasts, started intents, preferences and whether the activity is finishing.
 */
package com.example.gmapplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import androidx.preference.PreferenceManager;

import example.ServiceServer;

import java.net.ServerSocket;
import java.util.concurrent.FutureTask;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
    private ServiceServer server;

    @Before
    public void startServer() throws Exception {
        server = ServiceServer.start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Calls answer without going over HTTP and takes result.data.client_id from the returned
     * envelope.
     */
    static String register(ServiceServer server, String phone, String password) throws Exception {
        String answer = server.answer("task=registerBySMS&fio=Ivanov&phone=" + phone + "&password=" + password
                + "&email=ivanov%40mail.ru&city=Moscow&isDealer=1&app=1");
        // For a phone already registered, data holds an error string rather than an object, so
        // getJSONObject throws and the calling test fails.
        return new JSONObject(answer).getJSONObject("result").getJSONObject("data").getString("client_id");
    }

    // Waits for the requests that GetData runs one after another off the main thread, then runs their results
    static void finishRequests() throws Exception {
        // SERIAL_EXECUTOR runs tasks one at a time in order. A no-op queued last completes only
        // after every earlier task, so get() blocks until those finish.
        FutureTask<Object> last = new FutureTask<>(() -> null);
        AsyncTask.SERIAL_EXECUTOR.execute(last);
        last.get();
        // Idling the main looper then runs the callbacks the finished tasks posted, such as
        // onPostExecute.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static Intent started(Activity activity, Class<?> expected) {
        // getNextStartedActivity consumes the intent, so a later call sees the next one started.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /**
     * Reads the same default preferences openCalc writes. Passing null, null asserts that nothing
     * was stored.
     */
    private static void assertStored(Activity activity, String username, String pass) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
        assertEquals(username, preferences.getString("username", null));
        assertEquals(pass, preferences.getString("pass", null));
    }

    @Test
    public void logInOpensTheCalculator() throws Exception {
        // The phone and password typed below must match this account for authorisationApp to
        // return its id.
        String id = register(server, "79001234567", "secret");
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(activity, R.id.username, "79001234567");
        type(activity, R.id.password, "secret");
        activity.findViewById(R.id.btn_login).performClick();
        finishRequests();

        assertEquals(id, started(activity, CalcWebActivity.class).getStringExtra("id"));
        assertStored(activity, "79001234567", "secret");
    }

    @Test
    public void registerButtonOpensRegistration() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        activity.findViewById(R.id.btn_register).performClick();
        started(activity, RegisterActivity.class);
    }

    private static RegisterActivity filledRegistration() throws Exception {
        RegisterActivity activity = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        // Lets the requests RegisterActivity starts on creation, such as the city list, finish
        // before any field is filled.
        finishRequests();
        // The phone is typed without the leading 7, yet the registration test expects 79001234567
        // in the code-check intent.
        type(activity, R.id.username2, "9001234567");
        type(activity, R.id.password2, "secret");
        type(activity, R.id.editTextFio, "Иванов Иван Иванович");
        type(activity, R.id.editTextTextEmailAddress, "ivanov@mail.ru");
        return activity;
    }

    @Test
    public void registrationPicksACityAndAsksForTheCode() throws Exception {
        RegisterActivity activity = filledRegistration();
        // Clicking the search field opens the city dialog. The count of 4 is what the test expects
        // from stubs/cities.json.
        activity.findViewById(R.id.editTextSearch).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView listView = dialog.findViewById(R.id.list_view);
        assertEquals(4, listView.getAdapter().getCount());
        ((EditText) dialog.findViewById(R.id.edit_text)).setText("Каз");
        // Filtering finishes asynchronously. The loop polls up to 500 times at 10 ms, about 5
        // seconds, idling the main looper each time until one city remains.
        for (int i = 0; i < 500 && listView.getAdapter().getCount() != 1; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        shadowOf(listView).performItemClick(0);
        assertEquals("Казань(Республика Татарстан)", ((EditText) activity.findViewById(R.id.editTextSearch)).getText().toString());
        // With the server stopped, the first attempt must fail with a toast. The second attempt,
        // after a fresh start, must succeed, which shows the form still works after a failure.
        server.stop();
        activity.findViewById(R.id.done_register_btn).performClick();
        finishRequests();
        assertEquals("Не удалось зарегистрироваться", ShadowToast.getTextOfLatestToast());
        // A new server starts with no accounts, so registering this phone again is not refused as
        // a duplicate.
        server = ServiceServer.start();
        activity.findViewById(R.id.done_register_btn).performClick();
        finishRequests();

        // The code extra is the six-digit code the server generated, and the id is its incremented
        // client id.
        Intent intent = started(activity, CheckCodeActivity.class);
        assertEquals("79001234567", intent.getStringExtra("username"));
        assertEquals("secret", intent.getStringExtra("password"));
        assertTrue(intent.getStringExtra("code").matches("\\d{6}"));
        assertFalse(intent.getStringExtra("id").isEmpty());
    }

    /**
     * Builds the intent a successful registration would send, with code 123456.
     */
    private static CheckCodeActivity checkCode(String typed) {
        Intent intent = new Intent().putExtra("id", "101").putExtra("code", "123456")
                .putExtra("username", "79001234567").putExtra("password", "secret");
        CheckCodeActivity activity = Robolectric.buildActivity(CheckCodeActivity.class, intent).setup().get();
        int[] digits = {R.id.firstDigit, R.id.secondDigit, R.id.thirdDigit, R.id.fourthDigit, R.id.fifthDigit, R.id.sixthDigit};
        // One character goes into each field for the length of typed, and any later fields stay
        // empty.
        for (int i = 0; i < typed.length(); i++)
            type(activity, digits[i], typed.substring(i, i + 1));
        activity.findViewById(R.id.check_code_btn).performClick();
        return activity;
    }

    @Test
    public void rightCodeOpensTheCalculator() {
        CheckCodeActivity activity = checkCode("123456");
        assertEquals("101", started(activity, CalcWebActivity.class).getStringExtra("id"));
        assertStored(activity, "79001234567", "secret");
        assertTrue(activity.isFinishing());
    }

    @Test
    public void wrongCodeStays() {
        // The sixth field stays empty, so the joined code 12345 differs from 123456.
        CheckCodeActivity activity = checkCode("12345");
        assertEquals("Неверный код", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void loginRefusesEmptyFieldsAndWrongPassword() throws Exception {
        register(server, "79001234567", "secret");
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // With both fields empty, only the username message is expected, because that check comes
        // first.
        activity.findViewById(R.id.btn_login).performClick();
        assertEquals(activity.getString(R.string.invalid_username), ShadowToast.getTextOfLatestToast());
        type(activity, R.id.username, "79001234567");
        activity.findViewById(R.id.btn_login).performClick();
        assertEquals(activity.getString(R.string.invalid_password), ShadowToast.getTextOfLatestToast());

        type(activity, R.id.password, "wrong");
        activity.findViewById(R.id.btn_login).performClick();
        finishRequests();
        // showedToast searches every toast shown, so this asserts that both the app's login_failed
        // text and the server's message appeared.
        assertTrue(ShadowToast.showedToast(activity.getString(R.string.login_failed)));
        assertTrue(ShadowToast.showedToast("Неверный номер телефона или пароль"));
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertStored(activity, null, null);
    }

    @Test
    public void registrationWithoutCityShowsAMessage() throws Exception {
        RegisterActivity activity = filledRegistration();
        // No request is awaited here: the missing-city message must appear at once on click.
        activity.findViewById(R.id.done_register_btn).performClick();
        assertEquals("Выберите город", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test(timeout = 60000)
    public void registrationOpensOnASilentNetworkAndTellsThatCitiesFailed() throws Exception {
        server.stop();
        // With the server stopped, this socket binds the proxy port but never reads or replies, so
        // a connection can be opened and gets no answer. setup must return while the socket is
        // still open.
        try (ServerSocket silent = new ServerSocket(Integer.getInteger("http.proxyPort"))) {
            Robolectric.buildActivity(RegisterActivity.class).setup();
        }
        // Waits until the cities request fails once the socket is closed, then expects the failure
        // toast.
        finishRequests();
        assertEquals("Не удалось загрузить список городов", ShadowToast.getTextOfLatestToast());
    }
}
