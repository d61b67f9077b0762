/*
 * Shows one recharge button whose tap only shows a toast. A static flag tells other code whether
 * this screen is in front.
 */
package nectarine.data.chitchat.Zimui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The recharge centre. Billing stand-in: there is no payment service here, so every purchase
 * answers unpaid and no coins are granted.
 */
public class ZimCoinActivity extends AppCompatActivity {
    /**
     * Set true in onResume and false in onPause, so it is true only while the screen is resumed.
     * It is shared by all instances, so a second instance pausing also clears it.
     */
    public static boolean isOpen;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("充值中心");
        Button pay = new Button(this);
        pay.setText("充值");
        pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing is stored or sent, so the coin balance kept in preferences stays as it
                // was.
                Toast.makeText(ZimCoinActivity.this, "支付未完成", Toast.LENGTH_SHORT).show();
            }
        });
        setContentView(pay);
    }

    @Override
    protected void onResume() {
        super.onResume();
        isOpen = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        isOpen = false;
    }
}
