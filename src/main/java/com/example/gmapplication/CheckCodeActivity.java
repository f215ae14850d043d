/*
 * Second step of sign-up. The six digit fields are joined in order and compared with the "code"
 * extra of the launching intent. A match passes the intent's id, username and password to
 * LoginActivity.openCalc and closes this screen; any other input shows a toast and the screen
 * stays.
 */
package com.example.gmapplication;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

public class CheckCodeActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_code);

        final EditText[] digitEditTexts = {findViewById(R.id.firstDigit), findViewById(R.id.secondDigit),
                findViewById(R.id.thirdDigit), findViewById(R.id.fourthDigit),
                findViewById(R.id.fifthDigit), findViewById(R.id.sixthDigit)};
        final Button checkCodeButton = findViewById(R.id.check_code_btn);

        checkCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                StringBuilder code = new StringBuilder();
                // Empty fields add nothing to the string. Typing only 1, 2, 3, 4, 5 gives "12345",
                // which does not equal "123456".
                for (EditText digitEditText : digitEditTexts)
                    code.append(digitEditText.getText().toString());
                Intent intent = getIntent();
                // equals returns false when the extra is null, so a missing code extra counts as a
                // wrong code.
                if(!code.toString().equals(intent.getStringExtra("code"))){
                    LoginActivity.showMessage(CheckCodeActivity.this, "Неверный код");
                    return;
                }
                // The account data comes from the intent that started this screen, not from the
                // fields, so the sender must put all three extras.
                LoginActivity.openCalc(CheckCodeActivity.this, intent.getStringExtra("id"),
                        intent.getStringExtra("username"), intent.getStringExtra("password"));
                // finish drops this screen from the back stack, so Back from the calculator does
                // not return to code entry.
                finish();
            }
        });
    }
}
