package app.setting.ad;

import android.content.DialogInterface;

import valneria.viewcontroller.fragment.HomeFragment;

/**
 * Cancel in the first-run language list: a language is needed, so the list asks again.
 */
public class LanguageCancelClickListener implements DialogInterface.OnClickListener {

	public final HomeFragment fragment;

	public LanguageCancelClickListener(HomeFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		HomeFragment.callInitLanguage(fragment);
	}
}
