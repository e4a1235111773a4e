/*
 * Handles the confirm button of the logout dialog on the settings screen. It signs out of the
 * cloud account, disables the logout preference so it cannot be tapped again, clears subscription
 * data and shows a success toast. It then removes all WebView cookies, so pages opened in the app
 * no longer send the old session's cookies.
 */
package app.setting;

import android.content.DialogInterface;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.lib.valneria.R;
import com.lib.valneria.main;

import valneria.helper.MemberHelper;
import valneria.viewcontroller.SettingActivity;

import app.account.CloudAccount;

public class LogoutClickListener implements DialogInterface.OnClickListener {
    public final SettingActivity activity;

    public LogoutClickListener(SettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // 登出
        CloudAccount.logout(activity);
        activity.findPreference("keyCWCloudLogout").setEnabled(false);
        MemberHelper.clearSubscribeData(activity);
        main.showToast(activity, activity.getString(R.string.str_logout_success), false);
        // 去除Cookie
        CookieSyncManager cookieSyncMngr = CookieSyncManager.createInstance(activity);
        CookieManager cookieManager = CookieManager.getInstance();
        // Session cookies and then all cookies are removed, and sync() writes the cleared store to
        // storage.
        cookieManager.setAcceptCookie(true);
        cookieManager.removeSessionCookie();
        cookieManager.removeAllCookie();
        cookieSyncMngr.sync();
    }
}
