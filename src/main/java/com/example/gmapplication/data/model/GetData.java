/*
 * Sends one POST request to a URL fixed at construction, reads the whole response as UTF-8 text,
 * parses it as JSON and returns the "data" string of its "result" object when "type" is "success".
 * When "type" is "error", it shows that data as a centered long toast on the UI thread and removes
 * the stored "username" and "pass" preferences. The constructors differ only in how the URL is
 * set: passed in directly, or built from registration or login fields with each value URL-encoded.
 * Any exception is logged, and the method returns whatever resultData holds at that point.
 */
package com.example.gmapplication.data.model;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import androidx.preference.PreferenceManager;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class GetData extends AsyncTask<String, String, String> {
    /**
     * Stays empty unless a success response sets it, so callers get "" on errors, unknown types
     * and failures.
     */
    protected String resultData = "";
    protected String email;
    protected String password;
    protected String login;
    protected String city;
    protected int isDealer;
    protected Activity activity;
    protected String url;

    /**
     * Kept as a field so the finally block can disconnect whichever connection was opened.
     */
    HttpURLConnection conn;

    public GetData(Activity activity, String url){
        this.activity = activity;
        this.url = url;
    }

    public GetData(Activity activity,String fio, String login, String password, String email, String city, int isDealer) {
        this.activity = activity;
        this.login = login;
        this.password = password;
        this.email = email;
        this.city = city;
        this.isDealer = isDealer;
        // isDealer is an int, so it is appended without encoding; for example, 1 yields
        // "&isDealer=1".
        this.url = "http://api.example/index.php?task=registerBySMS&fio=" + encode(fio) + "&phone=" + encode(login) + "&password=" + encode(password) + "&email=" + encode(email) + "&city=" + encode(city) + "&isDealer=" + isDealer + "&app=1";
    }

    public GetData(Activity parent, String login, String password) {
        this.login = login;
        this.password = password;
        this.activity = parent;
        this.url = "http://api.example/index.php?task=authorisationApp&phone=" + encode(login) + "&password=" + encode(password);
    }

    // Encodes a query parameter value; null stays null and is concatenated as "null".
    private static String encode(String value) {
        if (value == null) {
            return null;
        }
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is a charset every Java platform must support, so this branch falls back to
            // the raw value only in theory.
            return value;
        }
    }

    @Override
    protected String doInBackground(String... args) {
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setDoInput(true);

            conn.connect();

            final JSONObject result;

            //Get Response
            final Reader in = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
            StringBuilder sb = new StringBuilder();
            // Reads one char at a time until read returns -1 at end of stream.
            for (int c; (c = in.read()) >= 0; )
                sb.append((char) c);
            String response = sb.toString();
            Log.i("1111response", response);
            JSONObject jObj = new JSONObject(response);

            result = jObj.getJSONObject("result");
            if (result.getString("type").equals("success"))
                resultData = result.getString("data");

            if (result.getString("type").equals("error")) {
                // doInBackground runs on a worker thread, so the toast is posted to the UI thread.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast toast = null;
                        try {
                            // result is declared final so the anonymous Runnable can capture it.
                            toast = Toast.makeText(activity.getApplicationContext(), result.getString("data"), Toast.LENGTH_LONG);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });

                SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext());
                SharedPreferences.Editor editor = sharedPreferences.edit();

                editor.remove("username");
                editor.remove("pass");
                // commit writes synchronously, which blocks only this worker thread.
                editor.commit();
            }
        } catch (Exception e) {
            // Network, parsing and missing-key errors all end here; resultData keeps any value
            // already set.
            Log.i("1111", e.toString());

        } finally {
            if (conn != null) {
                conn.disconnect();
            }

        }
        return resultData;
    }
    @Override
    protected void onPostExecute(String result) {

    }
}
