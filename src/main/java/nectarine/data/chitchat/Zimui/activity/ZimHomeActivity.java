/*
 * Builds a two-tab home screen in code: a fragment container fills the space above a row of tab
 * buttons. Both fragments are added to the same container once, with the second one hidden. Tabs
 * switch by hiding one fragment and showing the other, so neither is recreated or loses its state
 * on a switch. After the activity is recreated, the fragment manager restores both fragments and
 * they are found again by their tags.
 */
package nectarine.data.chitchat.Zimui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import nectarine.data.chitchat.Zimui.fragment.ZimChatPeopleFragment;
import nectarine.data.chitchat.Zimui.fragment.ZimNavHomeFragment;

/**
 * The home screen: the anchor list (first tab) and the appointments (second tab).
 */
public class ZimHomeActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("首页");
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        FrameLayout container = new FrameLayout(this);
        // A fixed framework id lets the fragment manager find the container again when the
        // activity is recreated; a transaction can only target a container by its id.
        container.setId(android.R.id.tabcontent);
        // A height of 0 with weight 1 makes the container take all the height left over after the
        // tab row.
        root.addView(container, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        LinearLayout tabs = new LinearLayout(this);
        root.addView(tabs);
        setContentView(root);

        Fragment homeFragment;
        Fragment appointFragment;
        // Adding only on a first start keeps a recreated activity from stacking a second pair of
        // fragments on top of the ones the manager restored.
        if (savedInstanceState == null) {
            homeFragment = ZimNavHomeFragment.newInstance();
            appointFragment = ZimChatPeopleFragment.newInstance();
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.tabcontent, homeFragment, "home")
                    .add(android.R.id.tabcontent, appointFragment, "appointments")
                    .hide(appointFragment)
                    .commit();
        } else {
            // These tags must match the ones given when adding, or the lookups return null and the
            // tab buttons receive null fragments.
            homeFragment = getSupportFragmentManager().findFragmentByTag("home");
            appointFragment = getSupportFragmentManager().findFragmentByTag("appointments");
        }
        addTab(tabs, "首页", homeFragment, appointFragment);
        addTab(tabs, "约会", appointFragment, homeFragment);
    }

    /**
     * Each button hides its partner and shows its own fragment in one committed transaction. The
     * two calls in onCreate pass the same pair in opposite order.
     */
    private void addTab(LinearLayout tabs, String title, final Fragment shown, final Fragment hidden) {
        Button tab = new Button(this);
        tab.setText(title);
        tab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getSupportFragmentManager().beginTransaction().hide(hidden).show(shown).commit();
            }
        });
        // A width of 0 with weight 1 splits the row equally between the buttons.
        tabs.addView(tab, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
    }
}
