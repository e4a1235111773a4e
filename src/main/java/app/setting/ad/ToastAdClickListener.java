package app.setting.ad;

import android.content.Intent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.lib.valneria.R;

import valneria.viewcontroller.LoginActivity;
import valneria.viewcontroller.WebViewController;

import app.account.CloudAccount;
import app.core.ad.AdInfo;
import app.core.ad.TextToastAdHelper;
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
		ToastHelper.logEvent(toastAdView.fragment.ka(), "點擊廣告-Toast廣告,標題:" + ad.getTitle()
				+ ", 連結:" + ad.getUrl());

		if (TextToastAdHelper.needsLogin(toastAdView.fragment.ka())
				&& AppUtils.isEmpty(CloudAccount.getToken(toastAdView.fragment.ka()))) {
			AppUtils.showToast(toastAdView.fragment.ka(), ad.getLoginMessage());
			Intent intent = new Intent();
			intent.setClass(toastAdView.fragment.ka(), LoginActivity.class);
			toastAdView.fragment.startActivity(intent);
		} else {
			TextToastAdHelper.markClicked(toastAdView.fragment.ka());
			if (!TextToastAdHelper.shouldKeepShowing(toastAdView.fragment.ka())) {
				try {
					Animation anim = AnimationUtils.loadAnimation(toastAdView.fragment.ka(),
							R.anim.alpha_down);
					toastAdView.fragment.mTextToastAD.startAnimation(anim);
					DebugLog.log("API", "Hide Toast AD!!");
					toastAdView.fragment.mTextToastAD.setVisibility(View.GONE);
				} catch (Exception e) {
					toastAdView.fragment.mTextToastAD.setVisibility(View.GONE);
				}
			}
			Intent intent = new Intent();
			intent.setClass(toastAdView.fragment.ka(), WebViewController.class);
			intent.putExtra("KEYS_URL", ad.getUrl() + "?access_token="
					+ CloudAccount.getToken(toastAdView.fragment.ka()));
			intent.putExtra("KEYS_TITLE", ad.getWebTitle());
			toastAdView.fragment.startActivity(intent);
		}
	}
}
