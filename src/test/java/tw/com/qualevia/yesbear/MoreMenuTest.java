/*
 * Walks from the game's more button to MainActivity and on to FoodHistoryActivity, then checks the
 * history WebView. It opens on the fixed food-tracer URL. Back steps back inside the page while
 * the page has history. The action-bar Home item finishes each screen in turn.
 */
package tw.com.qualevia.yesbear;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import tw.com.qualevia.yesbear.activity.FoodHistoryActivity;
import tw.com.qualevia.yesbear.activity.MainActivity;
import tw.com.qualevia.yesbear.kay.GameActivity;

@RunWith(RobolectricTestRunner.class)
public class MoreMenuTest extends AppTestBase {
    /**
     * This is the exact URL, query string included, that the history page must load.
     */
    private static final String FOOD_TRACER = "https://foodtracer.taipei.gov.tw/Front/Nightmarket/Product?id=TP0011&cn=&pn=";

    @Test
    public void moreOpensTheFoodHistoryPage() throws Exception {
        logIn("0912345678", "secret");
        GameActivity game = Robolectric.setupActivity(GameActivity.class);
        game.findViewById(R.id.more_tv).performClick();
        MainActivity more = next(game, MainActivity.class);
        more.findViewById(R.id.foodHistoryTextView).performClick();
        FoodHistoryActivity history = next(more, FoodHistoryActivity.class);

        WebView page = history.findViewById(R.id.foodHistoryWebView);
        assertEquals(FOOD_TRACER, page.getUrl());
        // Two entries are pushed so the shadow WebView has a page to go back to. The Back key
        // below must then call goBack exactly once and leave the activity running.
        shadowOf(page).pushEntryToHistory(FOOD_TRACER);
        shadowOf(page).pushEntryToHistory(FOOD_TRACER + "&page=2");
        history.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(1, shadowOf(page).getGoBackInvocations());
        assertFalse(history.isFinishing());

        // Home is clicked on the inner screen first, so each finish is checked on the activity
        // that received the click.
        shadowOf(history).clickMenuItem(android.R.id.home);
        assertTrue(history.isFinishing());
        shadowOf(more).clickMenuItem(android.R.id.home);
        assertTrue(more.isFinishing());
    }
}
