/*
 * Shows a fixed title and one fixed line of text; it reads no extras and keeps no state.
 */
package nectarine.data.chitchat.Zimui.activity;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The login-select screen. Sign-in is not part of this app's tree: a plain screen.
 */
public class ZimLoginSelectActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("选择登录方式");
        TextView text = new TextView(this);
        text.setText("选择登录方式");
        // The TextView is the whole content view, so there is nothing else to tap.
        setContentView(text);
    }
}
