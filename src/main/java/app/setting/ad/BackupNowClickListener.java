package app.setting.ad;

import android.content.DialogInterface;

import com.lib.valneria.HomeActivity;
import com.lib.valneria.R;

import app.common.AppUtils;
import app.common.SequenceUtils;
import app.util.PermissionUtils;
import valneria.viewcontroller.fragment.HomeFragment;

/**
 * 立即備份 in the auto-backup hint: backs the ledger up like the menu's backup (which also
 * records the backup time).
 */
public class BackupNowClickListener implements DialogInterface.OnClickListener {

	public final HomeFragment fragment;

	public BackupNowClickListener(HomeFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		HomeActivity activity = (HomeActivity) fragment.getHostActivity();
		if (!PermissionUtils.requestExternalStoragePermissions(activity)) {
			AppUtils.showToast(activity, activity.getString(R.string.warrning_external_storage_permission));
		} else {
			activity.backupDatabase(SequenceUtils.generate(2));
		}
	}
}
