/*
 * Shows a screen whose only entry opens FoodHistoryActivity, under a toolbar with an up arrow and
 * no title, where pressing up acts like the back button.
 */
package tw.com.qualevia.yesbear.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;

import tw.com.qualevia.yesbear.R;

/**
 * The "more" menu: its one entry opens the food-history page.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Must come after setContentView, because initToolbar looks up the toolbar in that layout.
        initToolbar();

        findViewById(R.id.foodHistoryTextView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(MainActivity.this, FoodHistoryActivity.class));
            }
        });
    }

    private void initToolbar()
    {
        Toolbar mainToolbar = findViewById(R.id.mainToolbar);
        setSupportActionBar(mainToolbar);
        ActionBar menuActionBar = getSupportActionBar();

        // getSupportActionBar may return null, and then the up arrow and title settings are
        // skipped.
        if (menuActionBar != null)
        {
            menuActionBar.setDisplayHomeAsUpEnabled(true); // for return
            menuActionBar.setDisplayShowTitleEnabled(false); // setting off title default
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Returning true reports the up press as handled.
        this.onBackPressed();
        return true;
    }
}
