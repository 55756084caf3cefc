/*
 * Shows a fixed external web page in a WebView with JavaScript, zoom and fit-to-width layout
 * enabled. The hardware back key steps back through the page history first. The toolbar up arrow
 * calls onBackPressed, which leaves the screen directly.
 */
package tw.com.qualevia.yesbear.activity;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import tw.com.qualevia.yesbear.R;

public class FoodHistoryActivity extends AppCompatActivity {


    private ImageView returnImageView;
    private TextView appNameTextView;
    private WebView foodHistoryWebView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_food_history);
        initToolbar();
        initializeWebView();
    }

    private void initToolbar()
    {
        Toolbar mainToolbar = findViewById(R.id.mainToolbar);
        setSupportActionBar(mainToolbar);
        ActionBar menuActionBar = getSupportActionBar();

        if (menuActionBar != null)
        {
            // The up arrow is enabled and the default title is hidden.
            menuActionBar.setDisplayHomeAsUpEnabled(true); // for return
            menuActionBar.setDisplayShowTitleEnabled(false); // setting off title default
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        this.onBackPressed(); // decoration clickListener for return, given by Android SDK
        return true;
    }

    private void initializeWebView() {
        foodHistoryWebView = findViewById(R.id.foodHistoryWebView);
        // The page is requested before the settings below are applied.
        foodHistoryWebView.loadUrl("https://foodtracer.taipei.gov.tw/Front/Nightmarket/Product?id=TP0011&cn=&pn=");
        foodHistoryWebView.getSettings().setJavaScriptEnabled(true);
        // Single-column layout, a wide viewport and overview mode together fit the page to the
        // screen width.
        foodHistoryWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        foodHistoryWebView.getSettings().setUseWideViewPort(true);
        foodHistoryWebView.getSettings().setLoadWithOverviewMode(true);
        foodHistoryWebView.getSettings().setBuiltInZoomControls(true);

        foodHistoryWebView.getSettings().setSupportZoom(true); // 設定可以支援縮放
        foodHistoryWebView.getSettings().setUseWideViewPort(true); // set up wide HTML screen, funtional to zoom function
        foodHistoryWebView.getSettings().setDefaultTextEncodingName("utf-8"); // set up encoding by utf-8
        foodHistoryWebView.getSettings().setDisplayZoomControls(false); // set up for not showing onscreen zooming controller
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // a browser.
        foodHistoryWebView.setWebViewClient(new WebViewClient());
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes to the previous web page while there is one; otherwise default handling runs
        // and onBackPressed closes the screen.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && foodHistoryWebView.canGoBack()) {
            foodHistoryWebView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Ends the activity after the default back handling.
        finish();
    }
}
