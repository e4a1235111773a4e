package app.setting.ad;

import android.view.View;
import android.widget.AdapterView;

import valneria.helper.MemberHelper;
import valneria.helper.database.DBMethod;
import valneria.viewcontroller.fragment.ExpenseFragment;

/**
 * On a member's expense form the pay method is asked only for "m11" accounts.
 */
public class AccountSelectedListener implements AdapterView.OnItemSelectedListener {

	public final ExpenseFragment fragment;

	public AccountSelectedListener(ExpenseFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		if (MemberHelper.isMember(fragment.getActivity()) && fragment.mType == DBMethod.EKindMode.expense) {
			boolean pay = "m11".equals(fragment.Accountlist.get(position).Icon);
			fragment.mPayGroup.setVisibility(pay ? View.VISIBLE : View.GONE);
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}
}
