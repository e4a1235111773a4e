/*
 * Shows a web page in a WebView with JavaScript and DOM storage turned on. The title comes from
 * KEYS_TITLE, or else from the web_mode_title array at the position of the KEYS_MODE mode, which
 * defaults to None. The page's own title fills in only when the title is still empty. Back, from
 * the device or the back button, walks the page history before closing, while the close button
 * finishes at once.
 */
package valneria.viewcontroller;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.lib.valneria.R;

import app.base.BaseActivity;
import app.common.AppUtils;

/**
 * In-app browser: opens the extra KEYS_URL with KEYS_TITLE as its title. Without a title the
 * WebMode of KEYS_MODE names the page (繳費中心, Money雜誌), else the page's own title is shown.
 */
public class WebViewController extends BaseActivity {

    /**
     * The order matters: ordinal() indexes web_mode_title, so that array must list its titles in
     * this same order.
     */
    public enum WebMode {
        PayCenter, None, Magazine
    }

    @BindView(R.id.text_title)
    public TextView mTitle;
    @BindView(R.id.webview)
    public WebView mWebView;

    public WebMode mMode = WebMode.None;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_controller);
        ButterKnife.bind(this);

        if (getIntent().getSerializableExtra("KEYS_MODE") != null) {
            mMode = (WebMode) getIntent().getSerializableExtra("KEYS_MODE");
        }
        String title = getIntent().getStringExtra("KEYS_TITLE");
        // Example: with no title and mode Magazine, this reads entry 2 of web_mode_title.
        if (AppUtils.isEmpty(title)) title = getResources().getStringArray(R.array.web_mode_title)[mMode.ordinal()];
        mTitle.setText(title);

        WebSettings setting = mWebView.getSettings();
        setting.setJavaScriptEnabled(true);
        setting.setDomStorageEnabled(true);
        // Setting a plain WebViewClient keeps link navigation inside this WebView instead of
        // handing it to another app.
        mWebView.setWebViewClient(new WebViewClient());
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String pageTitle) {
                // A title already set, from the extras or the array, is kept. The page's title is
                // used only while the text is empty.
                if (AppUtils.isEmpty(mTitle.getText().toString())) mTitle.setText(pageTitle);
            }
        });
        mWebView.loadUrl(getIntent().getStringExtra("KEYS_URL"));
    }

    /** Back steps back in the page first, then closes. */
    @Override
    public void onBackPressed() {
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @OnClick({R.id.btn_back, R.id.btn_close})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.btn_back:
                // Goes through onBackPressed, so the page history is stepped back before the
                // activity closes.
                onBackPressed();
                break;
            case R.id.btn_close:
                finish();
                break;
        }
    }
}
