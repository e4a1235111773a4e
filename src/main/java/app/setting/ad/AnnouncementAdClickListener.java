package app.setting.ad;

import android.content.Intent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.lib.valneria.R;

import valneria.viewcontroller.LoginActivity;
import valneria.viewcontroller.WebViewController;
import valneria.viewcontroller.fragment.HomeFragment;

import app.account.CloudAccount;
import app.core.ad.AdInfo;
import app.core.ad.GroupBroadcastAdHelper;
import app.util.tracking.ToastHelper;
import app.common.AppUtils;

public class AnnouncementAdClickListener implements View.OnClickListener {

	public final HomeFragment fragment;
	public final AdInfo ad;

	public AnnouncementAdClickListener(HomeFragment fragment, AdInfo mAnnAdInfo) {
		this.fragment = fragment;
		this.ad = mAnnAdInfo;
	}

	@Override
	public void onClick(View v) {
		ToastHelper.logEvent(fragment.ka(), "點擊廣告-最新公告,標題:" + ad.getTitle()
				+ ", 連結:" + ad.getUrl());

		if (GroupBroadcastAdHelper.needsLogin(fragment.ka())
				&& AppUtils.isEmpty(CloudAccount.getToken(fragment.ka()))) {
			AppUtils.showToast(fragment.ka(), ad.getLoginMessage());
			Intent intent = new Intent();
			intent.setClass(fragment.ka(), LoginActivity.class);
			fragment.startActivity(intent);
		} else {
			GroupBroadcastAdHelper.markClicked(fragment.ka());
			if (!GroupBroadcastAdHelper.shouldKeepShowing(fragment.ka())) {
				try {
					Animation anim = AnimationUtils.loadAnimation(fragment.ka(), R.anim.alpha_down);
					fragment.mGroupBroadcast.startAnimation(anim);
					fragment.mGroupBroadcast.setVisibility(View.GONE);
				} catch (Exception e) {
					fragment.mGroupBroadcast.setVisibility(View.GONE);
				}
			}
			Intent intent = new Intent();
			intent.setClass(fragment.ka(), WebViewController.class);
			intent.putExtra("KEYS_URL", ad.getUrl() + "?access_token="
					+ CloudAccount.getToken(fragment.ka()));
			intent.putExtra("KEYS_TITLE", ad.getWebTitle());
			fragment.startActivity(intent);
		}

	}
}
