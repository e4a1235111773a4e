/*
 * Sends the user from the new-version dialog to the app's listing in the store.
 */
package app.setting.ad;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import valneria.viewcontroller.fragment.HomeFragment;

/**
 * 給個評價 in the new-version dialog: opens this app's page in the store.
 */
public class VersionMarkClickListener implements DialogInterface.OnClickListener {

	public final HomeFragment fragment;

	public VersionMarkClickListener(HomeFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// The id comes from the host's own package name, so the link always matches the installed
		// app; the market scheme is handled by the store app.
		fragment.startActivity(new Intent(Intent.ACTION_VIEW,
				Uri.parse("market://details?id=" + fragment.getHostActivity().getPackageName())));
	}
}
