package app.setting.ad;

import android.content.DialogInterface;
import android.view.View;

import valneria.viewcontroller.fragment.ExpenseFragment;

/**
 * OK on the zero money warning saves anyway, through the button that was pressed.
 */
public class ZeroMoneyConfirmListener implements DialogInterface.OnClickListener {

	public final ExpenseFragment fragment;
	public final View view;

	public ZeroMoneyConfirmListener(ExpenseFragment fragment, View view) {
		this.fragment = fragment;
		this.view = view;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		fragment.saveRecord(view);
	}
}
