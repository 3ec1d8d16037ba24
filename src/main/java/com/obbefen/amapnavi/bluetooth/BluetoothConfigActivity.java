/*
 * Settings screen that shows transmit and receive hex switches and a send interval taken from the
 * launching intent, then hands the edited values back as the activity result. The caller passes
 * txhex, rxhex and interval extras. The save button checks the interval and returns the same three
 * keys with RESULT_OK. Cancel finishes without setting any result.
 */
package com.obbefen.amapnavi.bluetooth;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.Toast;

import com.obbefen.amapnavi.R;

public class BluetoothConfigActivity extends Activity {

    private Switch txhexSwitch;
    private Switch rxhexSwitch;
    private EditText intervalInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_bluetooth_config);

        txhexSwitch = findViewById(R.id.config_txhex);
        rxhexSwitch = findViewById(R.id.config_rxhex);
        intervalInput = findViewById(R.id.config_interval);

        // 从Intent获取当前配置值
        Intent intent = getIntent();
        // Missing extras fall back to both hex switches on and an interval of 10, so the screen
        // still opens with usable values.
        boolean txhex = intent.getBooleanExtra("txhex", true);
        boolean rxhex = intent.getBooleanExtra("rxhex", true);
        int interval = intent.getIntExtra("interval", 10);

        // 设置当前值
        txhexSwitch.setChecked(txhex);
        rxhexSwitch.setChecked(rxhex);
        intervalInput.setText(String.valueOf(interval));

        // 取消按钮
        findViewById(R.id.btn_config_cancel).setOnClickListener(v -> finish());

        // 保存按钮
        findViewById(R.id.btn_config_save).setOnClickListener(v -> {
            // Trimming lets input such as " 25 " parse as 25. Input that trims to nothing is
            // rejected before parsing is tried.
            String intervalStr = intervalInput.getText().toString().trim();

            // 验证间隔值
            if (intervalStr.isEmpty()) {
                Toast.makeText(this, "发送间隔不能为空", Toast.LENGTH_SHORT).show();
                return;
            }

            try {
                int intervalValue = Integer.parseInt(intervalStr);
                // Both bounds are inclusive: 1 and 10000 pass, while 0 or 10001 show the range
                // toast and keep the screen open for another try.
                if (intervalValue < 1 || intervalValue > 10000) {
                    Toast.makeText(this, "间隔值范围：1-10000ms", Toast.LENGTH_SHORT).show();
                    return;
                }

                // 返回结果
                Intent resultIntent = new Intent();
                resultIntent.putExtra("txhex", txhexSwitch.isChecked());
                resultIntent.putExtra("rxhex", rxhexSwitch.isChecked());
                resultIntent.putExtra("interval", intervalValue);
                setResult(RESULT_OK, resultIntent);
                finish();

            } catch (NumberFormatException e) {
                // Non-numeric text such as "12a", or a number too large for an int, lands here and
                // the screen stays open.
                Toast.makeText(this, "间隔值无效", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
