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
import app.core.ad.ImageAdHelper;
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
		ToastHelper.logEvent(imageAdView.fragment.ka(), "點擊廣告-浮球廣告,標題:" + ad.getTitle()
				+ ", 連結:" + ad.getUrl());

		if (ImageAdHelper.needsLogin(imageAdView.fragment.ka())
				&& AppUtils.isEmpty(CloudAccount.getToken(imageAdView.fragment.ka()))) {
			AppUtils.showToast(imageAdView.fragment.ka(), ad.getLoginMessage());
			Intent intent = new Intent();
			intent.setClass(imageAdView.fragment.ka(), LoginActivity.class);
			imageAdView.fragment.startActivity(intent);
		} else {
			ImageAdHelper.markClicked(imageAdView.fragment.ka());
			if (!ImageAdHelper.shouldKeepShowing(imageAdView.fragment.ka())) {
				try {
					Animation anim = AnimationUtils.loadAnimation(imageAdView.fragment.ka(),
							R.anim.alpha_down);
					imageAdView.fragment.mImageAD.startAnimation(anim);
					imageAdView.fragment.mImageAD.setVisibility(View.GONE);
				} catch (Exception e) {
					imageAdView.fragment.mImageAD.setVisibility(View.GONE);
				}
			}
			Intent intent = new Intent();
			intent.setClass(imageAdView.fragment.ka(), WebViewController.class);
			intent.putExtra("KEYS_URL", ad.getUrl() + "?access_token="
					+ CloudAccount.getToken(imageAdView.fragment.ka()));
			intent.putExtra("KEYS_TITLE", ad.getWebTitle());
			imageAdView.fragment.startActivity(intent);
		}
	}
}
