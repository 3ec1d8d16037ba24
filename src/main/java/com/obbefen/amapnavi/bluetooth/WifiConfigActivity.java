/*
 * Shows an SSID and password form prefilled from the private "wifi_config" preferences. On confirm
 * it returns the trimmed values to the caller as "ssid" and "password" extras with RESULT_OK. This
 * activity only reads those preferences, and cancel just finishes.
 */
package com.obbefen.amapnavi.bluetooth;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.Toast;

import com.obbefen.amapnavi.R;

public class WifiConfigActivity extends Activity {

    private EditText ssidInput;
    private EditText passwordInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wifi_config);

        ssidInput = findViewById(R.id.wifi_ssid_input);
        passwordInput = findViewById(R.id.wifi_password_input);

        // Load saved WiFi config
        loadWifiConfig();

        findViewById(R.id.btn_wifi_cancel).setOnClickListener(v -> finish());

        findViewById(R.id.btn_wifi_confirm).setOnClickListener(v -> {
            String ssid = ssidInput.getText().toString().trim();
            // The password is trimmed too, so leading or trailing spaces in a real password are
            // dropped.
            String password = passwordInput.getText().toString().trim();

            // Both values are required; if either is empty, a toast shows and the screen stays
            // open with no result.
            if (ssid.isEmpty() || password.isEmpty()) {
                Toast.makeText(this, "SSID和密码不能为空", Toast.LENGTH_SHORT).show();
                return;
            }

            Intent result = new Intent();
            result.putExtra("ssid", ssid);
            result.putExtra("password", password);
            setResult(RESULT_OK, result);
            finish();
        });
    }

    private void loadWifiConfig() {
        SharedPreferences prefs = getSharedPreferences("wifi_config", MODE_PRIVATE);
        String ssid = prefs.getString("wifi_ssid", "");
        String password = prefs.getString("wifi_password", "");
        // An empty stored value, which is also the default for a missing key, leaves the field as
        // laid out.
        if (!ssid.isEmpty()) ssidInput.setText(ssid);
        if (!password.isEmpty()) passwordInput.setText(password);
    }
}
