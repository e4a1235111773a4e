/*
 * Closes the new-version dialog on OK and changes nothing else.
 */
package app.setting.ad;

import android.content.DialogInterface;

import valneria.viewcontroller.fragment.HomeFragment;

/**
 * OK in the new-version dialog.
 */
public class VersionOkClickListener implements DialogInterface.OnClickListener {

	public final HomeFragment fragment;

	public VersionOkClickListener(HomeFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
