/*
 * Handles a tap on the text toast ad shown in a TextToastAdView's fragment. Each tap is logged.
 * When the ad needs login and no account token is stored, the ad's login hint is shown and the
 * login screen opens, and the click is not recorded. Otherwise the click is recorded, the toast
 * fades out and is hidden unless the helper says it should stay, and the ad link opens in the
 * in-app web view with the agent appended.
 */
package app.setting.ad;

import android.content.Intent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.lib.valneria.R;

import valneria.viewcontroller.LoginActivity;
import valneria.viewcontroller.WebViewController;

import app.account.CloudAccount;
import app.util.UrlHelper;
import app.util.ad.AdInfo;
import app.util.ad.TextToastAdHelper;
import app.util.tracking.ToastHelper;
import app.common.AppUtils;
import app.common.DebugLog;

public class ToastAdClickListener implements android.view.View.OnClickListener {

	public final TextToastAdView toastAdView;
	public final AdInfo ad;

	public ToastAdClickListener(TextToastAdView toastAdView, AdInfo ad) {
		this.toastAdView = toastAdView;
		this.ad = ad;
	}


	@Override
	public void onClick(View v) {
		ToastHelper.logEvent(toastAdView.fragment.requireContext(), "點擊廣告-Toast廣告,標題:" + ad.getTitle()
				+ ", 連結:" + ad.getLink());

		if (TextToastAdHelper.needsLogin(toastAdView.fragment.requireContext())
				&& AppUtils.isEmpty(CloudAccount.getToken(toastAdView.fragment.requireContext()))) {
			AppUtils.showToast(toastAdView.fragment.requireContext(), ad.getLoginHint());
			Intent intent = new Intent();
			intent.setClass(toastAdView.fragment.requireContext(), LoginActivity.class);
			toastAdView.fragment.startActivity(intent);
		} else {
			TextToastAdHelper.markClicked(toastAdView.fragment.requireContext());
			// This check runs after markClicked, so the helper's decision already counts this
			// click.
			if (!TextToastAdHelper.shouldKeepShowing(toastAdView.fragment.requireContext())) {
				try {
					Animation anim = AnimationUtils.loadAnimation(toastAdView.fragment.requireContext(),
							R.anim.alpha_down);
					toastAdView.fragment.mTextToastAD.startAnimation(anim);
					DebugLog.log("API", "Hide Toast AD!!");
					toastAdView.fragment.mTextToastAD.setVisibility(View.GONE);
				} catch (Exception e) {
					toastAdView.fragment.mTextToastAD.setVisibility(View.GONE);
				}
			}
			Intent intent = new Intent();
			intent.setClass(toastAdView.fragment.requireContext(), WebViewController.class);
			intent.putExtra("KEYS_URL", UrlHelper.appendAgent(toastAdView.fragment.requireContext(), ad.getLink()));
			intent.putExtra("KEYS_TITLE", ad.getPageTitle());
			toastAdView.fragment.startActivity(intent);
		}
	}
}
