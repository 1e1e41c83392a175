/*
 * Drives the search screen of a web page end to end. The page announces itself as ready with a
 * search toolbar, and the browser then holds hot places for it. Each way of choosing a search
 * closes the screen and hands the page a search callback: a hot place, a typed match, a history
 * entry, or a typed word sent from the keyboard. The helpers open the screen from the page header
 * and read back what the page was told, as the header text plus the search mode from the
 * callback's JSON.
 */
package org.x.h5.search;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.JsResult;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.x.Screens;
import org.x.TestEnv;
import org.x.core.Util;
import org.x.h5.WebBrowser;
import org.x.mobile.Html5Activity;
import org.x.mobile.Navigate;
import org.x.mobile.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WebSearchActivityTest {
    /**
     * Set by the test before search() or searched() run; both helpers read these two fields.
     */
    Html5Activity page;
    WebBrowser browser;

    @After
    public void tearDown() throws Exception {
        Screens.closeAll();
        // Stops the shared test backend once every screen is closed.
        TestEnv.backend.stop();
    }

    // the page's search bar opens the search screen
    WebSearchActivity search() {
        page.findViewById(R.id.headerSearch).performClick();
        return Screens.open(WebSearchActivity.class, Screens.started());
    }

    // what the page was told to search
    String searched(WebSearchActivity search) throws Exception {
        // Waits for both the screen to finish and a script to have run, since the callback may
        // arrive after the click returns.
        TestEnv.until(() -> search.isFinishing() && shadowOf(browser).getLastEvaluatedJavascript() != null);
        String script = shadowOf(browser).getLastEvaluatedJavascript();
        assertTrue(script, script.startsWith("window.page.appCallback('search','{"));
        // Cuts the JSON object from the first '{' to the last '}' and parses it; the result joins
        // header text and searchmode, e.g. "京都 2" for a hot place.
        return ((TextView) page.findViewById(R.id.headerSearch)).getText() + " " + com.mongodb.BasicDBObject.parse(script.substring(script.indexOf("{"), script.lastIndexOf("}") + 1)).getInt("searchmode");
    }

    @Test
    public void aHotPlaceAMatchAHistoryOrATypedWordSearchesThePage() throws Exception {
        TestEnv.startApp();
        Navigate.self.h5(Util.localWebUri("trips"), "行程");
        page = Screens.open(Html5Activity.class, Screens.started());
        browser = (WebBrowser) page.findViewById(R.id.browser);
        // A ready alert with a search toolbar on the location category is what the test relies on
        // to fill searchHots.
        shadowOf(browser).getWebChromeClient().onJsAlert(browser, browser.getUrl(), "yiqihi:{action:'ready', uri:'trips', title:'行程', carouselHeight:0,"
                + " headmode:0, injectMode:0, toolbar:{mode:2, transparent:false, search:{placeHolder:'目的地', category:'location'}}}", new JsResult(r -> { }));
        // The hot title is checked on the search screen, so the screen is opened only after this
        // wait.
        TestEnv.until(() -> browser.searchHots != null);

        WebSearchActivity search = search();
        assertEquals(View.VISIBLE, search.findViewById(R.id.web_search_hot_title_label).getVisibility());
        Screens.click(search.findViewById(R.id.web_search_history_recy), "京都");
        // In this test a hot place reports search mode 2, a typed match 1, a history entry 3 and a
        // typed word 0.
        assertEquals("京都 2", searched(search));

        // each word typed lists its own matches
        search = search();
        View matches = search.findViewById(R.id.web_search_match_recy);
        ((EditText) search.findViewById(R.id.web_search_edit)).setText("首");
        TestEnv.until(() -> matches.isShown() && Screens.find(matches, "首尔") != null);
        ((EditText) search.findViewById(R.id.web_search_edit)).setText("东");
        TestEnv.until(() -> matches.isShown() && Screens.find(matches, "东京") != null);
        Screens.click(matches, "东京");
        assertEquals("东京 1", searched(search));

        search = search();
        // Runs pending main-looper work so the history list holds the earlier searches before it
        // is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        Screens.click(search.findViewById(R.id.search_history_layout), "京都");
        assertEquals("京都 3", searched(search));

        search = search();
        EditText edit = (EditText) search.findViewById(R.id.web_search_edit);
        edit.setText("大阪");
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("大阪 0", searched(search));
        // Spaces are stripped so the check does not depend on how the JSON is spaced.
        assertTrue(shadowOf(browser).getLastEvaluatedJavascript().replace(" ", "").contains("\"title\":\"大阪\""));
    }
}
