package app.setting.ad;

import android.content.DialogInterface;

import com.lib.valneria.R;
import com.lib.valneria.main;

import app.common.AppUtils;
import valneria.viewcontroller.fragment.HomeFragment;

/**
 * OK in the first-run language list: stores the picked language (keyLang, the codes of
 * pref_lang_values in listLangArray's order) and applies it; without a pick the list asks again.
 */
public class LanguageConfirmClickListener implements DialogInterface.OnClickListener {

	public final HomeFragment fragment;

	public LanguageConfirmClickListener(HomeFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		int index = HomeFragment.getLangIndex(fragment);
		if (index < 0) {
			HomeFragment.callInitLanguage(fragment);
			return;
		}
		main.language = fragment.getResources().getStringArray(R.array.pref_lang_values)[index];
		AppUtils.putString(fragment.getHostActivity(), "keyLang", main.language);
		main.applyLocale(fragment.getHostActivity(), main.language);
		fragment.refreshData();
	}
}
