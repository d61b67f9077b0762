/*
 * Reads one appointment passed in the intent and lists its fields as lines of a single TextView,
 * with the entry's name as the window title.
 */
package nectarine.data.chitchat.Zimui.activity;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import nectarine.data.chitchat.Zimui.entity.ZimChatPeopleEntity;

/**
 * The detail of one appointment, the "detailList" extra.
 */
public class ZimChatPeopleDetailActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The extra must have been put as a ZimChatPeopleEntity; a Serializable of any other type
        // throws ClassCastException at this cast.
        ZimChatPeopleEntity entry = (ZimChatPeopleEntity) getIntent().getSerializableExtra("detailList");
        setTitle(entry.getName());
        TextView text = new TextView(this);
        text.setText(entry.getName() + "\n" + entry.getContent() + "\n" + entry.getTime() + "\n"
                + entry.getAddress() + "\n" + entry.getForMoney());
        setContentView(text);
    }
}
