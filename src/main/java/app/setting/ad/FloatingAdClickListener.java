/*
 * Handles a tap on the floating image ad held by an ImageAdView's fragment. The tap is always
 * logged. A signed-out user gets the ad's login hint and the login screen when the ad needs login.
 * Otherwise the click is recorded, the floating image fades out and is hidden unless the helper
 * says to keep it, and the ad link opens in the in-app web view with the agent appended.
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
import app.util.ad.ImageAdHelper;
import app.util.tracking.ToastHelper;
import app.common.AppUtils;

public class FloatingAdClickListener implements View.OnClickListener {

	public final ImageAdView imageAdView;
	public final AdInfo ad;

	public FloatingAdClickListener(ImageAdView imageAdView, AdInfo ad) {
		this.imageAdView = imageAdView;
		this.ad = ad;
	}

	@Override
	public void onClick(View v) {
		ToastHelper.logEvent(imageAdView.fragment.requireContext(), "點擊廣告-浮球廣告,標題:" + ad.getTitle()
				+ ", 連結:" + ad.getLink());

		// Login is required only when the ad needs it and no account token is stored, and in that
		// case the click is not recorded.
		if (ImageAdHelper.needsLogin(imageAdView.fragment.requireContext())
				&& AppUtils.isEmpty(CloudAccount.getToken(imageAdView.fragment.requireContext()))) {
			AppUtils.showToast(imageAdView.fragment.requireContext(), ad.getLoginHint());
			Intent intent = new Intent();
			intent.setClass(imageAdView.fragment.requireContext(), LoginActivity.class);
			imageAdView.fragment.startActivity(intent);
		} else {
			ImageAdHelper.markClicked(imageAdView.fragment.requireContext());
			// The click is recorded first, so shouldKeepShowing decides whether the ad stays with
			// this click already counted.
			if (!ImageAdHelper.shouldKeepShowing(imageAdView.fragment.requireContext())) {
				try {
					Animation anim = AnimationUtils.loadAnimation(imageAdView.fragment.requireContext(),
							R.anim.alpha_down);
					imageAdView.fragment.mImageAD.startAnimation(anim);
					imageAdView.fragment.mImageAD.setVisibility(View.GONE);
				} catch (Exception e) {
					imageAdView.fragment.mImageAD.setVisibility(View.GONE);
				}
			}
			Intent intent = new Intent();
			intent.setClass(imageAdView.fragment.requireContext(), WebViewController.class);
			intent.putExtra("KEYS_URL", UrlHelper.appendAgent(imageAdView.fragment.requireContext(), ad.getLink()));
			intent.putExtra("KEYS_TITLE", ad.getPageTitle());
			imageAdView.fragment.startActivity(intent);
		}
	}
}
