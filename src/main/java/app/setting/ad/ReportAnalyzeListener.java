package app.setting.ad;

import com.lib.valneria.R;

import app.callback.ResultCallback;
import app.common.DialogHelper;
import valneria.viewcontroller.fragment.HomeFragment;

/**
 * Shows the report ReportAnalyzer made for the home page's 報表 button.
 */
public class ReportAnalyzeListener implements ResultCallback<String> {

	public final HomeFragment fragment;

	public ReportAnalyzeListener(HomeFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onResult(String report) {
		DialogHelper.showAlert(fragment.getHostActivity(), fragment.getString(R.string.home_report), report);
	}
}
