/*
 * Shows the news page in a WebView and intercepts selected links to open native screens or
 * external apps instead. NewsWebViewClient records each started page in currentUrl, and
 * shouldOverrideUrlLoading compares against it to reload the same address in place. The back key
 * walks the WebView history before closing the screen.
 */
package valneria.viewcontroller;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.lib.valneria.R;

import app.util.UrlHelper;
import app.account.CloudAccount;
import app.base.BaseActivity;
import app.common.AppUtils;

public class NewsWebActivity extends BaseActivity {

    @BindView(R.id.text_title)
    public TextView mTitle;
    @BindView(R.id.btn_refresh)
    public Button mBtnRefresh;
    @BindView(R.id.header)
    public RelativeLayout mHeader;
    @BindView(R.id.webview)
    public WebView mWebView;

    public LinearLayout mRoot;

    public String currentUrl = null;

    /**
     * Clears back history, the cache including its disk files (the true argument), and saved form
     * data.
     */
    public void clearWebCache() {
        mWebView.clearHistory();
        mWebView.clearCache(true);
        mWebView.clearFormData();
    }

    /**
     * Loads the news address after UrlHelper appends agent information. JavaScript, automatic
     * window opening and DOM storage are enabled, and LOAD_NO_CACHE makes pages come from the
     * network.
     */
    public final void setupWebView() {
        mWebView.setWebViewClient(new NewsWebViewClient());
        mWebView.setWebChromeClient(new WebChromeClient());
        String newsUrl = "https://www.finance-news.example/ledger/";
        newsUrl = UrlHelper.appendAgent(this, newsUrl);
        Log.e("valneria", "news url: " + newsUrl);
        mWebView.loadUrl(newsUrl);

        WebSettings setting = mWebView.getSettings();
        setting.setJavaScriptEnabled(true);
        setting.setJavaScriptCanOpenWindowsAutomatically(true);
        setting.setDomStorageEnabled(true);
        setting.setAppCacheEnabled(true);
        setting.setCacheMode(WebSettings.LOAD_NO_CACHE);
        clearWebCache();
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_webview);
        ButterKnife.bind(this);

        setupWebView();
    }


    class NewsWebViewClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView webView, String url, Bitmap facIcon) {
            super.onPageStarted(webView, url, facIcon);
            // Records the page being loaded so a later link to the same address can be recognised.
            NewsWebActivity.this.currentUrl = url;
        }

        @Override
        public void onReceivedError(final WebView view,
                                    int errorCode, final String description,
                                    final String failingUrl) {
            // stopLoading and clearView are guarded separately, so a failure in one still lets the
            // other run and the message appear.
            try {
                view.stopLoading();
            } catch (Exception e) {
            }
            try {
                view.clearView();
            } catch (Exception e) {
            }

            // The message depends on connectivity: with no network it reports a link-open failure,
            // otherwise a page receive error.
            if (!AppUtils.isNetworkAvailable(NewsWebActivity.this)) {
                AppUtils.showMessage(NewsWebActivity.this, getString(R.string.msg_err_openlink));
            } else {
                AppUtils.showMessage(NewsWebActivity.this, getString(R.string.msg_web_recive_error));
            }
            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Log.e("valneria", url);

            // Matching is by substring anywhere in the URL, and branches are tried in order.
            // Returning true means the WebView does not load the link itself.
            if (url.indexOf("https://www.finance-news.example/invoice/mall") >= 0) {
                Intent intent = new Intent();
                intent.setClass(NewsWebActivity.this, AchieveStoreActivity.class);
                startActivity(intent);
                return true;
            } else if (url.indexOf("https://www.finance-news.example/pay") >= 0) {
                // Pay links need a stored token. Without one, a message is shown and the link is
                // swallowed; with one, WebViewController opens in PayCenter mode with the token
                // added as the access_token query value.
                if (AppUtils.isEmpty(CloudAccount.getToken(NewsWebActivity.this))) {
                    AppUtils.showMessage(NewsWebActivity.this, "請先登入後才可使用繳費功能～");
                    return true;
                } else {
                    Intent intent = new Intent();
                    intent.setClass(NewsWebActivity.this, WebViewController.class);
                    intent.putExtra("KEYS_URL", "https://www.finance-news.example/pay?access_token=" + CloudAccount.getToken(NewsWebActivity.this));
                    intent.putExtra("KEYS_MODE", WebViewController.WebMode.PayCenter);
                    startActivity(intent);
                    return true;
                }

            } else if (url.startsWith("market://details?id=")
                    || url.contains("store/apps/details?id=")) {
                // Store links are handed to whichever app handles them; if none does, returning
                // false lets the WebView try to load the link itself.
                Intent intent = new Intent(
                        Intent.ACTION_VIEW, Uri.parse(url));
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    return false;
                }
                return true;
            } else if (url.startsWith("line://") || url.startsWith("https://line.me")) {
                // LINE links follow the same pattern as store links, including the fallback to the
                // WebView when no app is found.
                Intent intent = new Intent(
                        Intent.ACTION_VIEW, Uri.parse(url));
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    return false;
                }
                return true;

            } else if (url != null && url.equalsIgnoreCase(currentUrl)) { // use same webview
                // A link to the current page, compared ignoring case, is reloaded in this same
                // view.
                view.loadUrl(url);
                return true;
            } else
            {
                return super.shouldOverrideUrlLoading(view, url);
            }
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back press, with repeat count 0, is handled: it goes back in history when
        // possible. Otherwise it finishes the activity and still passes the key to super.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            if (mWebView.canGoBack()) {
                mWebView.goBack();
                return true;
            }

            this.finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @OnClick({R.id.btn_back, R.id.btn_refresh})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.btn_refresh:
                mWebView.reload();
                break;
        }
    }
}
