/*
 * Titles the screen with the target's name and shows one line built from that name.
 */
package nectarine.data.chitchat.Zimui.activity;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The chat screen with one anchor, titled with the "targetName" extra. The chat itself is not
 * part of this app's tree: a plain screen.
 */
public class ZimMessageActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String name = getIntent().getStringExtra("targetName");
        setTitle(name);
        TextView text = new TextView(this);
        // With no targetName extra, name is null, and concatenation writes it into the text as the
        // word null.
        text.setText("与" + name + "聊天");
        setContentView(text);
    }
}
