/*
 * Stores the tapped position of the first-run language list in the fragment; nothing is applied
 * until OK reads it back through getLangIndex.
 */
package app.setting.ad;

import android.content.DialogInterface;

import valneria.viewcontroller.fragment.HomeFragment;

/**
 * A pick in the first-run language list (listLangArray).
 */
public class LanguageChoiceClickListener implements DialogInterface.OnClickListener {

	public final HomeFragment fragment;

	public LanguageChoiceClickListener(HomeFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		HomeFragment.setLangIndex(fragment, which);
	}
}
