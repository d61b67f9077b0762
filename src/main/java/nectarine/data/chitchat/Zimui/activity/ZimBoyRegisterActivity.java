/*
 * Shows a fixed title and one fixed line of text; it reads no extras and keeps no state.
 */
package nectarine.data.chitchat.Zimui.activity;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The registration screen. Registration is not part of this app's tree: a plain screen.
 */
public class ZimBoyRegisterActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("注册");
        TextView text = new TextView(this);
        text.setText("注册新用户");
        // The TextView is the whole content view, so nothing else is laid out and nothing takes
        // input.
        setContentView(text);
    }
}
