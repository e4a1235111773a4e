/*
 * Runs the home screen: a week-mode calendar, a list of the selected day's records with summary
 * header rows and an optional native ad row, three money totals, a broadcast banner, image and
 * text ads, and buttons that open other activities. onCreate settles the language and version
 * state and calls initAdapter to build the view model and adapter. onCreateView binds the views
 * and then sets up the list, badges, calendar, theme, ad and broadcast, which needs the adapter
 * and view model to exist already. onStart reloads totals and records. The calendar callbacks move
 * selectedDate (the day whose records are listed) and markerDate (the month whose date states are
 * drawn), then reload from HomeViewModel.
 */
package valneria.viewcontroller.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.LocaleList;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnLongClick;
import butterknife.Unbinder;

import com.lib.valneria.HomeActivity;
import com.lib.valneria.R;
import com.lib.valneria.main;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.CalendarMode;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.OnDateSelectedListener;
import com.prolificinteractive.materialcalendarview.OnMonthChangedListener;

import valneria.adapter.HomeRecAdapter;
import valneria.enums.ERecordMode;
import valneria.helper.badge.NewBadgeManager;
import valneria.helper.database.DBMethod;
import valneria.model.DataRec;
import valneria.viewcontroller.AccountActivity;
import valneria.viewcontroller.ExpenseManagerActivity;
import valneria.viewcontroller.LoginActivity;
import valneria.viewcontroller.RecordActivity;
import valneria.viewcontroller.SettingActivity;
import valneria.viewcontroller.WebViewController;
import valneria.viewmodel.HomeViewModel;

import app.util.ReportAnalyzer;
import app.util.UrlHelper;
import app.util.ad.AdInfo;
import app.util.ad.GroupBroadcastAdHelper;
import app.util.ad.NativeAdHelper;
import app.util.tracking.ToastHelper;
import app.util.decorator.HolidayDecorator;
import app.util.decorator.TodayDecorator;
import app.account.CloudAccount;
import app.ui.BaseFragment;
import app.theme.ThemeManager;
import app.common.DialogHelper;
import app.common.DebugLog;
import app.helper.AutoSizeHelper;
import app.common.AppUtils;
import app.common.SequenceUtils;
import app.common.DrawableUtils;
import app.setting.ad.BroadcastCloseClickListener;
import app.setting.ad.BroadcastHideRunnable;
import app.setting.ad.TextToastAdView;
import app.setting.ad.LanguageChoiceClickListener;
import app.setting.ad.LanguageConfirmClickListener;
import app.setting.ad.LanguageCancelClickListener;
import app.setting.ad.BackupSettingClickListener;
import app.setting.ad.BackupSkipClickListener;
import app.setting.ad.BackupNowClickListener;
import app.setting.ad.VersionOkClickListener;
import app.setting.ad.VersionMarkClickListener;
import app.setting.ad.ListLayoutListener;
import app.setting.ad.ReportAnalyzeListener;
import app.setting.ad.ImageAdView;
import app.setting.ad.AnnouncementAdClickListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import q.rorbin.badgeview.QBadgeView;

public class HomeFragment extends BaseFragment implements OnDateSelectedListener, OnMonthChangedListener {
    /**
     * These constants are compared with list indexes, a record's SubKindID and a record's Type in
     * the row click handler, and are passed as extras.
     */
    public final int defaultZero = 0;
    public final int defaultOne = 1;
    // Member Variable...
    public Date selectedDate = null;
    /**
     * This date picks the month for the calendar's date-state map in refreshRecords. initAdapter
     * and setToday set it to today together with selectedDate, but only markerDate follows
     * onMonthChanged, so the two can fall in different months.
     */
    public Date markerDate = null;
    /**
     * Holds the row picked in the first-run language dialog, with -1 meaning nothing is picked.
     * initLanguage resets it to -1 before showing the dialog, and listener classes reach it
     * through getLangIndex and setLangIndex.
     */
    public int langIndex = -1;
    /**
     * The adapter is created in onCreate through initAdapter, before onCreateView reads it in
     * initList.
     */
    public HomeRecAdapter recAdapter = null;
    /**
     * This is the source of records, date states, totals and the summary. refreshMoneyTotals and
     * refreshRecords do nothing while it is null.
     */
    public HomeViewModel viewModel = null;
    /**
     * Both decorators are built in initCalendar. applyTheme recolours them and setToday moves the
     * today marker, so both of those need initCalendar to have run first.
     */
    public HolidayDecorator holidayDecorator = null;
    public TodayDecorator todayDecorator = null;
    /**
     * The measured list height in pixels stays 0 until the first post-layout measurement above 200
     * stores it.
     */
    public int listHeight = 0;
    /**
     * Index 0 is the pay-center badge and index 1 the barcode badge, in the order initBadges adds
     * them. onResume depends on that order and on initBadges having run.
     */
    public List<QBadgeView> badgeList;

    @BindView(R.id.text_date)
    public TextView mTextDate;
    @BindView(R.id.mGuidelineList)
    public Guideline mGuidelineList;
    @BindView(R.id.mListView)
    public RecyclerView mListView;
    @BindView(R.id.image_center_control)
    public ImageView mImgCenterControl;
    @BindView(R.id.text_toast_ad)
    public TextView mTextToastAD;
    @BindView(R.id.text_money_center_1)
    public TextView mTextMoneyCenter1;
    @BindView(R.id.text_money_center_2)
    public TextView mTextMoneyCenter2;
    @BindView(R.id.text_money_center_3)
    public TextView mTextMoneyCenter3;
    @BindView(R.id.widget)
    public MaterialCalendarView widget;
    /**
     * ButterKnife.bind returns this in onCreateView, and onDestroyView unbinds it. After that the
     * bound view fields are cleared, which is why the posted list runnable in initList checks for
     * null.
     */
    public Unbinder unbinder;
    @BindView(R.id.text_broadcast)
    public TextView mTextBroadcast;
    @BindView(R.id.button_broadcast)
    public Button mBtnBroadcast;
    @BindView(R.id.group_broadcast)
    public ConstraintLayout mGroupBroadcast;
    @BindView(R.id.group_record)
    public ConstraintLayout mGroupRecord;
    @BindView(R.id.mBtnBackupGroup)
    public RelativeLayout mMBtnBackupGroup;
    @BindView(R.id.btn_pay_center_badge)
    public View mBadgePayView;
    @BindView(R.id.btn_mobile_barcode_badge)
    public View mBadgeBarcodeView;
    @BindView(R.id.mBtnInvoiceGroup)
    public RelativeLayout mMBtnInvoiceGroup;
    @BindView(R.id.mBtnMobileBarcodeGroup)
    public RelativeLayout mMBtnMobileBarcodeGroup;
    @BindView(R.id.mBtnReportGroup)
    public RelativeLayout mMBtnReportGroup;
    @BindView(R.id.mBtnSettingGroup)
    public RelativeLayout mMBtnSettingGroup;
    @BindView(R.id.textTitleCenter3)
    public TextView mTextTitleCenter3;
    @BindView(R.id.textTitleCenter1)
    public TextView mTextTitleCenter1;
    @BindView(R.id.textTitleCenter2)
    public TextView mTextTitleCenter2;
    @BindView(R.id.img_banner)
    public ImageView mImageBanner;
    @BindView(R.id.img_calendar)
    public ImageView mImageCalendar;
    @BindView(R.id.imgTopBGMask)
    public ImageView mImgTopMask;
    @BindView(R.id.image_ad)
    public ImageView mImageAD;

    // Accessors used by the listener classes...
    public static int getListHeight(HomeFragment fragment) {
        return fragment.listHeight;
    }

    public static HomeRecAdapter getRecAdapter(HomeFragment fragment) {
        return fragment.recAdapter;
    }

    public static int getLangIndex(HomeFragment fragment) {
        return fragment.langIndex;
    }

    /**
     * Lets a listener rerun initLanguage, which shows the language dialog again while
     * main.language is still empty.
     */
    public static void callInitLanguage(HomeFragment fragment) {
        fragment.initLanguage();
    }

    /**
     * The setter returns the stored value, so a caller can assign it and use it in one expression;
     * setLangIndex below does the same.
     */
    public static int setListHeight(HomeFragment fragment, int listHeight) {
        fragment.listHeight = listHeight;
        return listHeight;
    }

    public static int setLangIndex(HomeFragment fragment, int langIndex) {
        fragment.langIndex = langIndex;
        return langIndex;
    }

    // Method...
    public void setToday(){
        // 回到本日...
        selectedDate = new Date();
        // markerDate moves with selectedDate, so the calendar markers also switch back to the
        // current month.
        markerDate = selectedDate;
        Calendar calendar = Calendar.getInstance();
        // widget is null before onCreateView binds the views and after unbinding. In that case
        // only the two date fields change.
        if(widget != null){
            Log.e("Weekend", "setToday()");
            // todayDecorator comes from initCalendar, so this branch relies on initCalendar having
            // run after binding.
            this.todayDecorator.setDate(selectedDate);
            widget.setCurrentDate(calendar);
            widget.setSelectedDate(calendar);
            // The decorators are re-run so that the moved today marker and the new selection are
            // redrawn.
            widget.invalidateDecorators();
            widget.invalidate();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // initLanguage may store a detected language under keyLang or show the language dialog.
        // The settings are then reloaded into main and the locale is applied from main.language.
        initLanguage();
        main.packageName = getHostActivity().getPackageName();
        main.loadSettings(getHostActivity());
        main.applyLocale(getHostActivity(), main.language);

        // This block runs only when the stored alert version differs from the app_ver string. It
        // first resets the backup time to now, so the reminder in showAutoBackupHint counts days
        // from this moment.
        if (!main.alertVersion
                .equalsIgnoreCase(getResources().getString(R.string.app_ver))) {
            main.backupTime = System.currentTimeMillis();
            AppUtils.putLong(getHostActivity(), "keyBackupTime",
                    main.backupTime);

            // When the stored version contains the hint_filter_app_ver text, only the new version
            // string is written. No dialog is shown and no database upgrade runs.
            if (!AppUtils.isEmpty(main.alertVersion) && main.alertVersion.indexOf(getResources().getString(
                    R.string.hint_filter_app_ver)) >= 0) {
                // 更新版號...
                AppUtils.putString(getHostActivity(), "keyAlertVer",
                        getResources().getString(R.string.app_ver));
            } else {
                // Otherwise the update dialog appears if DialogHelper allows it. Its two buttons
                // get listener objects that hold this fragment.
                ToastHelper.logEvent(getHostActivity(), "顯示版本更新資訊");

                if (DialogHelper.canShowDialog(getHostActivity())) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(
                            getHostActivity());
                    builder.setTitle(getResources().getString(
                            R.string.soft_vertitle));
                    builder.setMessage(getResources().getString(
                            R.string.soft_verinfo));
                    builder.setPositiveButton(
                            getResources().getString(R.string.menu_mark),
                            new VersionMarkClickListener(this));
                    builder.setNegativeButton("OK",
                            new VersionOkClickListener(this)).show();
                }

                // The database is upgraded only when a previous version string existed, so a first
                // run with an empty stored version skips the upgrade.
                if (!AppUtils.isEmpty(main.alertVersion)) {
                    DBMethod dbMethod = new DBMethod();
                    dbMethod.upgradeDatabase(getHostActivity());
                }

                // 存離線...
                AppUtils.putString(getHostActivity(), "keyAlertVer",
                        getResources().getString(R.string.app_ver));
                // Keeping the in-memory value equal to the stored one stops this block from
                // running again while main keeps the value.
                main.alertVersion = getResources().getString(R.string.app_ver);
            }
        }

        // Runs here, before onCreateView, because initList and initCalendar read recAdapter,
        // viewModel and selectedDate.
        initAdapter();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_home, null);
        // Binding has to come before every init call below, because each of them uses the bound
        // fields.
        unbinder = ButterKnife.bind(this, root);

        main.loadSettings(getHostActivity());
        // The order matters: applyTheme comes after initCalendar because it recolours the
        // decorators that initCalendar creates, and initBadges has to run before onResume reads
        // badgeList.
        initList();

        // Init Badges...
        initBadges();

        // Init Calendar...
        initCalendar();
        // Setting Background Style...
        applyTheme();
        // Refresh AD...
        refreshAd();
        // Refresh Broadcast...
        showBroadcast();
        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the ButterKnife bindings. A list runnable posted in initList can still run
        // after this, which is why it checks mListView for null.
        unbinder.unbind();
    }

    @Override
    public void onResume() {
        super.onResume();

        // The counts are re-read on each resume, so a badge marked read in onViewClicked shows as
        // cleared once the user returns from the screen it opened.
        badgeList.get(0).setBadgeNumber(NewBadgeManager.getBadgeCount(getHostActivity(), NewBadgeManager.NewBadgeMode.PayCenter));
        badgeList.get(1).setBadgeNumber(NewBadgeManager.getNativeBadgeCount(getHostActivity(), NewBadgeManager.NewBadgeNativeMode.Barcode));
    }

    @Override
    public void onStart() {
        super.onStart();

        // Refreshing in onStart reloads totals, records and the backup reminder each time the
        // fragment becomes visible again, such as after a record or settings activity returns.
        refreshData();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 9001
                && resultCode != Activity.RESULT_OK) {

            getHostActivity().finish();
        }

        // Request 4001 is the one onViewClicked uses for SettingActivity. On RESULT_OK, the
        // background, language and back-exit settings are read straight from the default
        // SharedPreferences, then the locale and theme are reapplied. An exception is only
        // printed.
        if (requestCode == 4001 && resultCode == Activity.RESULT_OK) {
            try {
                SharedPreferences sharedPreferences = PreferenceManager
                        .getDefaultSharedPreferences(getHostActivity()
                                .getApplicationContext());

                main.background = sharedPreferences.getString("keyBG",
                        "0");
                main.language = sharedPreferences.getString("keyLang", "");
                main.backExit = sharedPreferences.getBoolean("keyBackExit",
                        false);
                main.applyLocale(getHostActivity(), main.language);
                // Setting Background Style...
                applyTheme();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Every ExpenseManagerActivity launch here except the edit of non-Type-1 records uses
        // 1001. When main.closeAfterRecord is set, the host finishes whatever the result code.
        if (requestCode == 1001 && main.closeAfterRecord) {
            Activity parent = getHostActivity();
            if (parent != null) {
                parent.finish();
            }
        }
    }

    @Override
    public void onDateSelected(MaterialCalendarView widget, CalendarDay date, boolean selected) {
        // Only selectedDate changes here, so refreshRecords reloads the list for the new day while
        // the calendar states still come from markerDate.
        widget.invalidateDecorators();
        selectedDate = date.getDate();
        mTextDate.setText(SequenceUtils.format(
                selectedDate, "yyyy/MM"));
        refreshRecords();

        // The cast assumes the LinearLayoutManager that initList installs. The adapter's scroll
        // position is placed at the top edge with offset 0.
        LinearLayoutManager layoutManager = ((LinearLayoutManager) mListView.getLayoutManager());
        layoutManager.scrollToPositionWithOffset(recAdapter.getScrollPosition(), 0);
    }

    @Override
    public void onMonthChanged(MaterialCalendarView widget, CalendarDay date) {
        // Paging changes only markerDate. The listed records stay on the selected day while the
        // calendar's date states and the header text move to the new month.
        markerDate = date.getDate();
        refreshRecords();
        mTextDate.setText(SequenceUtils.format(
                markerDate, "yyyy/MM"));
    }

    @OnClick({R.id.mainBtnAccount, R.id.mainBtnAdd, R.id.button_calendar,
            R.id.mBtnBackupGroup, R.id.mBtnInvoiceGroup,
            R.id.mBtnMobileBarcodeGroup, R.id.mBtnReportGroup, R.id.mBtnSettingGroup,
            R.id.text_date, R.id.image_center_control})
    public void onViewClicked(View id) {
        // Each click gives feedback first. Most cases then record an event through
        // ToastHelper.logEvent and start an activity for a result code that onActivityResult may
        // handle.
        main.clickFeedback(getHostActivity());
        final String menuStr = "首頁-";
        switch (id.getId()) {
            case R.id.mainBtnAccount:
                ToastHelper.logEvent(getHostActivity(), menuStr + "帳戶管理");
                Intent intent2 = new Intent();
                intent2.setClass(getHostActivity(), AccountActivity.class);
                Bundle bundle2 = new Bundle();
                bundle2.putString("kind", "6");
                intent2.putExtras(bundle2);
                getHostActivity().startActivityForResult(intent2, 6001);
                break;
            case R.id.mainBtnAdd:
                ToastHelper.logEvent(getHostActivity(), menuStr + "記一筆");
                Intent intent4 = new Intent();
                intent4.setClass(getHostActivity(), ExpenseManagerActivity.class);
                Bundle bundle4 = new Bundle();
                bundle4.putString("kind", "1001");
                bundle4.putInt("modeType",
                        1);
                // exdate carries the day currently selected on the calendar, formatted yyyy/MM/dd,
                // to the new entry screen.
                bundle4.putString("exdate", SequenceUtils.format(
                        selectedDate, "yyyy/MM/dd"));
                bundle4.putInt("Mode_Recording", ERecordMode.Normal.getValue());
                intent4.putExtras(bundle4);
                getHostActivity().startActivityForResult(intent4,
                        1001);
                break;
            case R.id.mBtnSettingGroup:
                ToastHelper.logEvent(getHostActivity(), menuStr + "設定");
                Intent intent6 = new Intent();
                intent6.setClass(getHostActivity(), SettingActivity.class);
                Bundle bundle6 = new Bundle();
                bundle6.putString("kind", "4");
                intent6.putExtras(bundle6);
                // 4001 is the request code that onActivityResult handles to reload the background,
                // language and back-exit settings and reapply the theme.
                getHostActivity().startActivityForResult(intent6,
                        4001);
                break;
            case R.id.mBtnMobileBarcodeGroup:
                // The badge is marked read before the scan starts, so onResume shows the cleared
                // count on return. The scan starts only when the host is a HomeActivity.
                NewBadgeManager.markNativeBadgeRead(getHostActivity(), NewBadgeManager.NewBadgeNativeMode.Barcode);
                ToastHelper.logEvent(getHostActivity(), menuStr + "手機條碼");
                if (getHostActivity() instanceof HomeActivity) {
                    ((HomeActivity) getHostActivity()).startEInvoiceScan();
                }
                break;
            case R.id.button_calendar:
                ((HomeActivity) getHostActivity()).showAccountTab();
                break;
            case R.id.text_date:
                // Tapping the month text brings the calendar back to today.
                setToday();
                break;
            case R.id.mBtnReportGroup:
                // The ReportAnalyzeListener receives this fragment, so the report result can act
                // on it.
                new ReportAnalyzer().load(getHostActivity(), new ReportAnalyzeListener(this));
                break;
            case R.id.mBtnInvoiceGroup:
                ToastHelper.logEvent(getHostActivity(), menuStr + "掃描");
                openInvoiceScan();
                break;
            case R.id.mBtnBackupGroup: {
                NewBadgeManager.markBadgeRead(getHostActivity(), NewBadgeManager.NewBadgeMode.PayCenter);
                ToastHelper.logEvent(getHostActivity(), "首頁-繳費中心");
                // isToken is true when the cloud token is empty, meaning the user has not logged
                // in. Such users get a toast and the login screen under request 9002; others open
                // the pay page in WebViewController in PayCenter mode with the agent appended.
                boolean isToken = AppUtils.isEmpty(CloudAccount.getToken(getHostActivity()));
                if (isToken) {
                    AppUtils.showToast(
                            getHostActivity(),
                            "請先登入後才可使用繳費功能～");
                    Intent intentLogin = new Intent();
                    intentLogin.setClass(getHostActivity(), LoginActivity.class);
                    getActivity().startActivityForResult(intentLogin, 9002);
                } else {
                    Intent intent = new Intent();
                    intent.setClass(getHostActivity(), WebViewController.class);
                    intent.putExtra("KEYS_URL", UrlHelper.appendAgent(getHostActivity(), "https://www.billing.example/pay"));
                    intent.putExtra("KEYS_MODE", WebViewController.WebMode.PayCenter);
                    getActivity().startActivity(intent);
                }
            }
            break;
            case R.id.image_center_control:
                // The visibility of the first amount is the current state, so the new flag is its
                // inverse. It is stored first, and nothing changes the views between the two
                // calls, so setMoneyVisible gets the same inverse.
                AppUtils.putBoolean(getActivity(), "KEY_SHOW_MONEY", !mTextMoneyCenter1.isShown());
                setMoneyVisible(!mTextMoneyCenter1.isShown());
                break;
        }
    }

    /**
     * A long press opens ExpenseManagerActivity in modeType 2 with no date or record. Returning
     * true consumes the press, so onViewClicked does not also run for mainBtnAdd.
     */
    @OnLongClick(R.id.mainBtnAdd)
    public boolean onLongItemClick(View v) {
        main.clickFeedback(getHostActivity());

        Intent intent5 = new Intent();
        intent5.setClass(getHostActivity(), ExpenseManagerActivity.class);
        Bundle bundle5 = new Bundle();
        bundle5.putInt("modeType", 2);
        intent5.putExtras(bundle5);
        getHostActivity().startActivityForResult(intent5, 1001);
        return true;
    }

    /**
     * Builds viewModel and recAdapter from getActivity() and installs the row click handler. Both
     * dates start at today, so this has to run before initList and initCalendar read them.
     */
    public final void initAdapter() {
        viewModel = new HomeViewModel(getActivity());
        recAdapter = new HomeRecAdapter(getActivity());
        recAdapter.setOnItemClickListener((view, position) -> {

            final String menuStr = "首頁-";
            // Row index without the native ad row...
            int index = position;
            // When a native ad is shown it takes row 0, and index is the row number with that ad
            // row removed. For example, with an ad, tapping position 2 gives index 1, the second
            // header, while record rows are still counted from the raw position.
            if (recAdapter.hasNativeAd(getHostActivity())) {
                if (position == defaultZero) {
                    AdInfo info = NativeAdHelper.getAd(getHostActivity());
                    ToastHelper.logEvent(
                            getHostActivity(),
                            "點擊廣告-原生廣告,標題:" + info.getTitle() + ", 連結:" + info.getLink());
                    // If the ad needs a login and no cloud token exists, the login screen opens
                    // instead of the link. If the link may not be opened, the handler returns
                    // before resetAd, so the current ad is kept.
                    if (NativeAdHelper.needsLogin(getHostActivity())
                            && AppUtils.isEmpty(CloudAccount.getToken(getHostActivity()))) {
                        AppUtils.showToast(getHostActivity(), info.getLoginHint());
                        Intent intentLogin = new Intent();
                        intentLogin.setClass(getHostActivity(), LoginActivity.class);
                        startActivity(intentLogin);
                    } else {
                        if (NativeAdHelper.canOpenLink(getHostActivity())) {
                            Intent intent = new Intent();
                            intent.setClass(getHostActivity(), WebViewController.class);
                            intent.putExtra("KEYS_URL", UrlHelper.appendAgent(getHostActivity(), info.getLink()));
                            intent.putExtra("KEYS_TITLE", info.getPageTitle());
                            startActivity(intent);
                        } else {
                            return;
                        }
                    }
                    // reset new AD Data...
                    NativeAdHelper.resetAd(getHostActivity());
                    // An ad click ends here and never reaches the header or record handling below.
                    return;
                }

                index = position - 1;
            }

            // Rows before getHeaderCount are summary headers, and each one opens RecordActivity
            // under request 2001. Header indexes 0 to 3 each set a mode from 1001 to 1004 and
            // start and end dates from the matching SequenceUtils getter. Any other header index
            // launches with only the wedget extra.
            if (position < recAdapter.getHeaderCount(getHostActivity())) {
                Intent intent3 = new Intent();
                intent3.setClass(getHostActivity(), RecordActivity.class);
                Bundle data = new Bundle();
                data.putInt("wedget", defaultOne);
                if (index == defaultZero) {
                    ToastHelper.logEvent(getHostActivity(), menuStr + "本日明細");
                    data.putInt("mode", 1001);
                    data.putString("startDate", SequenceUtils.getDayDate(defaultZero));
                    data.putString("endDate", SequenceUtils.getDayDate(defaultZero));
                    data.putInt("dateAdd", defaultZero);
                } else if (index == defaultOne) {
                    ToastHelper.logEvent(getHostActivity(), menuStr + "本週明細");
                    data.putInt("mode", 1002);
                    data.putString("startDate", SequenceUtils.getWeekDate(2));
                    data.putString("endDate", SequenceUtils.getWeekDate(3));
                    data.putInt("dateAdd", defaultZero);
                } else if (index == 2) {
                    ToastHelper.logEvent(getHostActivity(), menuStr + "本月明細");
                    data.putInt("mode", 1003);
                    data.putString("startDate", SequenceUtils.getMonthDate(getHostActivity(), 2));
                    data.putString("endDate", SequenceUtils.getMonthDate(getHostActivity(), 3));
                    data.putInt("dateAdd", defaultZero);
                } else if (index == 3) {
                    ToastHelper.logEvent(getHostActivity(), menuStr + "本年明細");
                    data.putInt("mode", 1004);
                    data.putString("startDate", SequenceUtils.getYearDate(2));
                    data.putString("endDate", SequenceUtils.getYearDate(3));
                    data.putInt("dateAdd", defaultZero);
                }

                intent3.putExtras(data);
                getHostActivity().startActivityForResult(intent3, 2001);
            } else {
                // Record rows follow the headers. For example, with 4 headers, position 6 is
                // record 2, and a position at or past the end of the data list is ignored.
                int recordIndex = position - recAdapter.getHeaderCount(getHostActivity());

                if (recordIndex >= recAdapter.getDataList().size()) {
                    return;
                }
                DataRec rec = recAdapter.getDataList().get(recordIndex);
                // A record with SubKindID 0 is not opened for editing. An alert formatted from
                // dlg_trans_hint and the record's Remark is shown instead.
                if (rec.SubKindID == defaultZero) {
                    String msg = getHostActivity().getString(R.string.dlg_trans_hint);
                    msg = String.format(msg, rec.Remark);
                    DialogHelper.showAlert(getHostActivity(),
                            getString(R.string.alert_title), msg);
                } else {
                    // Type 1 records open with modeType 1 under request 1001, and all others with
                    // modeType 2 under request 1002. Both pass the record ID as a string under
                    // modeid, and closeAfterRecord in onActivityResult applies only to the 1001
                    // case.
                    if (rec.Type == defaultOne) {
                        Intent intent4 = new Intent();
                        intent4.setClass(getHostActivity(),
                                ExpenseManagerActivity.class);
                        Bundle bundle4 = new Bundle();
                        bundle4.putString("mode", "1");
                        bundle4.putString("modeid",
                                Integer.toString(rec.ID));
                        bundle4.putInt("modeType", defaultOne);
                        intent4.putExtras(bundle4);
                        getHostActivity()
                                .startActivityForResult(intent4, 1001);
                    } else {
                        Intent intent5 = new Intent();
                        intent5.setClass(getHostActivity(),
                                ExpenseManagerActivity.class);
                        Bundle bundle5 = new Bundle();
                        bundle5.putString("mode", "1");
                        bundle5.putString("modeid",
                                Integer.toString(rec.ID));
                        bundle5.putInt("modeType", 2);
                        intent5.putExtras(bundle5);
                        getHostActivity().startActivityForResult(intent5, 1002);
                    }
                }
            }
        });

        // Set Default Calendar...
        selectedDate = new Date();
        // Starting both dates at today means the first refreshRecords lists today's records and
        // the current month's date states.
        markerDate = selectedDate;
    }

    // 開啟發票掃描
    public final void openInvoiceScan() {
        // Opens ExpenseManagerActivity in modeType 1 with the QR-code scan flag set. Because it
        // uses request 1001, closeAfterRecord can finish the host on return.
        Intent i = new Intent();
        i.setClass(getHostActivity(), ExpenseManagerActivity.class);
        Bundle b = new Bundle();
        b.putInt("modeType", 1);
        b.putBoolean("modeQRCodeScan", true);
        i.putExtras(b);

        getHostActivity().startActivityForResult(i, 1001);
    }

    /**
     * Each QBadgeView attaches to a placeholder view from the layout and sits at that view's
     * top-end corner.
     */
    public final void initBadges() {
        badgeList = new ArrayList<>();

        QBadgeView badgePayCenter = new QBadgeView(getHostActivity());
        badgePayCenter.bindTarget(mBadgePayView);
        badgePayCenter.setBadgeGravity(Gravity.END | Gravity.TOP);

        QBadgeView badgeBarcode = new QBadgeView(getHostActivity());
        badgeBarcode.bindTarget(mBadgeBarcodeView);
        badgeBarcode.setBadgeGravity(Gravity.END | Gravity.TOP);

        badgeList.add(badgePayCenter);
        badgeList.add(badgeBarcode);
    }

    public final void initCalendar() {
        widget.setOnDateChangedListener(this);
        widget.setShowOtherDates(MaterialCalendarView.SHOW_ALL);
        Calendar cal = Calendar.getInstance();
        widget.setSelectedDate(cal);
        // The calendar range runs six months either side of the moment the view is created. For
        // example, set up in March, it spans from September of the year before to September.
        Calendar calDateNMonthBefore = Calendar.getInstance();
        calDateNMonthBefore.add(Calendar.MONTH, -6);
        Calendar calDateNMonthAfter = Calendar.getInstance();
        calDateNMonthAfter.add(Calendar.MONTH, 6);
        holidayDecorator = new HolidayDecorator(getActivity());
        todayDecorator = new TodayDecorator(getActivity());
        MaterialCalendarView.StateBuilder stateBuilder = widget.state().edit();
        stateBuilder.setMinimumDate(calDateNMonthBefore);
        stateBuilder.setMaximumDate(calDateNMonthAfter);
        // The range and week display mode are collected in the state builder and take effect
        // together on commit, before the decorators are added.
        stateBuilder.setCalendarDisplayMode(CalendarMode.WEEKS);
        stateBuilder.commit();
        widget.addDecorators(holidayDecorator, todayDecorator);
        // The first date states are keyed by selectedDate, which initAdapter set to today. Later
        // refreshes key them by markerDate.
        widget.setStateDatas(viewModel.getDateStates(SequenceUtils.toDateKey(selectedDate)));
        widget.setOnMonthChangedListener(this);
    }

    public final void initList() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mListView.setLayoutManager(layoutManager);
        // recAdapter comes from initAdapter in onCreate, so it already exists here, and the list
        // starts at the adapter's scroll position.
        mListView.setAdapter(recAdapter);
        mListView.scrollToPosition(recAdapter.getScrollPosition());
        // Init List Height once laid out...
        mListView.post(() -> {
            // The posted runnable runs after layout, possibly after onDestroyView has cleared the
            // binding, so a null list ends it.
            if (mListView == null) {
                return;
            }

            DebugLog.log("ValneRia", "ListView Height: " + mListView.getHeight());
            // A height is taken only if it is above 200 pixels and listHeight is still unset. An
            // early small measurement is ignored, and the first qualifying one is kept and passed
            // to the adapter through setViewHeight.
            if (mListView.getHeight() > 200 && listHeight <= 0) {
                listHeight = mListView.getHeight();
                recAdapter.setViewHeight(mListView.getHeight());
                recAdapter.notifyDataSetChanged();
            }
        });

        // ListLayoutListener gets this fragment and is called on every global layout pass of the
        // list, not just the first.
        mListView.getViewTreeObserver().addOnGlobalLayoutListener(new ListLayoutListener(this));

        // Show Money...
        setMoneyVisible(AppUtils.getBoolean(getActivity(), "KEY_SHOW_MONEY", false));
        // Money visibility has been restored from KEY_SHOW_MONEY, hidden when never stored. The
        // balance title gets plain auto-sizing and the three amounts get auto-sizing with ratio
        // 0.3f.
        AutoSizeHelper.enableAutoSize(mTextTitleCenter3);
        AutoSizeHelper.enableAutoSizeRatio(mTextMoneyCenter1, 0.3f);
        AutoSizeHelper.enableAutoSizeRatio(mTextMoneyCenter2, 0.3f);
        AutoSizeHelper.enableAutoSizeRatio(mTextMoneyCenter3, 0.3f);
    }

    /**
     * INVISIBLE is used rather than GONE, so the hidden titles and amounts keep their layout
     * space. The toggle icon is re-tinted after the new resource is set, because setImageResource
     * replaces the previously tinted drawable.
     */
    public final void setMoneyVisible(boolean isShow) {
        mImgCenterControl.setImageResource(isShow ? R.drawable.show_money : R.drawable.hide_money);
        mImgCenterControl.setImageDrawable(DrawableUtils.tint(mImgCenterControl.getDrawable(), ThemeManager.getCurrentTheme().tintColor));
        mTextTitleCenter1.setVisibility(isShow ? View.VISIBLE : View.INVISIBLE);
        mTextTitleCenter2.setVisibility(isShow ? View.VISIBLE : View.INVISIBLE);
        mTextTitleCenter3.setVisibility(isShow ? View.VISIBLE : View.INVISIBLE);
        mTextMoneyCenter1.setVisibility(isShow ? View.VISIBLE : View.INVISIBLE);
        mTextMoneyCenter2.setVisibility(isShow ? View.VISIBLE : View.INVISIBLE);
        mTextMoneyCenter3.setVisibility(isShow ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * The reminder shows when autoBackupDays is not "0", at least that many days separate now from
     * main.backupTime in either direction, and backupFlag is 0. For example, "7" with a backup
     * time 8 days away gives days of 8 or -8, abs 8 ≥ 7, so the dialog appears. A non-numeric
     * value makes parseInt throw.
     */
    public final void showAutoBackupHint() {
        long days = SequenceUtils.daysBetween(System.currentTimeMillis(), main.backupTime);
        if (Integer.parseInt(main.autoBackupDays) != 0 && Math.abs(days) >= Integer.parseInt(main.autoBackupDays) && main.backupFlag == 0) {
            ToastHelper.logEvent(getHostActivity(), "備份提醒");

            AlertDialog.Builder mAutoDialog = new AlertDialog.Builder(getHostActivity());
            mAutoDialog.setTitle(getResources().getString(R.string.main_backuphint))
                    .setMessage(getResources().getString(R.string.main_autobackup).replace("{day}", main.autoBackupDays))
                    .setPositiveButton(getResources().getString(R.string.main_backupnow), new BackupNowClickListener(this))
                    .setNegativeButton(getResources().getString(R.string.main_backupskip), new BackupSkipClickListener(this))
                    .setNeutralButton(getResources().getString(R.string.main_backupsetting), new BackupSettingClickListener(this))
                    .show();
        }
    }

    /**
     * Every theme-dependent piece is reset from ThemeManager's current theme: mask tint, banner
     * image, icon tints, decorator colours and calendar text styles. It needs initCalendar to have
     * created both decorators.
     */
    public final void applyTheme() {
        Drawable drawable = getResources().getDrawable(R.drawable.home_topbg_mask);
        mImgTopMask.setImageDrawable(DrawableUtils.tint(drawable, ThemeManager.getCurrentTheme().maskColor));
        mImageBanner.setImageResource(ThemeManager.getCurrentTheme().bannerImage);
        mImgCenterControl.setImageDrawable(DrawableUtils.tint(mImgCenterControl.getDrawable(), ThemeManager.getCurrentTheme().tintColor));
        mImageCalendar.setImageDrawable(
                DrawableUtils.tint(mImageCalendar.getDrawable(), ThemeManager.getCurrentTheme().tintColor));
        // Refresh Calendar Decorator...
        holidayDecorator.updateColors(getActivity());
        // Setting color...
        todayDecorator.updateColors(getActivity());
        widget.setDateTextAppearance(ThemeManager.getCurrentTheme().isLight ? R.style.CustomCalendarTextAppearanceLight : R.style.CustomCalendarTextAppearanceDark);
        widget.setWeekDayTextAppearance(ThemeManager.getCurrentTheme().isLight ? R.style.CustomCalendarWeekTextAppearanceLight : R.style.CustomCalendarWeekTextAppearanceDark);
        // The decorators are re-run so the updated colours show without waiting for the next date
        // change.
        widget.invalidateDecorators();
    }

    /**
     * Reads the first system locale, taken from LocaleList on API 24 and above. Only when its
     * language code contains zh does it run main.detectLanguage and store the result under
     * keyLang.
     */
    public final void initLanguage() {
        Locale locale = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) ? LocaleList.getDefault().get(0) : Locale.getDefault();
        String lang = locale.getLanguage();

        if (lang.indexOf("zh") >= 0) {
            main.language = main.detectLanguage();
            AppUtils.putString(getHostActivity(), "keyLang", main.language);
        }

        // Reloading the settings lets main.language reflect any stored value before the empty
        // check below.
        main.loadSettings(getHostActivity());

        // With no language set, a dialog that cannot be cancelled offers single-choice items with
        // nothing preselected (-1). Its choice, confirm and cancel listeners each receive this
        // fragment.
        if (main.language == null
                || main.language.equalsIgnoreCase("")) {
            final String[] arrayLangs = getResources().getStringArray(R.array.listLangArray);
            langIndex = -1;

            AlertDialog.Builder builder = new AlertDialog.Builder(getHostActivity());
            builder.setSingleChoiceItems(arrayLangs, -1, new LanguageChoiceClickListener(this));
            builder.setTitle(getResources().getString(R.string.main_lang));
            builder.setPositiveButton("OK",
                    new LanguageConfirmClickListener(this));
            builder.setNegativeButton("Cancel",
                    new LanguageCancelClickListener(this));
            builder.setCancelable(false);
            builder.create().show();
        }
    }

    public void refreshData() {
        // Skips the whole refresh when there is no host or the host is finishing. The locale is
        // applied before any text is set.
        if (getHostActivity() != null && !getHostActivity().isFinishing()) {
            main.applyLocale(getHostActivity(), main.language);

            refreshMoneyTotals();
            refreshRecords();

            if (recAdapter != null) {
                recAdapter.notifyDataSetChanged();
            }
            if (mTextDate != null) {
                mTextDate.setText(SequenceUtils.format(selectedDate, "yyyy/MM"));
            }

            try {
                // The reminder is wrapped so a failure there, such as a non-numeric
                // autoBackupDays, is only printed and does not break onStart.
                showAutoBackupHint();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * loadTotals has to run before the three getters so they read fresh values. Each amount is
     * shown as main.currencySign followed by the view model's value, and the third title uses one
     * of two balance labels depending on isAltBalanceTitle.
     */
    public final void refreshMoneyTotals() {
        if (viewModel != null) {
            viewModel.loadTotals();
            mTextMoneyCenter1.setText(main.currencySign + viewModel.getFirstAmount());
            mTextMoneyCenter2.setText(main.currencySign + viewModel.getSecondAmount());
            mTextMoneyCenter3.setText(main.currencySign + viewModel.getBalance());

            if (!viewModel.isAltBalanceTitle(getHostActivity())) {
                mTextTitleCenter3.setText(getString(R.string.home_center_balance));
            } else {
                mTextTitleCenter3.setText(getString(R.string.home_center_balance2));
            }
        }
    }

    /**
     * The list uses selectedDate's key and the calendar states use markerDate's key. The data list
     * and summary are both set before a single notifyDataSetChanged.
     */
    public final void refreshRecords() {
        if (viewModel != null) {
            ArrayList<DataRec> datas = viewModel.getRecords(SequenceUtils
                    .toDateKey(selectedDate));
            recAdapter.setDataList(datas);
            HashMap<String, Integer> stateMaps = viewModel.getDateStates(SequenceUtils
                    .toDateKey(markerDate));
            widget.setStateDatas(stateMaps);

            recAdapter.setSummary(viewModel.getSummary());
            recAdapter.notifyDataSetChanged();
        }
    }

    /**
     * The work is posted to the UI thread. The banner shows only when a broadcast exists and
     * shouldShow allows it, and otherwise it is GONE. The text and close button get listener
     * objects holding this fragment, with the text listener also holding the broadcast.
     */
    public void showBroadcast() {
        if (getHostActivity() != null && mGroupBroadcast != null) {
            getHostActivity().runOnUiThread(() -> {
                AdInfo dataBroadcast = GroupBroadcastAdHelper.getBroadcast(getHostActivity());

                if (dataBroadcast != null && GroupBroadcastAdHelper.shouldShow(getHostActivity())) {
                    ToastHelper.logEvent(
                            getHostActivity(),
                            "顯示廣告-最新公告,標題:" + dataBroadcast.getTitle() + ", 連結:"
                                    + dataBroadcast.getLink());

                    mGroupBroadcast.setVisibility(View.VISIBLE);
                    mTextBroadcast.setOnClickListener(new AnnouncementAdClickListener(this, dataBroadcast));
                    mBtnBroadcast.setOnClickListener(new BroadcastCloseClickListener(this));

                    try {
                        mTextBroadcast.setText(dataBroadcast.getTitle());
                        if (dataBroadcast.getDuration() > 0
                                && mGroupBroadcast.getVisibility() == View.VISIBLE) {
                            // new Handler() binds to the looper of the current thread, the UI
                            // thread here, since this runs inside runOnUiThread. With a positive
                            // duration, a BroadcastHideRunnable runs that many seconds later; for
                            // example, 5 gives 5000 ms.
                            final Handler handler = new Handler();
                            handler.postDelayed(new BroadcastHideRunnable(this), dataBroadcast.getDuration() * 1000);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    mGroupBroadcast.setVisibility(View.GONE);
                }
            });
        }
    }

    /**
     * The image ad is shown only when the app language is not ENG and keyHideHomeAD is false,
     * through an ImageAdView run on the UI thread. Otherwise the ad view is set to GONE.
     */
    public void refreshAd() {
        if (mImageAD != null && getHostActivity() != null
                && main.appLanguage != main.ELanguage.ENG
                && !AppUtils.getBoolean(getHostActivity(), "keyHideHomeAD",
                false)) {
            getHostActivity().runOnUiThread(new ImageAdView(this));
        } else if (mImageAD != null) {
            mImageAD.setVisibility(View.GONE);
        }
    }

    public void showToastAd() {
        // The text toast ad starts only when the host and view exist and the view is not already
        // shown. Otherwise only a debug line is logged.
        if (getHostActivity() != null && mTextToastAD != null
                && !mTextToastAD.isShown()) {
            getHostActivity().runOnUiThread(new TextToastAdView(this));
        } else {
            DebugLog.log("API",
                    "NULL can't Show Toast AD!!");
        }
    }

    /** After an ad fetch: the text toast ad and the native ad row. */
    public void updateAd() {
        showToastAd();
        // Notifying the adapter re-binds the list, so rows can follow whatever hasNativeAd now
        // reports, and the click handler in initAdapter shifts header indexes to match.
        if (recAdapter != null) {
            recAdapter.notifyDataSetChanged();
        }
    }
}
