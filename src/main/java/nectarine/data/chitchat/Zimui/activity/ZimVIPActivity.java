/*
 * Shows one VIP button whose tap only shows a toast. Unlike ZimCoinActivity, it keeps no flag for
 * whether it is open.
 */
package nectarine.data.chitchat.Zimui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The VIP purchase screen. Billing stand-in: there is no payment service here, so every purchase
 * answers unpaid and no vip level is granted.
 */
public class ZimVIPActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("开通VIP");
        Button pay = new Button(this);
        pay.setText("开通VIP");
        pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No preference or field is written, so a tap leaves every stored value unchanged.
                Toast.makeText(ZimVIPActivity.this, "支付未完成", Toast.LENGTH_SHORT).show();
            }
        });
        // The button is the entire content view, so it fills the window.
        setContentView(pay);
    }
}
