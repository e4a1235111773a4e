/*
 * On each click, stores true under keyHideHomeAD through AppUtils.putBoolean and confirms with a
 * toast. Nothing in this listener ever sets the flag back to false.
 */
package app.setting;

import android.content.DialogInterface;

import com.lib.valneria.R;
import com.lib.valneria.main;

import valneria.viewcontroller.SettingActivity;

import app.common.AppUtils;

/**
 * 隱藏功能: hides the floating ad of the home page (keyHideHomeAD).
 */
public class HiddenFunctionClickListener implements DialogInterface.OnClickListener {
    public final SettingActivity activity;

    public HiddenFunctionClickListener(SettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        AppUtils.putBoolean(activity, "keyHideHomeAD", true);
        main.showToast(activity, activity.getString(R.string.sys_hide_function_on));
    }
}
