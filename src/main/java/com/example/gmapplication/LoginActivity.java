/*
 * Login screen. The login button checks that the phone and password fields are not empty, then
 * runs GetData with them. When the id handed to the onPostExecute override is non-empty, openCalc
 * stores the credentials and opens CalcWebActivity with that id. The register button opens
 * RegisterActivity. openCalc and showMessage are static so that CheckCodeActivity reuses the same
 * hand-off and the same centred long toast.
 */
package com.example.gmapplication;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;

import com.example.gmapplication.data.model.GetData;

public class LoginActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        final EditText usernameEditText = findViewById(R.id.username);
        final EditText passwordEditText = findViewById(R.id.password);
        final Button loginButton = findViewById(R.id.btn_login);
        final Button registerButton = findViewById(R.id.btn_register);

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String username = usernameEditText.getText().toString();
                String pass = passwordEditText.getText().toString();
                // The username is checked first. When both fields are empty, only the username
                // message shows and focus moves there.
                if(username.isEmpty()){
                    showMessage(LoginActivity.this, getString(R.string.invalid_username));
                    usernameEditText.requestFocus();
                    return;
                }
                if(pass.isEmpty()){
                    showMessage(LoginActivity.this, getString(R.string.invalid_password));
                    passwordEditText.requestFocus();
                    return;
                }
                // The anonymous GetData captures username and pass from this click, so the
                // callback stores what was sent even if the fields change meanwhile.
                new GetData(LoginActivity.this, username, pass){
                    @Override
                    protected void onPostExecute(String id) {
                        // An empty id marks a refused login. The method returns before openCalc,
                        // so nothing is stored and no screen opens.
                        if(id.isEmpty()){
                            showMessage(LoginActivity.this, getString(R.string.login_failed));
                            return;
                        }
                        // Credentials are saved only once the service has returned an id, so a
                        // refused login leaves any earlier stored values as they were.
                        openCalc(LoginActivity.this, id, username, pass);
                    }
                }.execute();
            }
        });

        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(LoginActivity.this, RegisterActivity.class));
            }
        });
    }

    // Stores the credentials under the keys CalcWebActivity reads and opens the web calculator
    static void openCalc(Activity activity, String id, String username, String pass){
        // The application context is used for the default preferences, so the values land where
        // CalcWebActivity and the tests read them, whichever activity calls this.
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext()).edit();
        editor.putString("username", username);
        editor.putString("pass", pass);
        editor.apply();
        // The client id goes as an intent extra, while the username and password go to
        // preferences.
        Intent intent = new Intent(activity, CalcWebActivity.class);
        intent.putExtra("id", id);
        activity.startActivity(intent);
    }

    /**
     * Takes any Context so other activities can show messages the same way.
     */
    static void showMessage(Context context, String message){
        Toast toast = Toast.makeText(context, message, Toast.LENGTH_LONG);
        // Centring puts the message over the form rather than at the screen edge.
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }
}
