package app.notification;

import android.app.Activity;
import android.content.Intent;

/**
 * Answer of the prompt before a push link opens in WebViewController: on yes the intent is started.
 */
public class WebViewCallback extends ExternalLinkCallback {

    public WebViewCallback(Activity activity, Intent intent) {
        super(activity, intent);
    }
}
