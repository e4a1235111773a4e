package app.setting.ad;

import android.view.MotionEvent;
import android.view.View;

import valneria.viewcontroller.fragment.ExpenseFragment;

/**
 * Lets the multi-line remark scroll inside the form's scroll view while it is touched.
 */
public class ExpenseTouchListener implements View.OnTouchListener {

	public final ExpenseFragment fragment;

	public ExpenseTouchListener(ExpenseFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		int action = event.getActionMasked();
		v.getParent().requestDisallowInterceptTouchEvent(action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL);
		return false;
	}
}
