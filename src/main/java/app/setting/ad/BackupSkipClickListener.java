package app.setting.ad;

import android.content.DialogInterface;

import com.lib.valneria.main;

import valneria.viewcontroller.fragment.HomeFragment;

/**
 * 略過 in the auto-backup hint: no more hints until the app starts again.
 */
public class BackupSkipClickListener implements DialogInterface.OnClickListener {

	public final HomeFragment fragment;

	public BackupSkipClickListener(HomeFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		main.backupFlag = 1;
	}
}
