/*
 * Starts SettingActivity from the fragment's host activity with the extra kind set to "backup" and
 * request code 4001. The result therefore comes back to the host activity's onActivityResult, not
 * the fragment's.
 */
package app.setting.ad;

import android.content.DialogInterface;
import android.content.Intent;

import valneria.viewcontroller.SettingActivity;
import valneria.viewcontroller.fragment.HomeFragment;

/**
 * 設定 in the auto-backup hint: opens the settings at the backup preference.
 */
public class BackupSettingClickListener implements DialogInterface.OnClickListener {

	public final HomeFragment fragment;

	public BackupSettingClickListener(HomeFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		Intent intent = new Intent(fragment.getHostActivity(), SettingActivity.class);
		intent.putExtra("kind", "backup");
		// The host activity, not the fragment, starts the request, so 4001 must be handled there.
		fragment.getHostActivity().startActivityForResult(intent, 4001);
	}
}
