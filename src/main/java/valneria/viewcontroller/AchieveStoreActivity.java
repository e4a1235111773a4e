/*
 * Shows a points store or an achievements screen, chosen by the "viewMode" int extra, and switches
 * between a native RecyclerView of achievements and a WebView for the store and the achievement
 * record pages. mViewMode and the tag on mBtnBack are shared state: the tag decides whether back
 * leaves the activity or moves within the WebView, and it is reset by the show methods and by
 * onPageFinished. Login is checked in onResume and before record or item actions, opening
 * LoginActivity with request code 9002. A successful return reloads the "market_suffix" page.
 */
package valneria.viewcontroller;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.lib.valneria.R;
import com.lib.valneria.main;

import core.adapter.AchievementAdapter;
import app.api.ApiClient;
import app.util.UrlHelper;
import app.util.tracking.ToastHelper;
import app.account.CloudAccount;
import core.model.Achievement;
import app.base.BaseActivity;
import app.common.DebugLog;
import app.common.AppUtils;
import app.common.DialogHelper;
import core.widget.ScrollLayoutManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AchieveStoreActivity extends BaseActivity {

    @BindView(R.id.tv_point)
    public TextView mTvPoint;
    @BindView(R.id.btn_back)
    public ImageButton mBtnBack;
    @BindView(R.id.webview)
    public WebView mWebView;
    @BindView(R.id.title)
    public TextView mTitle;
    @BindView(R.id.iv_point)
    public ImageView mIvPoint;
    @BindView(R.id.scroll_achieve)
    public ScrollView mScrollAchieve;

    /**
     * Cleared and refilled in place by loadAchievements and sortAchievements rather than replaced,
     * then the adapter is told the data changed.
     */
    public List<Achievement> achievements;
    public AchievementAdapter adapter;
    public RelativeLayout leftPad;
    public RelativeLayout rightPad;
    public RecyclerView achievementList;


    /**
     * Entry URL, with the agent appended, of the last store or record page started here. Back
     * handling compares the WebView's URL with it to decide when to leave the record view.
     */
    public String currentUrl = null;

    /**
     * Defaults to Store. onCreate overrides it from the intent, and any viewMode value other than
     * 0 or 1 leaves it as Store.
     */
    public ViewMode mViewMode = ViewMode.Store;
    public enum ViewMode {
        Achievement, Store, AchievementRecord
    }

    /**
     * Starts with a fresh empty list. In Achievement mode showAchievementView runs before the
     * adapter exists, which is why the callback in loadAchievements checks the adapter for null.
     */
    public final void setupRecyclerView() {
        achievements = new ArrayList<>();

        switch (mViewMode) {
            case Achievement:
                showAchievementView();
                break;
            case AchievementRecord:
                break;
            case Store:
                break;
        }

        leftPad = findViewById(R.id.left_pad);
        rightPad = findViewById(R.id.right_pad);

        achievementList = findViewById(R.id.lv_achievement);

        ScrollLayoutManager layoutManager = new ScrollLayoutManager(this, this);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        // With reverse layout on a vertical list, the first entry sits at the bottom and later
        // entries stack upward.
        layoutManager.setReverseLayout(true);

        achievementList.setLayoutManager(layoutManager);

        adapter = new AchievementAdapter(this, achievements);

        achievementList.setAdapter(adapter);
        achievementList.setOverScrollMode(RecyclerView.OVER_SCROLL_NEVER);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The title feature has to be requested before setContentView, or the request fails.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_achieve_store);

        ButterKnife.bind(this);

        // An absent extra reads as 0, so the store is shown by default.
        int intentViewMode = getIntent().getIntExtra("viewMode", 0);
        switch (intentViewMode) {
            case 0:
                mViewMode = ViewMode.Store;
                ToastHelper.logPage(this, "點數商城畫面");
                break;
            case 1:
                mViewMode = ViewMode.Achievement;
                ToastHelper.logPage(this, "成就系統畫面");
                break;
        }

        // No network only shows a toast; setup continues and the WebView stays hidden until a
        // later visibility check finds a connection.
        if (!AppUtils.isNetworkAvailable(this)) {
            AppUtils.showToast(this, getString(R.string.msg_err_openlink));
        }

        // setupItemClick uses the adapter built here, so these two calls cannot be swapped.
        setupRecyclerView();
        setupItemClick();
        loadExtraUrl();
    }


    @Override
    public void onStart() {
        super.onStart();
        // Runs every time the activity becomes visible again, for example after coming back from
        // the login screen, so points and the list are refetched then.
        refreshPoints();

        if (mViewMode == ViewMode.Achievement) {
            loadAchievements();
        } else {
            showStoreView();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // The WebView is visible only in Store mode with a network connection. The record page is
        // kept invisible here even when online.
        if (mViewMode == ViewMode.Store || mViewMode == ViewMode.AchievementRecord) {
            if (AppUtils.isNetworkAvailable(this)) {
                if (mViewMode == ViewMode.Store) mWebView.setVisibility(View.VISIBLE);
                else mWebView.setVisibility(View.INVISIBLE);
            } else mWebView.setVisibility(View.INVISIBLE);
        }


        // An empty token shows a login prompt. Yes starts LoginActivity, and no closes this
        // screen. The activity's own intent is retargeted, so its extras go along to the login
        // screen.
        String token = CloudAccount.getToken(this);
        if (AppUtils.isEmpty(token)) {
            String message = "";
            if (mViewMode == ViewMode.Achievement) {
                ToastHelper.logEvent(this, "成就系統-要求登入");
                message = "請登入以挑戰任務拿點數~";
            } else {
                ToastHelper.logEvent(this, "點數商城-要求登入");
                message = "請登入以使用點數換好禮~";
            }

            DialogHelper.showConfirm(this, "提示訊息",
                    message,
                    "立即登入",
                    "先不用",
                    yes -> {
                        if (yes) {
                            if (mViewMode == ViewMode.Achievement) {
                                ToastHelper.logEvent(this, "成就系統-點選登入");
                            } else {
                                ToastHelper.logEvent(this, "點數商城-點選登入");
                            }
                            Intent intent = getIntent();
                            intent.setClass(this, LoginActivity.class);
                            startActivityForResult(intent, 9002);
                        } else {
                            if (mViewMode == ViewMode.Achievement) {
                                ToastHelper.logEvent(this, "成就系統-取消登入");
                            } else {
                                ToastHelper.logEvent(this, "點數商城-取消登入");
                            }

                            finish();
                        }
                    }
            );

        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful login reloads the deep-link page. Points and achievements are
        // refreshed by onStart when this activity shows again.
        if (requestCode == 9002 && resultCode == RESULT_OK) {
            loadExtraUrl();
        }
    }

    @OnClick({R.id.btn_back, R.id.left_pad, R.id.right_pad})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.btn_back:
                // A tag equal to the btn_back string marks a top-level page, so the activity
                // closes. On the record page's entry URL, back returns to the native achievement
                // list; anywhere else it steps back in the WebView history.
                if (mBtnBack.getTag().equals(getString(R.string.btn_back))) {
                    finish();
                } else {
                    if (mViewMode == ViewMode.AchievementRecord && mWebView.getUrl().equalsIgnoreCase(currentUrl)) {
                        showAchievementView();
                    } else mWebView.goBack();
                }
                break;
            case R.id.left_pad:
                showStoreView();
                break;
            case R.id.right_pad:
                // The record page needs login. The tag is set first so that back navigates instead
                // of closing the activity.
                if (checkLoggedIn()) {
                    mBtnBack.setTag("上一頁");
                    showAchievementRecord();
                }
                break;
        }
    }

    /**
     * Returns true when the account is bound. Otherwise it shows a toast, starts LoginActivity
     * with request code 9002 and returns false.
     */
    public final boolean checkLoggedIn() {
        if (CloudAccount.isBoundToCloud(this) == false) {
            AppUtils.showToast(this, "請先登入後才能使用～");
            Intent intent = getIntent();
            intent.setClass(this, LoginActivity.class);
            startActivityForResult(intent, 9002);
            return false;
        }

        return true;
    }

    public final void showAchievementRecord() {
        mTitle.setText("成就系統");

        mViewMode = ViewMode.AchievementRecord;
        setupWebView();


        mScrollAchieve.setVisibility(View.GONE);
        // History is cleared before loading, so back cannot return to the store pages seen
        // earlier.
        currentUrl = UrlHelper.appendAgent(this, "https://www.points-app.example/invoice/bouns-log");
        DebugLog.log(currentUrl);
        mWebView.clearHistory();
        mWebView.loadUrl(currentUrl);
    }

    public final void showAchievementView() {
        mTitle.setText("成就系統");

        mViewMode = ViewMode.Achievement;
        // The native list is a top-level view, so back from it closes the activity.
        mBtnBack.setTag(getString(R.string.btn_back));

        mScrollAchieve.setVisibility(View.VISIBLE);
        mWebView.setVisibility(View.GONE);

        if (CloudAccount.isBoundToCloud(this)) {
            mTvPoint.setVisibility(View.VISIBLE);
            mIvPoint.setVisibility(View.VISIBLE);
        } else {
            mTvPoint.setVisibility(View.GONE);
            mIvPoint.setVisibility(View.GONE);
        }

        loadAchievements();
    }

    public final void showStoreView() {
        mTitle.setText("點數商城");

        mViewMode = ViewMode.Store;
        mScrollAchieve.setVisibility(View.GONE);
        mBtnBack.setTag(getString(R.string.btn_back));

        setupWebView();

        try {
            currentUrl = UrlHelper.appendAgent(this, "https://www.points-app.example/invoice/mall");
            mWebView.loadUrl(currentUrl);
            // History is cleared one second after the load is started, not at once, so the new
            // mall page is the history's start point.
            mWebView.postDelayed(() -> mWebView.clearHistory(), 1000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void refreshPoints() {
        // Shows the stored point count at once, then replaces it in the fetch callback with the
        // value in the "Pref_Point" preference. The callback reads the preference, not the
        // response.
        mTvPoint.setText(main.formatNumber(String.valueOf(CloudAccount.getPoint(this))));

        ApiClient.getInstance().fetchPoints(response -> {
            int point = AppUtils.getInt(this, "Pref_Point", 0);
            mTvPoint.setText(main.formatNumber(String.valueOf(point)));
        });
    }

    public final void loadAchievements() {
        ApiClient.getInstance().fetchAchievements(response -> {
            // The list comes from the "achievement_content" preference, not the callback argument.
            // The default "[]" yields an empty array and so an empty list.
            String text = AppUtils.getString(this, "achievement_content", "[]");
            Achievement[] list = new Gson().fromJson(text, Achievement[].class);
            achievements.clear();
            achievements.addAll(Arrays.asList(list));
            sortAchievements();

            if (adapter != null) adapter.notifyDataSetChanged();
        });
    }

    /**
     * Drops null items, items with null points and items with points equal to "0". It then keeps
     * the rest in their original order, but moves items whose category equals their type after all
     * others. Example: A (category x, type y), B (category z, type z), C (points "0"), D (category
     * p, type q) becomes A, D, B.
     */
    public final void sortAchievements() {
        // 略過沒有點數的項目，category 與 type 相同的項目排在最後
        try {
            List<Achievement> list1 = new ArrayList();
            List<Achievement> list2 = new ArrayList();
            for (int i = 0; i < achievements.size(); i++) {
                Achievement item = achievements.get(i);

                if (item == null) continue;
                if (item.getPoints() == null) {
                    continue;
                }
                if (item.getPoints().equals("0")) continue;

                if (item.getCategory().equals(item.getType())) {
                    list2.add(item);
                } else {
                    list1.add(item);
                }
            }

            achievements.clear();
            achievements.addAll(list1);
            achievements.addAll(list2);
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }

    }

    public final void setupItemClick() {
        // Needs login, and completed items do nothing. The actions scan, record and barcode each
        // finish with their own result code (713, 711 and 712). An empty action, or any other
        // value, leaves the screen as it is.
        adapter.setOnItemClickListener((view, i) -> {
            if (checkLoggedIn()) {
                if (!achievements.get(i).isCompleted()) {
                    String action = achievements.get(i).getAction();
                    switch (action) {
                        case "":
                            break;
                        case "scan":
                            ToastHelper.logEvent(this, "成就系統-點選掃描");
                            setResult(713);
                            finish();
                            break;
                        case "record":
                            ToastHelper.logEvent(this, "成就系統-點選存錢");
                            setResult(711);
                            finish();
                            break;
                        case "barcode":
                            ToastHelper.logEvent(this, "成就系統-點選手機條碼");
                            setResult(712);
                            finish();
                            break;
                    }
                }
            }
        });
    }

    /**
     * Runs each time the store or record view is shown. It reinstalls both clients and wipes
     * cache, form data and history through clearWebCache.
     */
    @SuppressLint("setJavaScriptEnabled")
    public void setupWebView() {
        WebSettings ws = mWebView.getSettings();
        ws.setJavaScriptEnabled(true);

        ws.setJavaScriptCanOpenWindowsAutomatically(true);
        ws.setDomStorageEnabled(true);
        ws.setAppCacheEnabled(true);
        mWebView.setWebChromeClient(new WebChromeClient());
        mWebView.setWebViewClient(new StoreWebViewClient());

        mWebView.getSettings().setBuiltInZoomControls(true);//支援縮放
        mWebView.getSettings().setDisplayZoomControls(false);//不顯示縮放按鈕

        // History is cleared here as well, so entering either web view starts with no back stack.
        clearWebCache();

        if (AppUtils.isNetworkAvailable(this)) {
            mWebView.setVisibility(View.VISIBLE);
        } else mWebView.setVisibility(View.INVISIBLE);
    }

    public void clearWebCache() {
        mWebView.clearHistory();
        mWebView.clearCache(true);
        mWebView.clearFormData();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Only the first back event of a press is handled, not auto-repeats. Each branch that
        // navigates returns true to consume the key. A top-level tag closes the activity and still
        // falls through to the default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            if (mBtnBack.getTag().equals(getString(R.string.btn_back))) {
                finish();
            } else if (mWebView.canGoBack()) {
                if (mViewMode == ViewMode.AchievementRecord && mWebView.getUrl().equalsIgnoreCase(currentUrl)) {
                    showAchievementView();
                } else mWebView.goBack();

                return true;
            } else {
                // On the record view with no WebView history left, back returns to the achievement
                // list rather than closing the activity.
                if (mViewMode == ViewMode.AchievementRecord) {
                    showAchievementView();
                    return true;
                }
            }

        }
        return super.onKeyDown(keyCode, event);
    }

    public final void loadExtraUrl() {
        // The suffix is appended to a fixed site prefix. The host check then rejects any suffix
        // that would change the parsed host, for example one that goes on with
        // ".other.example/...".
        String targeMarketUrl = getIntent().getStringExtra("market_suffix");
        if (AppUtils.isEmpty(targeMarketUrl)) return;

        String marketUrl = "https://www.points-app.example" + targeMarketUrl;
        if (!"www.points-app.example".equalsIgnoreCase(Uri.parse(marketUrl).getHost())) return;

        // The load is delayed by 500 ms and skipped if the WebView is gone by then.
        Handler handler = new Handler();
        handler.postDelayed(() -> {
            if (mWebView != null)
                mWebView.loadUrl(UrlHelper.appendAgent(this, marketUrl));
        }, 500);
    }

    /**
     * An inner class, so it can reach the activity's WebView, mode, back button and currentUrl.
     */
    class StoreWebViewClient extends WebViewClient {

        public StoreWebViewClient() {
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            DebugLog.log("valneria", "url:" + url);
            // A flip link toggles the WebView between 0 and -90 degrees of rotation and scrolls to
            // half the content height. Any other URL resets the rotation to 0.
            if (url.contains("type=seven&flip=1")) {
                //翻轉頁面至90度
                float i = mWebView.getRotation();
                mWebView.setRotation(i == -90 ? 0 : -90);
                mWebView.scrollTo(0, mWebView.getContentHeight() / 2);
                return true;
            } else mWebView.setRotation(0);

            // The success page refreshes points and is left for the WebView to load itself
            // (false). The bonus-list path switches to the native achievement list instead of
            // loading.
            if (url.indexOf("/invoice/success") >= 0) {
                refreshPoints();
                return false;
            } else if (url.indexOf("/invoice/bouns-list") >= 0) {
                showAchievementView();
                return true;
            } else if (url.indexOf("/invoice/redeem-detail") >= 0 || url.contains("/invoice/redeem-record")) {
            } else if (url.indexOf("https://www.points-app.example") >= 0) {
            } else if (url.startsWith("market://details?id=") || url.contains("store/apps/details?id=")
            || url.startsWith("line://") || url.startsWith("https://line.me") || !url.startsWith("http")) {
                DebugLog.log("valneria", "start intent url:"+ url);
                // App store links, chat links and any non-http scheme go to an external app. If no
                // app can handle them, false lets the WebView try the URL itself.
                Intent _intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                try {
                    startActivity(_intent);
                    return true;
                } catch (ActivityNotFoundException e) {
                    return false;
                }
            } else if (url.startsWith("https://m.buy123.com.tw")) {
                // This shop's pages open in a separate WebViewController screen with a fixed
                // title. The URL is passed under both "KEYS_URL" and "url".
                Intent intent = new Intent(AchieveStoreActivity.this, WebViewController.class);
                intent.putExtra("KEYS_URL", url);
                intent.putExtra("KEYS_TITLE", "Money x 生活市集");
                intent.putExtra("url", url);
                startActivity(intent);
                return true;
            }

            // Everything not handled above is loaded in the same WebView, so it stays inside this
            // screen and goes into its history.
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description,
                                    String failingUrl) {
            // Errors are only logged. The WebView's visibility and the back tag are left
            // unchanged.
            DebugLog.log("onReceivedError",
                    "onReceivedError = " + errorCode);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            DebugLog.log(url);
            DebugLog.log("Ori URL:" + currentUrl);

            // Resets the back tag after each page. The achievement view is always top level. In
            // the store, either currentUrl or the plain mall URL without the agent counts as the
            // top page, and any deeper store page gets "上一頁". Every other mode gets "上一頁", so back
            // navigates inside the WebView.
            if (mViewMode == ViewMode.Achievement) {
                mBtnBack.setTag(getString(R.string.btn_back));
            } else if (mViewMode == ViewMode.Store) {
                if (url.equals(currentUrl) || url.equalsIgnoreCase("https://www.points-app.example/invoice/mall")) {
                    mBtnBack.setTag(getString(R.string.btn_back));
                } else {
                    mBtnBack.setTag("上一頁");
                }
            } else {
                mBtnBack.setTag("上一頁");
            }
        }

        @Override
        public void onPageCommitVisible(WebView view, String url) {
            super.onPageCommitVisible(view, url);
        }
    }
}
