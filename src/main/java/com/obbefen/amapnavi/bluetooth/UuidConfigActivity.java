/*
 * Lets the user edit three UUID strings (service, rx, tx) and returns them to the calling
 * activity. The fields are prefilled from the launching intent's extras, and the result uses those
 * same extra keys. Save trims each field, rejects empty ones, then checks each against a hex
 * pattern before returning RESULT_OK. Cancel finishes without setting a result, so the caller gets
 * Activity's default RESULT_CANCELED.
 */
package com.obbefen.amapnavi.bluetooth;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.Toast;

import com.obbefen.amapnavi.R;

public class UuidConfigActivity extends Activity {

    private EditText serviceInput;
    private EditText rxInput;
    private EditText txInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_ble_uuid_config);

        serviceInput = findViewById(R.id.uuid_service);
        rxInput = findViewById(R.id.uuid_rx);
        txInput = findViewById(R.id.uuid_tx);

        // Restore from intent extras
        Intent intent = getIntent();
        String service = intent.getStringExtra("uuid_service");
        String rx = intent.getStringExtra("uuid_rx");
        String tx = intent.getStringExtra("uuid_tx");
        // A missing extra leaves the layout's own text in that field.
        if (service != null) serviceInput.setText(service);
        if (rx != null) rxInput.setText(rx);
        if (tx != null) txInput.setText(tx);

        // Preset (reset) button
        findViewById(R.id.btn_preset_reset).setOnClickListener(v -> {
            // The preset writes one value into rx and tx, so both point at the same
            // characteristic.
            serviceInput.setText("0000FFE0-0000-1000-8000-00805F9B34FB");
            rxInput.setText("0000FFE1-0000-1000-8000-00805F9B34FB");
            txInput.setText("0000FFE1-0000-1000-8000-00805F9B34FB");
        });

        // Cancel
        findViewById(R.id.btn_uuid_cancel).setOnClickListener(v -> finish());

        // Save
        findViewById(R.id.btn_uuid_save).setOnClickListener(v -> {
            String serviceUuid = serviceInput.getText().toString().trim();
            String rxUuid = rxInput.getText().toString().trim();
            String txUuid = txInput.getText().toString().trim();

            // Fields are trimmed first, so whitespace-only input counts as empty.
            if (serviceUuid.isEmpty() || rxUuid.isEmpty() || txUuid.isEmpty()) {
                Toast.makeText(this, "UUID不能为空", Toast.LENGTH_SHORT).show();
                return;
            }
            // On any failure the click returns early: no result is set and the screen stays open
            // for correction.
            if (!isValidUUID(serviceUuid) || !isValidUUID(rxUuid) || !isValidUUID(txUuid)) {
                Toast.makeText(this, "UUID格式不正确", Toast.LENGTH_SHORT).show();
                return;
            }

            Intent result = new Intent();
            result.putExtra("uuid_service", serviceUuid);
            result.putExtra("uuid_rx", rxUuid);
            result.putExtra("uuid_tx", txUuid);
            setResult(RESULT_OK, result);
            finish();
        });
    }

    /**
     * Accepts hex digits of either case in hyphen-separated groups of 8-4-4-4-12. For example, a
     * string whose last group has 11 digits fails.
     */
    private boolean isValidUUID(String uuid) {
        return uuid.matches("^[0-9a-fA-F]{8}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{12}$");
    }
}
