/*
 * Settings screen built on the platform preference framework from an XML resource. onCreate sets
 * the title with the version and wires change listeners on the background and auto-backup lists.
 * It also disables logout when no cloud account is bound, shows a one-time hint, and opens the
 * auto-backup item after a delay when launched with kind "backup". Taps are dispatched by
 * preference key in onPreferenceTreeClick. List changes pass through onPreferenceChange, which can
 * reject a value by returning false.
 */
package valneria.viewcontroller;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.view.KeyEvent;

import com.lib.valneria.R;
import com.lib.valneria.main;

import valneria.viewcontroller.fragment.FirstUsePager;

import app.util.tracking.ToastHelper;
import app.util.upgrade.UpgradeHelper;
import app.account.CloudAccount;
import app.base.ThemeHelper;
import app.common.DialogHelper;
import app.common.AppUtils;
import app.util.AppConfig;
import app.invoice.PrizeRecheckHelper;
import app.setting.OpenPreferenceRunnable;
import app.setting.HiddenFunctionClickListener;
import app.setting.AboutOkClickListener;
import app.setting.MarkClickListener;
import app.setting.LogoutCancelClickListener;
import app.setting.LogoutClickListener;

public class SettingActivity extends PreferenceActivity implements
        Preference.OnPreferenceChangeListener {

    /**
     * Counts taps on the About item; once it reaches 3, each tap shows the hidden-function confirm
     * dialog instead of the intro dialog.
     */
    public int aboutClickCount = 0;
    /**
     * Static, so the last launch kind is shared by all instances and outlives the activity.
     */
    public static String launchKind;


    /**
     * Posts OpenPreferenceRunnable on a Handler bound to the calling thread's looper, so it runs
     * one second later on that thread.
     */
    public final void openPreferenceDelayed(final String key) {
        Handler handler = new Handler();
        handler.postDelayed(new OpenPreferenceRunnable(this, key), 1000);
    }

    @SuppressWarnings("deprecation")
    @SuppressLint("NewApi")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        main.applyLocale(this, main.language);

        String proName = getResources().getString(R.string.app_longname);
        // The title is the long app name followed by " Ver" and the version name, with no space
        // between "Ver" and the number.
        setTitle(proName + " Ver" + AppUtils.getVersionName(this));
        addPreferencesFromResource(R.xml.activity_setting);

        ToastHelper.logPage(this, "設定頁面");

        ((ListPreference) findPreference("keyBG")).setOnPreferenceChangeListener(this);
        ((ListPreference) findPreference("keyAutoBackupDB")).setOnPreferenceChangeListener(this);

        // Logout stays disabled while no cloud account is bound.
        if (!CloudAccount.isBoundToCloud(this)) {
            Preference logoutPref = findPreference("keyCWCloudLogout");
            logoutPref.setEnabled(false);
        }

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        // keyAlert6 records whether the hint was shown. The first visit shows it and writes true
        // with a synchronous commit, so later visits skip it.
        main.hintShown = pref.getBoolean("keyAlert6", false);
        if (main.hintShown == false) {
            main.showHintDialog(this,
                    getResources().getString(R.string.pref_hint), true);
            SharedPreferences.Editor editor = pref.edit();
            editor.putBoolean("keyAlert6", true);
            editor.commit();
            main.hintShown = true;
        }

        // The "backup" kind is matched ignoring case; any other kind, or none, leaves the screen
        // as it is.
        if (getIntent() != null) {
            launchKind = getIntent().getStringExtra("kind");
            if (!AppUtils.isEmpty(launchKind)) {
                if (launchKind.equalsIgnoreCase("backup")) {
                    openPreferenceDelayed("keyAutoBackup");
                }
            }

        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back press is handled: it returns RESULT_OK carrying the launching
        // intent.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            setResult(RESULT_OK, getIntent());
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause() {
        super.onPause();
        ThemeHelper.onActivityPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen,
                                         Preference preference) {
        // Every key is tested with its own if and matched ignoring case; since keys differ, at
        // most one branch runs per tap.
        if (preference.getKey().equalsIgnoreCase("keyGoEX")) {
            startActivity(new Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=com.lib.cwmoneyex")));
        }

        if (preference.getKey().equalsIgnoreCase("keyPolicy")) {
            startActivity(new Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("https://www.finance-news.example/copyright")));
        }

        if (preference.getKey().equalsIgnoreCase("keyPWD")) {
            // open lock screen preference
            Intent intent = new Intent(this, LockMenuActivity.class);
            startActivity(intent);
        }

        if (preference.getKey().equalsIgnoreCase("keyCyclePay")) {
            Intent intent = new Intent();
            intent.setClass(this, CycleActivity.class);
            startActivity(intent);
        }

        if (preference.getKey().equalsIgnoreCase("keyInvoice")) {
            ToastHelper.logPage(this, "統一發票對獎頁面");
            // Vibrates for the configured duration first, only when vibration is enabled, then
            // starts the prize recheck.
            if (main.vibrateEnabled) {
                Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                vibrator.vibrate(main.vibrateDuration);
            }
            PrizeRecheckHelper mPrize = new PrizeRecheckHelper();
            mPrize.start(this);

        }

        if (preference.getKey().equalsIgnoreCase("keyAbout")) {
            aboutClickCount++;
            // Below three taps, the intro dialog with rate and OK buttons is shown, but only when
            // canShowDialog allows it.
            if (aboutClickCount >= 3) {
                DialogHelper.showConfirm(this,
                        getString(R.string.sys_hide_function1),
                        getString(R.string.sys_hide_function_msg1),
                        new HiddenFunctionClickListener(this));

            } else {
                if (DialogHelper.canShowDialog(SettingActivity.this)) {
                    new AlertDialog.Builder(SettingActivity.this)
                            .setTitle("Message")
                            .setMessage(getResources().getString(R.string.soft_intro))
                            .setPositiveButton(
                                    getResources().getString(
                                            R.string.menu_mark),
                                    new MarkClickListener(this))
                            .setNegativeButton("OK",
                                    new AboutOkClickListener(this)).show();
                }
            }
        }

        if (preference.getKey().equalsIgnoreCase("keyMarket")) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="
                    + getPackageName())));
        }

        if (preference.getKey().equalsIgnoreCase("keyUsage")) {
            Intent firstuse = new Intent();
            firstuse.putExtra("firstuse_mode", 1);
            firstuse.setClass(this, FirstUsePager.class);
            startActivity(firstuse);
        }

        if (preference.getKey().equalsIgnoreCase("keyLang")) {
            main.showHintDialog(this, getResources().getString(R.string.soft_lang), false);
        }

        if (preference.getKey().equalsIgnoreCase("keyAutoBackup")) {
            // The tap time is kept both in main.backupTime and in the keyBackupTime preference.
            main.backupTime = System.currentTimeMillis();
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
            prefs.edit();

            SharedPreferences.Editor tmpsave = prefs.edit();
            tmpsave.putLong("keyBackupTime", main.backupTime);
            tmpsave.commit();
        }

        if (preference.getKey().equalsIgnoreCase("keyEmail")) {
            final Intent emailIntent = new Intent(
                    android.content.Intent.ACTION_SENDTO);
            // Builds a mailto with no recipient and puts the subject and body in the query. Only
            // spaces are escaped as %20 before parsing.
            String uriText = "mailto:"
                    + "?subject="
                    + getResources().getString(R.string.app_name) + "&body="
                    + getResources().getString(R.string.soft_share)
                    + "https://market.android.com/details?PlatformId=com.lib.cwmoneyex";
            uriText = uriText.replace(" ", "%20");
            emailIntent.setData(Uri.parse(uriText));
            startActivity(Intent.createChooser(emailIntent, getResources()
                    .getString(R.string.app_name)));
        }

        if (preference.getKey().equalsIgnoreCase("keyAutoBackupDB")) {
            // Only shows a hint when not logged in; the value itself is validated in
            // onPreferenceChange.
            if (!AppUtils.getBoolean(this, "keySuccessBindCWCloud", false)) { // no login
                main.showHintDialog(this, getString(R.string.pref_login_first), false);
            }
        }

        if (preference.getKey().equalsIgnoreCase("keyCWCloudLogout")) {
            String emailConfirm = CloudAccount.getEmail(this);
            // The confirm text is the account label, the stored email, a blank line, then the
            // logout question.
            String confirmTitle = getString(R.string.pref_login_account) + "：\n" + emailConfirm + "\n\n" + getString(R.string.pref_is_logout);
            if (DialogHelper.canShowDialog(this)) {
                new AlertDialog.Builder(this)
                        .setTitle(getString(R.string.str_logout))
                        .setMessage(confirmTitle)
                        .setPositiveButton(getString(R.string.dlg_ok), new LogoutClickListener(this))
                        .setNeutralButton(getString(R.string.dlg_nok), new LogoutCancelClickListener(this)).show();

            }
        }

        // Returning false leaves default handling, such as opening a list dialog, to the
        // framework.
        return false;
    }

    @Override
    public boolean onPreferenceChange(Preference preferencePickerDialog,
                                      Object newValue) {
        // Only list preferences are checked; any other preference change is accepted unchanged.
        if (preferencePickerDialog instanceof ListPreference) {
            ListPreference lp = (ListPreference) preferencePickerDialog;
            CharSequence[] entries = lp.getEntries();

            if (lp.getKey().equalsIgnoreCase("keyAutoBackupDB")) {
                boolean isCloudEnabled = AppConfig.isCloudEnabled();
                // A value above 0 turns auto-backup on and requires both a stored token and cloud
                // support; otherwise an alert is shown and false keeps the old value. For example,
                // "0" is accepted without login, and the summary becomes the entry whose value
                // matches.
                String vStr = (String) newValue;
                // auto backup needs a cloud login
                if (Integer.valueOf(vStr) > 0
                        && (AppUtils.isEmpty(CloudAccount.getToken(this)) || !isCloudEnabled)) {
                    DialogHelper.showAlert(
                            this,
                            getString(R.string.alert_title),
                            getString(R.string.pref_msg_autobackup));
                    return false;
                }
                lp.setSummary(entries[lp.findIndexOfValue(vStr)]);
            } else {
                // The summary shows the entry at the chosen value's index.
                int index = lp.findIndexOfValue((String) newValue);
                // entries 7 and 8 are only available in the EX package
                boolean checkEx = (index == 7 || index == 8);
                if (checkEx) {
                    if (getPackageName()
                            .equalsIgnoreCase("com.lib.cwmoneyex")) {
                        lp.setSummary(entries[index]);
                    } else {
                        // Outside the EX package name, picking index 7 or 8 shows the upgrade
                        // dialog and rejects the change.
                        UpgradeHelper.showUpgradeDialog(this, 1);
                        return false;
                    }
                } else {
                    lp.setSummary(entries[index]);
                }
            }
        }
        // Returning true lets the framework store the new value.
        return true;
    }

}
