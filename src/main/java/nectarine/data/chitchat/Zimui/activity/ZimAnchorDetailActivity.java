/*
 * Shows an anchor's name, detail and address from intent extras as three lines of a single
 * TextView, with the name also set as the window title.
 */
package nectarine.data.chitchat.Zimui.activity;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * An anchor's profile with the appointment's day and place. A plain screen.
 */
public class ZimAnchorDetailActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getIntent().getStringExtra("name"));
        TextView text = new TextView(this);
        // A missing extra is joined as the text "null", because string concatenation turns a null
        // String into that word.
        text.setText(getIntent().getStringExtra("name") + "\n" + getIntent().getStringExtra("chatDataDetail")
                + "\n" + getIntent().getStringExtra("chatDataAddress"));
        setContentView(text);
    }
}
