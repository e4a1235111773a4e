package app.setting.ad;

import android.view.View;

import app.util.ad.AdInfo;
import app.util.ad.TextToastAdHelper;
import valneria.viewcontroller.fragment.HomeFragment;

/**
 * Shows the text toast ad (Toast廣告) on the home page, or hides it when there is none.
 */
public class TextToastAdView implements Runnable {

	public final HomeFragment fragment;

	public TextToastAdView(HomeFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void run() {
		if (fragment.mTextToastAD == null) {
			return;
		}
		AdInfo ad = TextToastAdHelper.getAd(fragment.requireContext());
		if (ad != null) {
			fragment.mTextToastAD.setText(ad.getTitle());
			fragment.mTextToastAD.setVisibility(View.VISIBLE);
			fragment.mTextToastAD.setOnClickListener(new ToastAdClickListener(this, ad));
		} else {
			fragment.mTextToastAD.setVisibility(View.GONE);
		}
	}
}
