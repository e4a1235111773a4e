/*
 * Covers the app's web pages under Robolectric: the news page, WebViewController, the point store
 * and achievement screen, push-notification routing on HomeActivity, and UrlHelper's link
 * building. Each test launches an activity, then drives its installed WebViewClient directly
 * through route and client. It then checks the last loaded URL, the dialogs and toasts shown, and
 * the intents started, which started pops one at a time in order. Tests share no fields, but
 * preferences such as key_token, Pref_Point and keyLocation, login state from CloudAccount, and
 * the default Locale persist across calls within a test, so each step depends on the ones before.
 */
package com.lib.valneria;

import android.app.Activity;
import android.content.Intent;
import android.location.*;
import android.net.ConnectivityManager;
import android.os.Build;
import android.view.*;
import android.webkit.*;
import androidx.recyclerview.widget.RecyclerView;
import com.google.gson.JsonObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;
import java.time.Duration;
import app.account.CloudAccount;
import app.common.AppUtils;
import app.util.*;
import standin.StandIns;
import valneria.helper.badge.NewBadgeManager;
import valneria.model.DataExpandModel.MenuType;
import valneria.viewcontroller.*;
import static android.app.AlertDialog.*;
import static android.os.Looper.getMainLooper;
import static com.lib.valneria.Harness.settle;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** News page, WebViewController, point store, achievements, push actions, UrlHelper. */
@RunWith(RobolectricTestRunner.class)
public class WebPagesTest {

    /**
     * Base URLs the store and news pages load; expected URLs are built from them.
     */
    static final String STORE = "https://www.points-app.example", NEWS = "https://www.finance-news.example";

    /** The next started activity; type null: a link handed to another app. */
    static Intent started(Activity a, Class<?> type, int requestCode) {
        // Pops the oldest recorded start, so calls must follow the order the app started
        // activities; a plain startActivity is recorded with request code -1.
        ShadowActivity.IntentForResult next = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(requestCode, next.requestCode);
        Intent it = next.intent;
        // With type null, the intent must be an ACTION_VIEW link for another app; otherwise its
        // component must be the given activity class.
        assertEquals(type == null ? Intent.ACTION_VIEW : type.getName(), type == null ? it.getAction() : it.getComponent().getClassName());
        return it;
    }

    static <T extends Activity> T open(Class<T> type, Intent intent) throws Exception {
        // setup() runs create, start and resume, and settle then drains pending work so pages and
        // dialogs exist before asserting.
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        settle();
        return activity;
    }

    static WebViewClient client(WebView view) {
        // The client the activity installed on its WebView, so tests call its callbacks directly
        // without loading real pages.
        return shadowOf(view).getWebViewClient();
    }

    static boolean route(WebView view, String url) {
        // True means the activity handled the URL itself, by loading it, starting a screen or
        // showing a dialog; false lets the WebView load it.
        return client(view).shouldOverrideUrlLoading(view, url);
    }

    static String url(WebView view) {
        return shadowOf(view).getLastLoadedUrl();
    }

    static String message() {
        // Message of the latest alert dialog shown by any activity.
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    static void press(int button) throws Exception {
        click(ShadowAlertDialog.getLatestAlertDialog().getButton(button));
    }

    static void click(View view) throws Exception {
        view.performClick();
        settle();
    }

    static void back(Activity a) {
        // Calls onKeyDown directly, so the activity's own back handling, such as going back in its
        // WebView, decides what happens.
        a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    /** A push notification: handed to home, or starting HomeActivity when home is null. */
    static HomeActivity push(HomeActivity home, String... extras) {
        Intent intent = new Intent(App.getInstance(), HomeActivity.class);
        // Extras alternate key and value; an odd count throws on the missing value.
        for (int i = 0; i < extras.length; i += 2) intent.putExtra(extras[i], extras[i + 1]);
        // With no home page, the intent launches a fresh HomeActivity; otherwise it arrives
        // through onNewIntent like a notification tap.
        if (home == null) return Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
        home.onNewIntent(intent);
        return home;
    }

    static void tap(AchieveStoreActivity a, int position) {
        // A short idle lets the RecyclerView lay out its items; findViewHolderForAdapterPosition
        // is null for items not laid out.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        ((RecyclerView) a.findViewById(R.id.lv_achievement)).findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    @Test
    public void newsButtonOpensTheNewsPage() throws Exception {
        Harness.returningUser();
        HomeActivity home = Harness.launch();
        home.findViewById(R.id.btn_news).performClick();
        // The news button starts NewsWebActivity for result with request code 6001, and the page
        // loads the ledger section.
        NewsWebActivity news = open(NewsWebActivity.class, started(home, NewsWebActivity.class, 6001));
        assertEquals(NEWS + "/ledger/", url(news.mWebView));
        click(news.findViewById(R.id.btn_refresh));
        assertEquals(1, shadowOf(news.mWebView).getReloadInvocations());
        // When the WebView can go back, back goes back a page instead of finishing; the on-screen
        // back button always finishes.
        shadowOf(news.mWebView).setCanGoBack(true);
        back(news);
        assertEquals(1, shadowOf(news.mWebView).getGoBackInvocations());
        assertFalse(news.isFinishing());
        click(news.findViewById(R.id.btn_back));
        assertTrue(news.isFinishing());
    }

    @Test
    public void newsPageRules() throws Exception {
        App app = Harness.returningUser();
        NewsWebActivity news = open(NewsWebActivity.class, new Intent());
        WebView web = news.mWebView;
        // The mall URL starts the point store instead of loading inside the news page.
        assertTrue(route(web, NEWS + "/invoice/mall"));
        started(news, AchieveStoreActivity.class, -1);
        // Paying without credentials shows a login message; after saving credentials, the pay URL
        // gets the access token and opens in PayCenter mode.
        assertTrue(route(web, NEWS + "/pay"));
        settle();
        assertEquals("請先登入後才可使用繳費功能～", message());
        CloudAccount.saveCredentials(app, "tok1", "u1");
        assertTrue(route(web, NEWS + "/pay"));
        Intent pay = started(news, WebViewController.class, -1);
        assertEquals(NEWS + "/pay?access_token=tok1", pay.getStringExtra("KEYS_URL"));
        assertEquals(WebViewController.WebMode.PayCenter, pay.getSerializableExtra("KEYS_MODE"));
        // A link on an outside chat host is handed to another app with ACTION_VIEW.
        assertTrue(route(web, "https://line.me/R/ti/p/x"));
        assertEquals("https://line.me/R/ti/p/x", started(news, null, -1).getDataString());
        // With activity checking on, starting an unresolvable intent fails, so the market link is
        // left to the WebView and route returns false.
        shadowOf(app).checkActivities(true);
        assertFalse(route(web, "market://details?id=a.b"));
        // Once a ledger page has started, routing that same URL loads it in place and returns
        // true, while another ledger URL is left to the WebView.
        client(web).onPageStarted(web, NEWS + "/ledger/a", null);
        assertTrue(route(web, NEWS + "/ledger/a"));
        assertEquals(NEWS + "/ledger/a", url(web));
        assertFalse(route(web, NEWS + "/ledger/b"));

        // Load errors show the receive-error message while a network is active, and the open-link
        // error once the active network is cleared.
        client(web).onReceivedError(web, -2, "", "");
        settle();
        assertEquals(app.getString(R.string.msg_web_recive_error), message());
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        client(web).onReceivedError(web, -2, "", "");
        settle();
        assertEquals(app.getString(R.string.msg_err_openlink), message());
    }

    @Test
    public void magazineOpensInWebViewController() throws Exception {
        Harness.returningUser();
        HomeActivity home = Harness.launch();
        // Choosing the magazine item in the drawer opens WebViewController with its title and
        // bookshelf URL; back steps the WebView back, and close finishes.
        CloudApiTest.menu(home, MenuType.MAGAZINE);
        WebViewController page = open(WebViewController.class, started(home, WebViewController.class, -1));
        assertEquals("Money雜誌", page.mTitle.getText().toString());
        assertEquals("https://www.publisher.example/bookshelf", url(page.mWebView));
        shadowOf(page.mWebView).setCanGoBack(true);
        click(page.findViewById(R.id.btn_back));
        assertEquals(1, shadowOf(page.mWebView).getGoBackInvocations());
        assertFalse(page.isFinishing());
        click(page.findViewById(R.id.btn_close));
        assertTrue(page.isFinishing());
    }

    @Test
    public void drawerStoreShowsTheMallAndAsksToLogIn() throws Exception {
        App app = Harness.returningUser();
        // A stored point balance of 1234 is shown with a grouping comma as "1,234".
        AppUtils.putInt(app, "Pref_Point", 1234);
        HomeActivity home = Harness.launch();
        CloudApiTest.menu(home, MenuType.Store);
        ActivityController<AchieveStoreActivity> c = Robolectric.buildActivity(AchieveStoreActivity.class,
                started(home, AchieveStoreActivity.class, 700)).setup();
        settle();
        assertEquals("點數商城", c.get().mTitle.getText().toString());
        assertEquals(STORE + "/invoice/mall", url(c.get().mWebView));
        assertEquals("1,234", c.get().mTvPoint.getText().toString());
        // A user who is not logged in sees a login prompt; its positive button starts
        // LoginActivity with view mode 0 and request code 9002.
        assertEquals("請登入以使用點數換好禮~", message());
        assertEquals("立即登入", ShadowAlertDialog.getLatestAlertDialog().getButton(BUTTON_POSITIVE).getText());
        press(BUTTON_POSITIVE);
        assertEquals(0, started(c.get(), LoginActivity.class, 9002).getIntExtra("viewMode", -1));
        // After pause and resume, the negative button of the latest prompt finishes the store.
        c.pause().resume();
        settle();
        press(BUTTON_NEGATIVE);
        assertTrue(c.get().isFinishing());
    }

    @Test
    public void storePageRules() throws Exception {
        App app = CloudApiTest.loggedIn();
        // market_suffix is appended to the store's base URL.
        AchieveStoreActivity store = open(AchieveStoreActivity.class, new Intent().putExtra("market_suffix", "/invoice/item?id=3"));
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
        WebView web = store.mWebView;
        assertEquals(STORE + "/invoice/item?id=3", url(web));
        // A store URL with type seven and flip=1 rotates the WebView by -90 degrees; any other
        // host rotates it back to 0 and loads in place.
        assertTrue(route(web, STORE + "/x?type=seven&flip=1"));
        assertEquals(-90f, web.getRotation(), 0);
        assertTrue(route(web, "https://other.example/a"));
        assertEquals(0f, web.getRotation(), 0);
        assertEquals("https://other.example/a", url(web));

        AppUtils.putInt(app, "Pref_Point", 7);
        // The success page is left to the WebView and refreshes the point label afterwards, so the
        // label still reads 7 until settle.
        assertFalse(route(web, STORE + "/invoice/success?id=1"));
        assertEquals("7", store.mTvPoint.getText().toString());
        settle();
        assertNotEquals("7", store.mTvPoint.getText().toString());

        // intent: links go to another app, a listed shopping host opens WebViewController with its
        // own title, and the bonus list switches the title to the achievement screen.
        assertTrue(route(web, "intent://x"));
        assertEquals("intent://x", started(store, null, -1).getDataString());
        assertTrue(route(web, "https://m.buy123.com.tw/site/1"));
        assertEquals("Money x 生活市集", started(store, WebViewController.class, -1).getStringExtra("KEYS_TITLE"));
        assertTrue(route(web, STORE + "/invoice/bouns-list"));
        assertEquals("成就系統", store.mTitle.getText().toString());

        // A suffix that does not start a path is not appended, and the mall page loads.
        web = open(AchieveStoreActivity.class, new Intent().putExtra("market_suffix", "@evil.example/x")).mWebView;
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(STORE + "/invoice/mall", url(web));
    }

    @Test
    public void drawerAchievementsSortedAndATapRoutedByHome() throws Exception {
        CloudApiTest.loggedIn();
        // An empty achievement object is added next to a complete one; the expected list has five
        // titles, so the empty entry does not appear.
        StandIns.cloud.achievements.put("NOPT", new JsonObject());
        StandIns.cloud.achievements.put("DAYS", com.google.gson.JsonParser.parseString(
                "{\"id\":\"DAYS\",\"title\":\"連續記帳\",\"points\":\"5\",\"category\":\"record\",\"type\":\"daily\"}").getAsJsonObject());
        CloudApiTest.demo().achievements.add("LVQM");
        HomeActivity home = Harness.launch();
        CloudApiTest.menu(home, MenuType.Achievement);
        Intent request = started(home, AchieveStoreActivity.class, 700);
        AchieveStoreActivity a = open(AchieveStoreActivity.class, request);
        assertEquals("成就系統", a.mTitle.getText().toString());
        String titles = "";
        for (core.model.Achievement item : a.achievements) titles += item.getTitle() + ",";
        assertEquals("記下第一筆帳,上傳發票,連續記帳,手機條碼掃描,自動同步發票,", titles);
        // Scrolling to the bottom and idling lays out all five rows before they are checked and
        // tapped.
        a.mScrollAchieve.fullScroll(View.FOCUS_DOWN);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        for (int i = 0; i < 5; i++) {
            assertNotNull(((RecyclerView) a.findViewById(R.id.lv_achievement)).findViewHolderForAdapterPosition(i));
        }
        // Tapping row 0 keeps the screen open; row 1 finishes it with result 713.
        tap(a, 0);
        assertFalse(a.isFinishing());
        tap(a, 1);
        assertTrue(a.isFinishing());
        assertEquals(713, shadowOf(a).getResultCode());
        // Home reacts to result 713 by starting ExpenseManagerActivity in QR-scan mode with
        // request code 1001.
        shadowOf(home).receiveResult(request, 713, null);
        assertTrue(started(home, ExpenseManagerActivity.class, 1001).getBooleanExtra("modeQRCodeScan", false));
    }

    @Test
    public void achievementPadsAndBackTag() throws Exception {
        App app = CloudApiTest.loggedIn();
        // In view mode 1, the right pad loads the bonus log, and back returns to the achievement
        // list.
        AchieveStoreActivity a = open(AchieveStoreActivity.class, new Intent().putExtra("viewMode", 1));
        click(a.findViewById(R.id.right_pad));
        assertEquals(STORE + "/invoice/bouns-log", url(a.mWebView));
        back(a);
        assertEquals(View.VISIBLE, a.mScrollAchieve.getVisibility());
        click(a.findViewById(R.id.left_pad));
        assertEquals("點數商城", a.mTitle.getText().toString());
        // Page-finished callbacks tell the store which page is shown: on an item page, the back
        // button goes back in the WebView; on the mall page, back finishes.
        client(a.mWebView).onPageFinished(a.mWebView, STORE + "/invoice/item");
        shadowOf(a.mWebView).setCanGoBack(true);
        click(a.findViewById(R.id.btn_back));
        assertEquals(1, shadowOf(a.mWebView).getGoBackInvocations());
        client(a.mWebView).onPageFinished(a.mWebView, STORE + "/invoice/mall");
        back(a);
        assertTrue(a.isFinishing());

        // Once the account is marked unbound, the right pad shows a toast and starts login with
        // view mode 1.
        CloudAccount.setBindStatus(app, false);
        AchieveStoreActivity guest = open(AchieveStoreActivity.class, new Intent().putExtra("viewMode", 1));
        click(guest.findViewById(R.id.right_pad));
        assertEquals("請先登入後才能使用～", ShadowToast.getTextOfLatestToast());
        assertEquals(1, started(guest, LoginActivity.class, 9002).getIntExtra("viewMode", 0));
    }

    @Test
    public void pushActions() throws Exception {
        App app = CloudApiTest.loggedIn();
        // A push carrying alert extras first shows the alert; nothing starts until its positive
        // button, which opens the news page with request code 700.
        HomeActivity home = push(null, "url_v2", "news", "alert_title_v2", "理財新知", "alert_msg_v2", "看看新聞",
                "alert_confirm_v2", "前往", "alert_cancel_v2", "不要");
        settle();
        assertEquals("看看新聞", message());
        assertNull(shadowOf(home).peekNextStartedActivityForResult());
        press(BUTTON_POSITIVE);
        started(home, NewsWebActivity.class, 700);
        String token = AppUtils.getString(app, "key_token", "");
        // With key_token cleared, a pay push shows a toast and starts login; restoring the token
        // opens the pay page and leaves the pay-center badge count at 0.
        AppUtils.putString(app, "key_token", "");
        push(home, "url_v2", "pay");
        settle();
        assertEquals("請先登入後才可使用繳費功能～", ShadowToast.getTextOfLatestToast());
        started(home, LoginActivity.class, 9002);
        AppUtils.putString(app, "key_token", token);
        push(home, "url_v2", "pay");
        assertEquals("https://www.service.example/pay", started(home, WebViewController.class, -1).getStringExtra("KEYS_URL"));
        assertEquals(0, NewBadgeManager.getBadgeCount(app, NewBadgeManager.NewBadgeMode.PayCenter));
        // market opens the store in view mode 0, and market:: passes the rest of the string as
        // market_suffix.
        push(home, "url_v2", "market");
        assertEquals(0, started(home, AchieveStoreActivity.class, 700).getIntExtra("viewMode", -1));
        push(home, "url_v2", "market::/invoice/item?id=3");
        assertEquals("/invoice/item?id=3", started(home, AchieveStoreActivity.class, 700).getStringExtra("market_suffix"));
        // A plain web address opens WebViewController, with webview_title as its title.
        push(home, "url_v2", "https://www.portal.example/event", "webview_title", "活動");
        assertEquals("活動", open(WebViewController.class, started(home, WebViewController.class, -1)).mTitle.getText().toString());
        push(home, "url_v2", "prize");
        settle();
        assertEquals(app.getString(R.string.prize_none), message());

        // With a password set, an external:: push shows a dialog first; its positive button hands
        // the address to another app.
        PasswordLock.setPassword(app, "1234");
        push(home, "url_v2", "external::https://other.example/a");
        press(BUTTON_POSITIVE);
        assertEquals("https://other.example/a", started(home, null, -1).getDataString());
    }

    @Test
    public void urlHelperAgentAndLocation() throws Exception {
        App app = CloudApiTest.loggedIn();
        HomeActivity home = Harness.launch();
        push(home, "url_v2", "external::https://www.portal.example/e?x=1");
        // Agent query parameters carry the app's version name and the Android release.
        String agent = "agent=LedgerApp/" + AppUtils.getVersionName(app) + "&os=Android/" + Build.VERSION.RELEASE;
        String link = "https://www.portal.example/e?x=1&" + agent + "&access_token=" + CloudAccount.getToken(app);
        assertEquals(link, started(home, null, -1).getDataString());
        // A URL already ending in "&" gets no extra separator, and a URL that already has the
        // agent is returned unchanged.
        assertEquals(link, UrlHelper.appendAgent(app, "https://www.portal.example/e?x=1&"));
        // A /go/ path and a lookalike host ending in .net are returned untouched.
        assertEquals("https://www.portal.example/go/fb", UrlHelper.appendAgent(app, "https://www.portal.example/go/fb"));
        assertEquals("https://www.portal.example.net/e", UrlHelper.appendAgent(app, "https://www.portal.example.net/e"));
        assertEquals(link, UrlHelper.appendAgent(app, link));
        AppUtils.putString(app, "key_token", "");
        // With an empty token, access_token is left out and "?" starts the query.
        assertEquals("https://www.portal.example/e?" + agent, UrlHelper.appendAgent(app, "https://www.portal.example/e"));

        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLongitude(121.5);
        here.setLatitude(25);
        ShadowLocationManager gps = shadowOf(app.getSystemService(LocationManager.class));
        gps.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        gps.setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        // While keyLocation is off, appendLocation only adds the fragment.
        assertEquals("https://a.example/m#t", UrlHelper.appendLocation("https://a.example/m", "#t"));
        AppUtils.putBoolean(app, "keyLocation", true);
        // Under a German default locale, the coordinates still print with dots and six decimals,
        // longitude first; the default locale is set back afterwards.
        java.util.Locale.setDefault(java.util.Locale.GERMANY);
        assertEquals("https://a.example/m?gps=121.500000,25.000000#t", UrlHelper.appendLocation("https://a.example/m", "#t"));
        java.util.Locale.setDefault(java.util.Locale.US);
    }
}
