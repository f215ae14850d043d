/*
 * Collects the details for a new dealer account and submits them. On creation it starts a GetData
 * request for the city list and parses the JSON array into City items in cityList. The city field
 * opens a searchable dialog over that list, and picking an item stores the plain city name in
 * selectedCity. The send button checks phone, password, full name, email and city in that order
 * and stops at the first empty one. It then sends the values through GetData with a dealer flag of
 * 1. A reply with client_id and code opens CheckCodeActivity with those values and the
 * credentials, and this screen closes.
 */
package com.example.gmapplication;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.example.gmapplication.data.model.City;
import com.example.gmapplication.data.model.GetData;
import com.hbb20.CountryCodePicker;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends AppCompatActivity {

    /**
     * Filled when the city reply arrives; each dialog builds its adapter over this same list, so a
     * dialog opened before then shows whatever entries have been added so far.
     */
    private List<City> cityList = new ArrayList<>();
    /**
     * The plain city name without the region, sent as the city; it stays null until a pick, which
     * the send check rejects.
     */
    private String selectedCity;
    Dialog dialog;
    CountryCodePicker ccp;

    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        GetData getCities = new GetData(this, "http://service.example/index.php?option=com_gm_ceiling&task=city.getCities"){
            @Override
            protected void onPostExecute(String cityListString) {
                try {
                    Log.d("1111", cityListString);
                    // Each entry needs id, name and region_name, and its label is built as name
                    // followed by the region in brackets, e.g. name "A" and region "B" give
                    // "A(B)". A missing key or a reply that is not an array throws JSONException,
                    // but entries added before the failure stay in the list.
                    JSONArray cities = new JSONArray(cityListString);
                    for (int i = 0; i < cities.length(); i++) {
                        cityList.add(new City(cities.getJSONObject(i).getInt("id"), cities.getJSONObject(i).getString("name") +
                                "(" + cities.getJSONObject(i).getString("region_name") + ")",
                                cities.getJSONObject(i).getString("name")));
                    }
                } catch (JSONException e) {
                    Log.i("ERROR",e.toString());
                    showMessage("Не удалось загрузить список городов");
                }
            }
        };
        getCities.execute();

        final EditText cityFilterEditText = findViewById(R.id.editTextSearch);
        final EditText emailEditText = findViewById(R.id.editTextTextEmailAddress);
        final EditText fioEditText = findViewById(R.id.editTextFio);
        final Button sendRegisterButton = findViewById(R.id.done_register_btn);
        final EditText usernameEditText = findViewById(R.id.username2);
        final EditText passwordEditText = findViewById(R.id.password2);
        ccp = findViewById(R.id.ccp);
        // Links the phone field to the country picker, so getFullNumber later combines the
        // selected country code with the typed number.
        ccp.registerCarrierNumberEditText(usernameEditText);

        // Searchable city picker dialog
        cityFilterEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A new dialog is built on every click, sized to the screen: on a 1080×2400
                // display it becomes 972×1680 pixels.
                dialog = new Dialog(RegisterActivity.this);
                dialog.setContentView(R.layout.dialog_searchable_spinner);

                DisplayMetrics displayMetrics = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                int height = displayMetrics.heightPixels;
                int width = displayMetrics.widthPixels;

                WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
                layoutParams.copyFrom(dialog.getWindow().getAttributes());
                layoutParams.width = (int)(0.9*width);
                layoutParams.height = (int)(0.7*height);
                dialog.getWindow().setAttributes(layoutParams);

                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                dialog.show();
                EditText editText = dialog.findViewById(R.id.edit_text);
                ListView listView = dialog.findViewById(R.id.list_view);
                // The adapter shows and filters cities by their toString text, so typed text is
                // matched against the label that includes the region.
                ArrayAdapter<City> adapter = new ArrayAdapter<City>(RegisterActivity.this,
                        android.R.layout.simple_list_item_1, cityList);
                listView.setAdapter(adapter);

                editText.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        // The filter runs again on each change to the search text.
                        adapter.getFilter().filter(s);
                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                    }
                });
                // The earlier choice is set after the watcher is attached, so opening the dialog
                // again filters the list to that city straight away.
                if(selectedCity != null && !selectedCity.isEmpty())
                    editText.setText(selectedCity);

                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                        // Items are read from the adapter, not from cityList, because the position
                        // refers to the filtered list and cityList indexes would point at the
                        // wrong city.
                        selectedCity = adapter.getItem(position).getCityName();
                        cityFilterEditText.setText(adapter.getItem(position).toString());
                        dialog.dismiss();
                    }
                });

            }
        });


        View.OnClickListener sendClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This is the country code plus number from the picker, while the empty check
                // below looks at the raw text in the field.
                String username = ccp.getFullNumber();
                String pass = passwordEditText.getText().toString();
                String email = emailEditText.getText().toString();
                String city = selectedCity;
                String fio = fioEditText.getText().toString();
                // Always 1, so this screen only ever submits dealer registrations.
                int isDealer = 1;
                // Only the first empty field gets a message and focus; the fields after it are not
                // checked until the next press.
                if(usernameEditText.getText().toString().isEmpty()){
                    showMessage("Введите номер телефона");
                    usernameEditText.requestFocus();
                    return;
                }
                if(pass.isEmpty()){
                    showMessage("Введите пароль");
                    passwordEditText.requestFocus();
                    return;
                }
                if(fio.isEmpty()){
                    showMessage("Введите Фамилию Имя Отчество");
                    fioEditText.requestFocus();
                    return;
                }
                if(email.isEmpty()){
                    showMessage("Введите email");
                    emailEditText.requestFocus();
                    return;
                }
                if(city == null || city.isEmpty()){
                    showMessage("Выберите город");
                    cityFilterEditText.requestFocus();
                    return;
                }
                // The reply must be a JSON object holding both client_id and code; if either is
                // missing, the JSONException branch shows a failure message and the user stays on
                // this screen.
                GetData registerTask  = new GetData(RegisterActivity.this, fio, username, pass, email, city, isDealer){
                    @Override
                    protected void onPostExecute(String result) {
                        String id;
                        String code;
                        Intent intent;
                        JSONObject data;
                        try {
                            data = new JSONObject(result);
                            id = data.getString("client_id");
                            code = data.getString("code");
                            intent = new Intent(RegisterActivity.this, CheckCodeActivity.class);
                            intent.putExtra("id", id);
                            intent.putExtra("code", code);
                            // The username passed on is the full number with the country code, the
                            // same value that was sent for registration.
                            intent.putExtra("username", username);
                            intent.putExtra("password", pass);
                            startActivity(intent);
                            // Finishing removes this screen from the back stack, so Back from the
                            // code check does not return to a form that has already been
                            // submitted.
                            finish();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            showMessage("Не удалось зарегистрироваться");
                        }
                    }
                };
                registerTask.execute();
            }
        };
        sendRegisterButton.setOnClickListener(sendClickListener);
    }

    /**
     * Shows a long toast in the middle of the screen; all validation and network errors in this
     * activity go through it.
     */
    void showMessage(String message){
        Toast toast = Toast.makeText(this, message, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }
}
