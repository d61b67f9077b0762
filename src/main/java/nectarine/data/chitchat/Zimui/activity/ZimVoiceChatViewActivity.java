/*
 * Lays out the peer's photo above a calling line, both taken from intent extras, in a vertical
 * LinearLayout that becomes the whole content view.
 */
package nectarine.data.chitchat.Zimui.activity;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;

import nectarine.data.chitchat.R;

/**
 * The voice call screen, showing whom it calls from the "name" and "peerPhoto" extras. The voice
 * call itself is not part of this app's tree: a plain screen.
 */
public class ZimVoiceChatViewActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("语音通话");
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        ImageView photo = new ImageView(this);
        // Glide loads the photo asynchronously and shows the placeholder drawable until it
        // arrives. The request is tied to this activity, so it stops when the activity is
        // destroyed.
        Glide.with(this).load(getIntent().getStringExtra("peerPhoto")).placeholder(R.drawable.img_060).into(photo);
        TextView name = new TextView(this);
        name.setText("正在呼叫 " + getIntent().getStringExtra("name"));
        // The 200 by 200 size is in pixels, not dp, so the photo's on-screen size changes with
        // screen density.
        layout.addView(photo, new LinearLayout.LayoutParams(200, 200));
        layout.addView(name);
        setContentView(layout);
    }
}
