/*
 * Runs when the template-name dialog closes. It stores the named template through TemplateDao,
 * reports success or failure with a toast and a logged event, and then, only in template mode,
 * closes or clears the form depending on which button opened the dialog.
 */
package app.setting.ad;

import android.app.Activity;
import android.view.View;

import com.lib.valneria.R;
import com.lib.valneria.main;

import app.common.AppUtils;
import app.common.DialogHelper;
import app.util.TemplateDao;
import app.util.tracking.ToastHelper;
import valneria.enums.ERecordMode;
import valneria.model.DataCycle;
import valneria.viewcontroller.fragment.ExpenseFragment;

/**
 * Stores the template under the name given in the dialog. In template mode Save then closes the
 * form and save-and-new clears it for the next template.
 */
public class TemplateSaveCallback implements DialogHelper.InputCallback {

	public final ExpenseFragment fragment;
	public final DataCycle dataTemplet;
	public final View view;

	public TemplateSaveCallback(ExpenseFragment fragment, DataCycle dataTemplet, View view) {
		this.fragment = fragment;
		this.dataTemplet = dataTemplet;
		this.view = view;
	}

	@Override
	public void onResult(boolean isSuccess, String text) {
		// Cancel or a blank name leaves the form as it was.
		if (!isSuccess || AppUtils.isEmpty(text)) {
			return;
		}
		dataTemplet.Name = text;
		// An update only happens when an existing template is being edited in template mode; any
		// other case inserts a new one.
		boolean isNew = !(fragment.bEdit && fragment.mRecording == ERecordMode.Templet);
		if (!new TemplateDao().save(fragment.getActivity(), dataTemplet, isNew)) {
			ToastHelper.logEvent(fragment.getActivity(), "記一筆-儲存常用收支失敗");
			main.showToast(fragment.getActivity(), fragment.getString(R.string.ex_templet_fail), false);
			return;
		}
		ToastHelper.logEvent(fragment.getActivity(), "記一筆-儲存常用收支成功");
		main.showToast(fragment.getActivity(), fragment.getString(R.string.ex_templet_saved), false);
		fragment.templetName = text;
		if (fragment.mRecording == ERecordMode.Templet) {
			// Save returns RESULT_OK with the fragment's intent and closes the page, while
			// save-and-new resets the money to "0", the remark and the name so the next template
			// starts empty.
			if (view == fragment.mBtnSave) {
				fragment.getActivity().setResult(Activity.RESULT_OK, fragment.intent);
				fragment.closePage();
			} else {
				fragment.templetName = null;
				fragment.mEdMoney.setText("0");
				fragment.mEdRemark.setText("");
			}
		}
	}
}
