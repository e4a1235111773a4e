/*
 * Runs the app's main screen: a two-page pager (home and record pages), a side drawer with member,
 * VIP and point details plus a menu, and two badge counters. onCreate binds views, registers with
 * RxBus and an achievement broadcast receiver, and builds the pager and menu adapters before any
 * network refresh, because refresh callbacks and updateVipState reach into those adapters. onStart
 * reloads settings, syncs the cloud account, shows pending update messages and acts on widget or
 * notification intents. onResume reapplies theme, points, member and VIP state and badge counts.
 * onDestroy undoes both registrations and may end the process.
 */
package com.lib.valneria;

import static android.view.View.GONE;
import static android.view.View.VISIBLE;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.crashlytics.android.Crashlytics;
import com.squareup.picasso.Picasso;

import valneria.config.event.LifeCycleEvent;
import valneria.helper.MemberHelper;
import valneria.helper.badge.NewBadgeManager;
import valneria.helper.database.DBMethod;
import valneria.helper.einvoice.EInvoiceHelper;
import valneria.model.DataExpandModel;
import valneria.service.RemindService;
import valneria.utils.NetworkUtils;
import valneria.viewcontroller.AchieveStoreActivity;
import valneria.viewcontroller.CycleActivity;
import valneria.viewcontroller.ExpenseManagerActivity;
import valneria.viewcontroller.LoginActivity;
import valneria.viewcontroller.NewsWebActivity;
import valneria.viewcontroller.WebViewController;
import valneria.viewcontroller.einvoice.EInvoiceBarcodeActivity;
import valneria.viewcontroller.einvoice.EInvoiceNavigationActivity;
import valneria.viewcontroller.fragment.HomeFragment;

import com.hwangjr.rxbus.Bus;
import com.hwangjr.rxbus.RxBus;
import com.squareup.picasso.RequestCreator;

import ui.home.handler.AccountSyncListener;
import ui.home.handler.CloudRestoreListener;
import ui.home.handler.HomePageChangeListener;

import app.adapter.MenuAdapter;
import app.api.ApiClient;
import app.util.PasswordLock;
import app.util.PermissionUtils;
import app.util.upgrade.UpgradeHelper;
import app.util.upgrade.PurchaseHelper;
import app.notification.NotificationHelper;
import app.theme.ThemedActivity;
import app.theme.ThemeManager;
import app.theme.Theme;
import app.common.DebugLog;
import app.common.DialogHelper;
import app.common.AppUtils;
import app.common.AppLogger;
import app.common.SequenceUtils;
import app.common.DrawableUtils;
import app.privacy.PrivacyDialog;
import app.page.fragment.RecordFragment;
import app.util.AppConfig;
import app.util.SyncTask;
import app.util.UrlHelper;
import app.util.UpdateChecker;
import app.util.AchievementHelper;
import app.util.tracking.ToastHelper;
import app.util.database.InvoiceDbHelper;
import app.util.einvoice.CardUtils;
import app.account.CloudAccount;
import app.util.image.AvatarTransformation;
import app.achievement.AchievementReceiver;
import app.callback.ResultCallback;

import io.fabric.sdk.android.Fabric;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import q.rorbin.badgeview.QBadgeView;

public class HomeActivity extends ThemedActivity {

    public static final String TAG = "HomeActivity";

    /**
     * onStart finishes the activity at once while this is false; onCreate sets it true on every
     * creation.
     */
    public static boolean appReady = true;

    /**
     * Launch counter kept under "keyProdTimes": each onCreate reads it, adds one and writes it
     * back, so a stored 4 becomes 5.
     */
    public static Integer prodTimes;
    /**
     * Index of the row picked in the restore dialog; -1 means nothing is picked, and
     * restoreFromBackup resets it each time the dialog opens.
     */
    public int selectedBackupIndex = -1;
    public MenuAdapter mMenuAdapter = null;

    /**
     * Index 0 is the avatar badge and index 1 the news badge, the order initBadges adds them in;
     * onResume looks them up by those indexes and skips them while the list is null.
     */
    public List<QBadgeView> badgeManagers;
    /**
     * Read and written only through the static isActivityActive and setActive helpers.
     */
    public boolean active = true;

    /**
     * Loaded from the "keyEinvAccount" preference in onCreate, defaulting to 0 when the preference
     * is missing.
     */
    public static Integer einvAccount = 0;

    /**
     * Registered in onCreate for the achievement broadcast action and unregistered in onDestroy
     * when it is not null.
     */
    public AchievementReceiver achievementReceiver;

    /**
     * Not bound by ButterKnife; initViewPager looks it up, so onKeyDown and showAccountTab depend
     * on initViewPager having run first.
     */
    public ViewPager mViewPager;
    @BindView(R.id.view_point_line)
    public View mPointLine;
    @BindView(R.id.img_logo)
    public ImageView mImageLogo;
    @BindView(R.id.img_news)
    public ImageView mImageNews;
    @BindView(R.id.img_menu)
    public ImageView mImageMenu;
    @BindView(R.id.text_news)
    public TextView mTextNews;
    @BindView(R.id.btn_news)
    public Button mBtnNews;
    @BindView(R.id.view_badge_news)
    public View mBadgeNewsView;
    @BindView(R.id.listview_menu)
    public ListView mListviewMenu;
    @BindView(R.id.drawerlayout)
    public DrawerLayout mDrawerLayout;
    @BindView(R.id.menu_topbar)
    public ConstraintLayout mMenuTopbar;
    @BindView(R.id.slidingMenu)
    public LinearLayout mSlidingMenu;
    @BindView(R.id.icon_member_level)
    public ImageView mIconMember;
    @BindView(R.id.icon_vip_level)
    public ImageView mIconMemberVip;
    @BindView(R.id.icon_main_member)
    public ImageView mIconMainMember;
    @BindView(R.id.icon_main_vip_level)
    public ImageView mIconMainVip;
    @BindView(R.id.text_vip_date)
    public TextView mTextVipDate;
    @BindView(R.id.text_menu_member)
    public TextView mTextMember;
    @BindView(R.id.icon_point)
    public ImageView mIconPoint;
    @BindView(R.id.text_point)
    public TextView mTextPoint;
    @BindView(R.id.text_expired_point)
    public TextView mTextExpiredPoint;
    @BindView(R.id.text_expired_date)
    public TextView mTextExpiredDate;
    @BindView(R.id.icon_expired_point)
    public ImageView mIconExpiredPoint;
    @BindView(R.id.view_badge_avatar)
    public View mBadgeAvatar;

    /**
     * Created in onCreate; the restore dialog creates a new one if it is null, and backupDatabase
     * hands it to DBMethod.
     */
    public InvoiceDbHelper dbHelper;
    /**
     * -1 means no pager id was saved; onCreate restores it from the "viewpagerid" key of the saved
     * state before initViewPager reads it.
     */
    public int pagerId = -1;
    /**
     * Holds the home page at index 0 and the record page at index 1; every refresh helper checks
     * it is non-null and has at least two pages before casting those items.
     */
    public HomeFragmentAdapter mPagerAdapter;

    public Bus rxBus;
    /**
     * Set when RxBus registration throws. START events then never arrive, so onStart calls
     * refreshData itself whenever this is true.
     */
    public boolean initFailed = false;

    /**
     * Order matters: window feature, layout and view binding come first, settings and counters
     * next, then the pager and badges, and only then the network refreshes whose callbacks use the
     * pager and menu adapters.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.e(TAG, "HomeActivity tract start");
        // A window feature must be requested before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_home);
        // Binding must follow setContentView so that every @BindView id resolves against the
        // inflated layout.
        ButterKnife.bind(this);
        try {
            // Failure is caught so the screen still opens; rxBus stays null and initFailed is set.
            rxBus = RxBus.get();
            rxBus.register(this);
        } catch (Exception ex) {
            initFailed = true;
            ToastHelper.logEvent(this, "錯誤! Activity無法載入RxBus");
            ex.printStackTrace();
        }
        // The posted Runnable runs on the UI thread after the work already queued there, so this
        // log line and the one above bracket the startup.
        findViewById(R.id.body).post(() -> {
            Log.e(TAG, "HomeActivity tract end");
        });

        Fabric.with(this, new Crashlytics());

        ToastHelper.logEvent(HomeActivity.this, "開啟APP-主頁面");
        ToastHelper.logPage(HomeActivity.this, "主畫面");

        main.refreshStamp = 0L;

        appReady = true;
        // Settings are loaded before the locale, privacy dialog and refreshes below read values
        // from main.
        main.loadSettings(this);

        dbHelper = new InvoiceDbHelper(this);

        einvAccount = AppUtils.getInt(this, "keyEinvAccount", 0);

        // A missing preference gives 0, so the first launch stores 1.
        prodTimes = AppUtils.getInt(this, "keyProdTimes", 0);
        prodTimes++;
        AppUtils.putInt(this, "keyProdTimes", prodTimes);

        if (savedInstanceState != null) {
            pagerId = savedInstanceState.getInt("viewpagerid", -1);
        }

        // Shows the privacy dialog only while the "Pref_FirstUse" preference is still 0.
        showPrivacyPolicy();

        main.applyLocale(this, main.language);

        // Must precede refreshData and refreshVipStatus, because their callbacks use mPagerAdapter
        // and mMenuAdapter, which this creates.
        initViewPager();
        // Badges are created here but get their numbers only in onResume.
        initBadges();

        // The receiver is given this activity and listens only for the achievement action added
        // below.
        achievementReceiver = new AchievementReceiver(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.lib.valneria.ACHIEVEMENT");
        registerReceiver(achievementReceiver, filter);

        // Show password dialog
        showPasswordDialog();

        PasswordLock.reset();

        AppUtils.initialize(this);

        EInvoiceHelper.resetSyncing();

        // Does nothing without a network; otherwise starts e-invoice auto sync and the cloud
        // fetches.
        refreshData();

        UpdateChecker.checkVersionRemote(this);
        refreshVipStatus();
    }

    /**
     * Super runs first; the steps after it only start services, unregister listeners and may end
     * the process.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        try{
            // Failures here are only logged so that the rest of teardown still runs.
            this.startService(new Intent(this, Widget2.UpdateService.class));
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // Reminder scheduling only happens below Android 9; with "keyNotify" on it starts
        // RemindService and the reminder, otherwise it stops the reminder.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            if (AppUtils.getBoolean(this, "keyNotify", false)) {
                try{
                    this.startService(new Intent(this, RemindService.class));

                    RemindService.startRemind(this);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            } else {
                RemindService.stopRemind(this);
            }
        }

        // Guarded because the receiver is set only once onCreate gets that far.
        if (this.achievementReceiver != null) {
            this.unregisterReceiver(this.achievementReceiver);
        }

        // Wrapped in try because rxBus is null when RxBus.get failed in onCreate, and
        // unregistering would then throw.
        try {
            rxBus.unregister(this);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // When main.exitOnDestroy is set, the whole process ends here, not just this activity.
        if (main.exitOnDestroy) {
            System.runFinalization();
            System.exit(0);
        }
    }

    /**
     * Called by RxBus only when registration in onCreate succeeded; ignored once the activity is
     * finishing or the event is null.
     */
    @com.hwangjr.rxbus.annotation.Subscribe
    public void onEvent(LifeCycleEvent event) {

        if (isFinishing() || event == null) {
            return;
        }

        try {

            switch (event) {
                // RESUME_IDLE shows the lock screen again when a password is stored.
                case RESUME_IDLE: {
                    showPasswordDialog();
                    break;
                }
                // START resets the home page to today, reloads it and repeats the network refresh.
                case START: {
                    refreshHomeFragment();
                    refreshData();
                    break;
                }
                default:
                    break;
            }

        } catch (Exception ex) {
            // Any exception from a handler is caught and printed, so a failing refresh never
            // reaches RxBus.
            ex.printStackTrace();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Any back press, repeats included, finishes the activity when backExit is set.
        if (main.backExit && keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() >= 0) {
            finish();

            return true;
        }

        // First press on page 0 closes an open drawer or shows the exit toast, and a press that
        // AppUtils.isSecondBackPress accepts finishes; on page 1 the press only moves the pager
        // back to page 0.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {

            if (mViewPager.getCurrentItem() == 0) {

                if (mDrawerLayout.isDrawerOpen(Gravity.START)) {
                    closeDrawer();
                } else {
                    // 使第二次返回鍵可返回 Home
                    if (!AppUtils.isSecondBackPress()) {
                        AppUtils.showToast(this, getString(R.string.msg_click_exit));
                    } else {
                        finish();
                    }
                }

            } else {
                mViewPager.setCurrentItem(0);
            }

            return false;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        NotificationHelper.handleNotificationIntent(this, intent);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reapplied on each resume so that a theme picked elsewhere shows at once.
        applyTheme();

         main.applyLocale(this, main.language);

         // True only when cloud features are on and the account is bound; it shows or hides all
         // six point views below.
         boolean autoRefresh = false;

         if (AppConfig.isCloudEnabled() && CloudAccount.isBoundToCloud(this)) {
             autoRefresh = true;
             // The callback ignores its argument and reads the values CloudAccount has stored, so
             // the texts show whatever it holds when the fetch returns.
             ApiClient.getInstance().fetchPoints(callback -> {
                 int memberPoint = CloudAccount.getPoint(this);
                 mTextPoint.setText(main.formatNumber(String.valueOf(memberPoint)));

                 int expiredPoint = CloudAccount.getExpiredPoint(this);
                 mTextExpiredPoint.setText(main.formatNumber(String.valueOf(expiredPoint)));

                 String expiredDate = CloudAccount.getExpiredDateText(this);
                 mTextExpiredDate.setText(expiredDate);
             });
         }

         mIconPoint.setVisibility(autoRefresh ? VISIBLE : GONE);
         mTextPoint.setVisibility(autoRefresh ? VISIBLE : GONE);
         mTextExpiredPoint.setVisibility(autoRefresh ? VISIBLE : GONE);
         mTextExpiredDate.setVisibility(autoRefresh ? VISIBLE : GONE);
         mPointLine.setVisibility(autoRefresh ? VISIBLE : GONE);
         mIconExpiredPoint.setVisibility(autoRefresh ? VISIBLE : GONE);

         updateMemberIcon();
         updateVipState();

         // All three news views hide together when main.hideNews is set; the news badge view uses
         // the inverse test and shows when news is shown.
         mImageNews.setVisibility(
                 main.hideNews ? GONE : VISIBLE
         );
         mTextNews.setVisibility(
                 main.hideNews ? GONE : VISIBLE
         );
         mBtnNews.setVisibility(
                main.hideNews ? GONE : VISIBLE
         );
         mBadgeNewsView.setVisibility(
                 !main.hideNews ? VISIBLE : GONE
         );

         AchievementHelper.resendBonusQueue(this);

        // Set badges value
        if (badgeManagers != null) {
            // The avatar badge is updated only while cloud features are enabled; otherwise it
            // keeps its last number.
            if (AppConfig.isCloudEnabled()) {
                badgeManagers.get(0).setBadgeNumber(
                        NewBadgeManager.getLeftMenuBadgeCount(this)
                );
            }

            // With news hidden the news badge is forced to 0 so that no count shows.
            if (main.hideNews) {
                badgeManagers.get(1).setBadgeNumber(0);
            } else {
                badgeManagers.get(1).setBadgeNumber(
                        NewBadgeManager.getBadgeCount(this, NewBadgeManager.NewBadgeMode.News)
                );
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // Leaves at once while appReady is false, before any settings load or sync.
        if (!appReady) {
            finish();
            return;
        }

        main.loadSettings(HomeActivity.this);

        new PurchaseHelper().queryPurchases(this);

        syncOnStart();

        showUpdateDialogs();

        // "Pref_FirstUse" becomes non-zero only after the privacy dialog is accepted or request
        // 9999 returns, so first-run users see no upgrade notice.
        if (AppUtils.getInt(HomeActivity.this, "Pref_FirstUse", 0) != 0) {
            UpgradeHelper.showNotice(HomeActivity.this);
        }

        try {
            // Count app starts, remind every tenth start
            int exCount = AppUtils.getInt(this, "Pref_Ex_Remind", 0);
            AppUtils.putInt(this, "Pref_Ex_Remind", exCount + 1);

            if ((exCount + 1) % 10 == 0) {
                new UpgradeHelper().remind(this);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        Intent i = getIntent();
        // A widget launch goes to the e-invoice scan; any other intent is passed to the
        // notification handler.
        if (i != null) {
            if (i.getIntExtra("isBarcodeWidget", 0) > 0) {
                // Clearing the intent stops a later onStart from seeing the widget extra again and
                // reopening the scan.
                setIntent(null);
                startEInvoiceScan();
            } else {
                NotificationHelper.handleNotificationIntent(this, i);
            }
        }

        try {
            // When SyncTask finishes it runs refreshFragments so that both pages reload; a throw
            // from starting it is only printed.
            SyncTask.run(this, () -> {
                refreshFragments();
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // Covers the refresh that START events would trigger when RxBus registration failed.
        if (initFailed) refreshData();
    }

    @OnClick({R.id.btn_news, R.id.rl_menu, R.id.menu_topbar})
    public void onViewClicked(View view) {
        main.clickFeedback(this);

        switch (view.getId()) {

            case R.id.btn_news: {

                ToastHelper.logEvent(HomeActivity.this, "首頁-點擊理財區icon");

                // The news badge is marked read before the page opens so that the count has
                // cleared when onResume runs on return.
                NewBadgeManager.markBadgeRead(this, NewBadgeManager.NewBadgeMode.News);

                Intent it = new Intent();
                it.setClass(this, NewsWebActivity.class);
                it.putExtras(new Bundle());
                // onActivityResult sends an OK result for request 6001 on to both pages.
                startActivityForResult(it, 6001);

                break;
            }
            case R.id.rl_menu: {
                ToastHelper.logEvent(HomeActivity.this, "首頁-點擊頭像");
                openDrawer();
                break;
            }
            case R.id.menu_topbar: {
                ToastHelper.logEvent(HomeActivity.this, "選單-點擊頭像");

                // Only unbound users go to login; its request code 9002 is ignored in
                // onActivityResult, and onResume refreshes the avatar and points on return.
                if (CloudAccount.isBoundToCloud(this)) {
                    // Already login
                    AppUtils.showMessage(this, "已登入狀態");
                } else {
                    // Jump to login
                    Intent it = new Intent();
                    it.setClass(this, LoginActivity.class);
                    startActivityForResult(it, 9002);
                }
                break;
            }
            default:
                break;
        }
    }

    public void closeDrawer() {
        mDrawerLayout.closeDrawers();
    }

    public void openDrawer() {
        mDrawerLayout.openDrawer(Gravity.START);
    }

    /**
     * Reads the current theme each call and recolors the body, logo, news and menu icons, news
     * text, top bar and drawer.
     */
    public final void applyTheme() {
        Theme theme = ThemeManager.getCurrentTheme();

        // Set background
        findViewById(R.id.body)
                .setBackgroundColor(theme.backgroundColor);

        mImageLogo.setImageResource(theme.logoResId);

        // Tints the drawable already on the view, so the icon must be set in the layout before
        // this runs.
        mImageNews.setImageDrawable(
                DrawableUtils.tint(mImageNews.getDrawable(), theme.tintColor)
        );

        mImageMenu.setImageDrawable(
                DrawableUtils.tint(mImageMenu.getDrawable(), theme.tintColor)
        );

        // Set text color
        mTextNews.setTextColor(theme.tintColor);
        // News text is drawn at 56 percent opacity over the tint color.
        mTextNews.setAlpha(0.56f);

        mMenuTopbar.setBackgroundColor(theme.topBarColor);

        mSlidingMenu.setBackgroundColor(theme.menuColor);
    }

    /**
     * Both screens use request code 20001, and an OK result from either makes onActivityResult
     * call this again, so the scan flow repeats until a screen returns without OK.
     */
    public void startEInvoiceScan() {
        CardUtils cardComponent = new CardUtils(this);
        if (cardComponent.hasBarcode(this)) {
            Intent it = new Intent();
            it.setClass(HomeActivity.this, EInvoiceBarcodeActivity.class);
            startActivityForResult(it, 20001);
        } else {
            Intent it = new Intent();
            it.setClass(HomeActivity.this, EInvoiceNavigationActivity.class);
            startActivityForResult(it, 20001);
        }
    }

    /**
     * Starts only when a barcode is stored; refreshData calls it only when auto sync is on and no
     * sync is running.
     */
    public final void autoSyncEInvoice() {
        if (CardUtils.hasBarcode(this)) {
            ToastHelper.logInfo(this, "手機條碼-準備自動同步");

            EInvoiceHelper eInvoiceHelper = new EInvoiceHelper(this);

            eInvoiceHelper.startSync(this, EInvoiceHelper.EInvoiceDateRangeMode.Normal, true, (isSuccess, errorMessage) -> {

                // The syncing flag is cleared first, on success or failure, so that a later
                // refreshData can start a new sync.
                EInvoiceHelper.resetSyncing();

                if (isSuccess) {
                    ToastHelper.logInfo(HomeActivity.this, "手機條碼-自動同步成功");
                    AchievementHelper.checkAchievement(this, "CRCM");

                    // The callback may run off the UI thread, so the page refresh is posted to it
                    // and skipped once the activity is finishing.
                    if (!isFinishing()) {
                        runOnUiThread(() -> refreshHomeFragment());
                    }
                } else {
                    // The sync's own error message is logged when one is given, else a generic
                    // failure message.
                    if (errorMessage != null) {
                        ToastHelper.logInfo(this, "手機條碼-" + errorMessage);
                    } else {
                        ToastHelper.logInfo(HomeActivity.this, "手機條碼-自動同步失敗");
                    }
                }
            });
        }
    }

    /**
     * Synchronized so that calls from onCreate, START events and onStart never run their checks
     * and fetch starts at the same time on one instance.
     */
    public final synchronized void refreshData() {

        // Without a network nothing below runs, not even FCM token registration.
        if (!NetworkUtils.isNetworkAvailable()) {
            return;
        }

        try {
            // A throw from the preference read or the sync start is printed and does not stop the
            // fetches that follow.
            if (AppUtils.getBoolean(this, "Pref_AutoSyncBarcode", false)) {
                if (!EInvoiceHelper.isSyncing()) {
                    autoSyncEInvoice();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // The badge result is only logged here; onResume reads the counts later through
        // NewBadgeManager.
        ApiClient.getInstance().fetchNewBadge(callback -> {
            AppLogger.log("fetchNewBadge: " + callback);
        });

        // Banner and notice go to the home page; member state and ads are fetched only for
        // non-members.
        if (AppConfig.isCloudEnabled()) {
            ApiClient.getInstance().fetchBanner(callback -> forEachHomeFragment(HomeFragment::refreshAd));
            ApiClient.getInstance().fetchNotice(callback -> forEachHomeFragment(HomeFragment::showBroadcast));

            if (!MemberHelper.isMember(this)) {
                ApiClient.getInstance().fetchMemberState(callback -> {
                    // The home page reloads only when the fetch reports true.
                    if (callback) forEachHomeFragment(HomeFragment::refreshData);
                });
            }

            if (!MemberHelper.isMember(this)) {
                ApiClient.getInstance().fetchAd(callback -> forEachHomeFragment(HomeFragment::updateAd));
            }
        }

        NotificationHelper.registerFcmToken();
    }

    /**
     * Updates VIP views only when the fetch reports true; updateVipState itself moves to the UI
     * thread.
     */
    public final void refreshVipStatus() {
        ApiClient.getInstance().fetchVipStatus(callback -> {
            if (callback) {
                updateVipState();
            }

            return;
        });
    }

    /**
     * Only the page at index 0 is given to the callback, and only when the adapter holds at least
     * two pages.
     */
    public final void forEachHomeFragment(ResultCallback<HomeFragment> callback) {

        if (mPagerAdapter == null || mPagerAdapter.getCount() < 2) {
            return;
        }

        HomeFragment fragment = (HomeFragment) mPagerAdapter.getItem(0);

        if (fragment != null) {
            callback.onResult(fragment);
        }
    }

    /**
     * setToday runs before refreshData on the home page.
     */
    public final void refreshHomeFragment() {

        // Same guard as forEachHomeFragment: no adapter or fewer than two pages means nothing to
        // refresh.
        if (mPagerAdapter == null || mPagerAdapter.getCount() < 2) {
            return;
        }

        HomeFragment fragment = (HomeFragment) mPagerAdapter.getItem(0);

        if (fragment != null) {
            fragment.setToday();
            fragment.refreshData();
        }
    }

    /**
     * Reloads the home page, then the record page, which is cast from index 1.
     */
    public void refreshFragments() {

        if (mPagerAdapter == null || mPagerAdapter.getCount() < 2) {
            return;
        }

        HomeFragment fragment = (HomeFragment) mPagerAdapter.getItem(0);
        if (fragment != null) {
            fragment.refreshData();
        }

        RecordFragment fragment2 = (RecordFragment) mPagerAdapter.getItem(1);
        if (fragment2 != null) {
            fragment2.refresh();
        }
    }

    /**
     * Must run after ButterKnife.bind, because it uses the bound drawer and menu views.
     */
    public void initViewPager() {

        mViewPager = findViewById(R.id.viewpager);

        // With a restored pager id the pager gets an id from the string's hash; otherwise its
        // layout id is kept in pagerId.
        if (pagerId != -1) {
            mViewPager.setId("VP".hashCode());
        } else {
            pagerId = mViewPager.getId();
        }

        mViewPager.setCurrentItem(0);

        // The adapter's constructor creates both pages, so mPagerAdapter.getItem works from here
        // on.
        mPagerAdapter = new HomeFragmentAdapter(getSupportFragmentManager());

        // Set the PagerAdapter onto the ViewPager
        mViewPager.setAdapter(mPagerAdapter);

        mViewPager.setOnPageChangeListener(new HomePageChangeListener(this));

        // Consume touches on the sliding menu
        mSlidingMenu.setOnTouchListener(
                (v, event) -> true
        );

        mMenuAdapter = new MenuAdapter(HomeActivity.this);
        mListviewMenu.setAdapter(mMenuAdapter);
        // Menu taps go to menuItemClickListener, which handles the row and then closes the drawer.
        mListviewMenu.setOnItemClickListener(menuItemClickListener);
    }

    /**
     * Plays click feedback, handles the row by its position, then closes the drawer even if the
     * action opened another screen.
     */
    public AdapterView.OnItemClickListener menuItemClickListener = (adapterView, view, i, l) ->
    {

        main.clickFeedback(HomeActivity.this);
        onMenuItemClicked(i);
        closeDrawer();
    };

    /**
     * The row's menuType picks the action; a type with no case does nothing.
     */
    public final void onMenuItemClicked(int position) {

        DataExpandModel selectedMenu = (DataExpandModel) mMenuAdapter.getItem(position);

        switch (selectedMenu.menuType) {
            case CWCloud: {

                ToastHelper.logEvent(HomeActivity.this, "選單-雲端備份還原");

                // The storage permission check comes first; cloud restore runs only when it
                // returns true, else a warning toast shows.
                if (PermissionUtils.requestExternalStoragePermissions(this)) {
                    cloudRestore();
                } else {
                    AppUtils.showToast(HomeActivity.this, getString(R.string.warrning_external_storage_permission));
                }

                break;
            }
            case BackupDB: {

                ToastHelper.logEvent(HomeActivity.this, "選單-一般備份資料庫");

                if (!PermissionUtils.requestExternalStoragePermissions(this)) {
                    AppUtils.showToast(HomeActivity.this, getString(R.string.warrning_external_storage_permission));
                } else {

                    // The string from SequenceUtils.generate(2) becomes part of the backup file
                    // name.
                    String timeStr = SequenceUtils.generate(2);
                    backupDatabase(timeStr);
                }

                break;
            }
            case RestoreDB: {

                ToastHelper.logEvent(HomeActivity.this, "選單-一般還原資料庫");

                if (!PermissionUtils.requestExternalStoragePermissions(this)) {
                    AppUtils.showToast(HomeActivity.this, getString(R.string.warrning_external_storage_permission));
                } else {
                    restoreFromBackup();
                }

                break;
            }
            case ExportExcel: {

                if (!PermissionUtils.requestExternalStoragePermissions(this)) {
                    AppUtils.showToast(HomeActivity.this, getString(R.string.warrning_external_storage_permission));
                } else {

                    ToastHelper.logEvent(HomeActivity.this, "選單-匯出Excel");
                    String timeStr = SequenceUtils.generate(2);
                    // The Excel menu entry writes an XML file through exportXml.
                    exportXml(timeStr);
                }

                break;
            }
            case ExportCSV: {

                if (!PermissionUtils.requestExternalStoragePermissions(this)) {
                    AppUtils.showToast(HomeActivity.this, getString(R.string.warrning_external_storage_permission));
                } else {

                    ToastHelper.logEvent(HomeActivity.this, "選單-匯出CSV");
                    String timeStr = SequenceUtils.generate(2);
                    exportCsv(timeStr);
                }

                break;
            }
            case Pay: {

                NewBadgeManager.markBadgeRead(this, NewBadgeManager.NewBadgeMode.PayCenter);

                ToastHelper.logEvent(HomeActivity.this, "選單-繳費中心");

                // An empty token means not logged in: the user is sent to login with request 9002
                // instead of the pay page.
                if (AppUtils.isEmpty(CloudAccount.getToken(this))) {
                    AppUtils.showToast(this, "請先登入後才可使用繳費功能～");

                    Intent it = new Intent();
                    it.setClass(this, LoginActivity.class);
                    startActivityForResult(it, 9002);
                } else {
                    Intent it = new Intent();
                    it.setClass(this, WebViewController.class);
                    it.putExtra("KEYS_URL", UrlHelper.appendAgent(this, "https://www.publisher.example/pay"));
                    it.putExtra("KEYS_MODE", WebViewController.WebMode.PayCenter);
                    startActivity(it);
                }

                break;
            }
            case Store: {

                NewBadgeManager.markBadgeRead(this, NewBadgeManager.NewBadgeMode.Market);
                Intent it = new Intent();
                it.setClass(this, AchieveStoreActivity.class);
                // Store and Achievement open the same screen with viewMode 0 or 1 and request 700,
                // whose result codes 711 to 713 onActivityResult handles.
                it.putExtra("viewMode", 0);
                startActivityForResult(it, 700);
                break;
            }
            case Achievement: {
                NewBadgeManager.markBadgeRead(this, NewBadgeManager.NewBadgeMode.Achievement);
                Intent it = new Intent();
                it.setClass(this, AchieveStoreActivity.class);
                it.putExtra("viewMode", 1);
                startActivityForResult(it, 700);
                break;
            }
            case CyclePay: {
                ToastHelper.logEvent(HomeActivity.this, "選單-固定收支提醒");

                Intent it = new Intent();
                it.setClass(this, CycleActivity.class);
                startActivity(it);


                break;
            }
            case COUPON: {

                ToastHelper.logEvent(HomeActivity.this, "選單-序號兌換");

                if (AppUtils.isEmpty(CloudAccount.getToken(this))) {
                    AppUtils.showToast(this, "請先登入後才可輸入序號～");

                    Intent it = new Intent();
                    it.setClass(this, LoginActivity.class);
                    startActivityForResult(it, 9002);
                } else {
                    // The dialog's success flag means text was entered; that text is sent as the
                    // coupon code.
                    DialogHelper.showInputDialog(this, "請輸入序號", "",(isSuccess, message) -> {
                        if (isSuccess) {
                            ApiClient.getInstance().redeemCoupon(message, callback -> {

                                // Only status code 200 counts as redeemed; after the message is
                                // closed the VIP status is fetched again.
                                if (callback.get("statusCode").getAsInt() == 200) {
                                    ToastHelper.logEvent(this, "序號兌換成功");

                                    DialogHelper.getInstance().showMessage(this, "兌換成功",() -> {
                                        refreshVipStatus();
                                    });
                                }
                            }, error -> {
                                // The error handler shows the server's message only when the error
                                // and its "message" field exist.
                                if (error == null) return;
                                if (error.get("message") != null) {
                                    AppUtils.showMessage(HomeActivity.this, error.get("message").getAsString());
                                }
                            });
                        }
                    });
                }

                break;
            }
            case FAQ: {

                ToastHelper.logEvent(HomeActivity.this, "選單-FAQ");
                Intent it =new Intent();
                it.setClass(this, WebViewController.class);
                // The FAQ path depends on whether the current theme is light or dark.
                it.putExtra("KEYS_URL", "https://www.publisher.example"
                        + (ThemeManager.isLightTheme() ? "/faqs/valneria-qa-light" : "/faqs/valneria-qa-dark")
                );
                it.putExtra("KEYS_MODE", WebViewController.WebMode.None);
                startActivity(it);

                break;
            }

            case MAGAZINE: {
                ToastHelper.logEvent(HomeActivity.this, "選單-Money雜誌");
                Intent it =new Intent();
                it.setClass(this, WebViewController.class);
                it.putExtra("KEYS_URL", UrlHelper.appendAgent(this, "https://www.publisher.example/bookshelf"));
                it.putExtra("KEYS_MODE", WebViewController.WebMode.Magazine);
                startActivity(it);

                break;
            }
            case LineJoin: {

                ToastHelper.logEvent(HomeActivity.this, "選單-加入Line");

                Intent intent = new Intent("android.intent.action.VIEW");

                String pkgName = HomeActivity.this.getPackageName();

                String url;

                // The link depends on the running package name, so each build of the app opens its
                // own link.
                if (pkgName.equalsIgnoreCase("com.lib.cwmoneyex")) {
                    url = "https://link.example/androidex";
                } else {
                    url = "https://link.example/androidstd";
                }

                DebugLog.log("Line@: " + url);

                Uri content_url = Uri.parse(url);
                intent.setData(content_url);
                startActivity(intent);

                break;
            }

            default: break;
        }
    }

    /**
     * Passes the sync choice to CloudRestoreListener, which is given this activity.
     */
    public final void cloudRestore() {
        CloudAccount cloudAccount = new CloudAccount(this);
        cloudAccount.showSyncChoiceDialog(this, new CloudRestoreListener(this));
    }

    /**
     * Lists the backup folder on external storage and offers the files with a matching extension
     * for restore.
     */
    public final void restoreFromBackup() {

        // listFiles returns null when the folder is missing or unreadable; that case shows the
        // no-backup toast like an empty folder.
        File[] flist = new File(Environment.getExternalStorageDirectory() + "/valneria/backup")
                .listFiles();
        List<String> sdbList = new ArrayList<String>();

        if (flist != null && flist.length > 0) {

            for (int i = 0; i < flist.length; i++) {

                String ext = AppUtils.getFileExtension(flist[i].getName());

                // Extensions are compared ignoring case; backupDatabase writes ".iDB" names, so
                // its files show here.
                if (ext.equalsIgnoreCase(".iDB") || ext.equalsIgnoreCase(".sdb")) {
                    sdbList.add(flist[i].getName());
                }
            }

            //取得sdbList內容
            final CharSequence[] items = sdbList.toArray(new CharSequence[sdbList.size()]);
            //current selection
            int current = -1;
            // Forget the choice made in an earlier dialog
            selectedBackupIndex = current;
            //透過一個Dialog(對話框)
            AlertDialog.Builder dialog = new AlertDialog.Builder(HomeActivity.this);
            // Example: files "a.iDB", "b.txt" and "c.SDB" give the list ["a.iDB", "c.SDB"];
            // choosing row 1 sets selectedBackupIndex to 1.
            dialog.setSingleChoiceItems(items, current, (d, w) -> {
                selectedBackupIndex = w;
            });
            //設定對話框標題
            dialog.setTitle(getResources().getString(R.string.main_restore));
            //設定名稱為"確定"的按鈕
            dialog.setPositiveButton("OK", (d, w)-> {
                // A folder whose files all fail the filter still opens an empty dialog; OK then
                // finds -1 and shows the no-backup toast.
                if (selectedBackupIndex >= 0) {
                    if (dbHelper == null) {
                        dbHelper = new InvoiceDbHelper(HomeActivity.this);
                    }

                    //還原資料庫
                    DBMethod dbMethod = new DBMethod(dbHelper);
                    // Only the file name is passed, not its full path.
                    dbMethod.restoreDatabase(this, sdbList.get(selectedBackupIndex));
                } else {
                    main.showToast(HomeActivity.this, getResources().getString(R.string.main_sdbnoexist), true);
                }
            });
            //設定名稱為"取消"的按鈕
            dialog.setNegativeButton("Cancel", (d, w) -> d.cancel());
            //顯示出Dialog
            dialog.create().show();
        } else {
            //如果沒有檔案
            main.showToast(HomeActivity.this, getResources().getString(R.string.main_sdbnoexist), true);
        }
    }

    /**
     * Runs for upgraded, pro or purchased users; everyone else gets the upgrade dialog.
     */
    public final void exportCsv(String timeStr) {

        if (UpgradeHelper.isUpgraded(this) || MemberHelper.isPro(this) || PurchaseHelper.isPurchased(this)) {
            DBMethod dbhelper = new DBMethod();
            // Example with timeStr "X": the file is named DB_NAME + "_CSV_X.csv".
            dbhelper.exportCsv(HomeActivity.this, InvoiceDbHelper.DB_NAME +
                    "_" + "CSV" + "_" + timeStr + ".csv", null, null);
        } else {
            UpgradeHelper.showUpgradeDialog(this, 1);
        }
    }

    /**
     * Has no upgrade check, unlike the two exports; the ".iDB" name is what restoreFromBackup
     * lists.
     */
    public final void backupDatabase(String timeStr) {
        DBMethod dbHelper = new DBMethod(this.dbHelper);
        dbHelper.backupDatabase(HomeActivity.this, InvoiceDbHelper.DB_NAME +
                "_" + timeStr + ".iDB");
    }

    /**
     * Same gate as exportCsv; with timeStr "X" the file is DB_NAME + "_XML_X.xml".
     */
    public final void exportXml(String timeStr) {

        if (UpgradeHelper.isUpgraded(this) || MemberHelper.isPro(this) || PurchaseHelper.isPurchased(this)) {
            DBMethod dbhelper = new DBMethod();
            dbhelper.exportXml(HomeActivity.this, InvoiceDbHelper.DB_NAME +
                    "_" + "XML" + "_" + timeStr + ".xml", null, null);
        } else {
            UpgradeHelper.showUpgradeDialog(this, 1);
        }
    }

    /**
     * Called from onCreate and on RESUME_IDLE events; shows nothing when no password is stored.
     */
    public final void showPasswordDialog() {

        Log.e(TAG, "Show password");

        // 密碼功能（若無設定則不做）
        if (!AppUtils.isEmpty(PasswordLock.getPassword(this))) {
            // Posted to the content view so the lock screen opens after the current UI work
            // instead of inside onCreate.
            findViewById(android.R.id.content).post(() -> {
                PasswordLock.showLockScreen(HomeActivity.this, callback -> {
                    PasswordLock.onUnlocked(HomeActivity.this);
                });
            });
        }
    }

    /**
     * Needs a network; AccountSyncListener gets the result of the account sync.
     */
    public final void syncOnStart() {


        // 雲端同步裝置與帳戶資訊
        if (AppUtils.isNetworkAvailable(this)) {
            CloudAccount cloudAccount = new CloudAccount(this);
            cloudAccount.setCallback(new AccountSyncListener(this));
            cloudAccount.syncAccount(this);
        }
    }

    /**
     * Switches to page 1 and tells the user the index changed.
     */
    public void showAccountTab() {
        mViewPager.setCurrentItem(1);
        AppUtils.showToast(this, getString(R.string.msg_change_index));
    }

    /**
     * Checks four messages in turn; each stored preference is cleared before showing, so every
     * message shows once, and several dialogs can stack.
     */
    public final void showUpdateDialogs() {

        if (main.updateBox != null && !main.updateBox.equalsIgnoreCase("")) {
            AppUtils.putString(HomeActivity.this, "keyUpdateBox", "");
            AppUtils.putString(HomeActivity.this, "keyUpdateUrl", "");

            new AlertDialog.Builder(HomeActivity.this)
                    .setTitle(getResources().getString(R.string.main_soft_infoexp))
                    .setMessage(main.updateBox)
                    .setPositiveButton(getResources().getString(R.string.soft_blog), (dialog, whichButton) -> {
                        dialog.cancel();
                        Intent inten = new Intent(android.content.Intent.ACTION_VIEW,
                                Uri.parse("http://apps.vendor.example"));
                        startActivity(inten);

                        main.updateBox = "";
                        main.updateUrl = "";
                    })

                    .setNegativeButton("Close", (dialog, whichButton) -> {
                        dialog.cancel();
                    })
                    .show();
        }

        if (main.updateMsg != null && !main.updateMsg.equalsIgnoreCase("")) {
            AppUtils.putString(HomeActivity.this, "keyUpdateMsg", "");
            AppUtils.putString(HomeActivity.this, "keyUpdateUrl", "");

            new AlertDialog.Builder(HomeActivity.this)
                    .setTitle(getResources().getString(R.string.main_soft_vertit))
                    .setMessage(main.updateMsg)
                    .setPositiveButton("OK", (dialog, whichButton) -> {
                        dialog.cancel();
                        // 開瀏覽器至下載頁面
                        Intent in2 = new Intent(android.content.Intent.ACTION_VIEW,
                                Uri.parse(getResources().getString(R.string.soft_url)));
                        startActivity(in2);

                        main.updateMsg = "";
                        main.updateUrl = "";
                    })
                    .show();
        }

        if (main.updateErr != null && !main.updateErr.equalsIgnoreCase("")) {

            AppUtils.putString(HomeActivity.this, "keyUpdateErr", "");

            // The error dialog's only button closes the activity.
            new AlertDialog.Builder(HomeActivity.this)
                    .setTitle("Warning")
                    .setMessage(main.updateErr)
                    .setPositiveButton("Close", (dialog, whichButton) -> {
                        dialog.cancel();
                        finish();
                    })
                    .show();
        }

        if (main.updateToast != null && !main.updateToast.equalsIgnoreCase("")) {
            AppUtils.putString(HomeActivity.this, "keyUpdateToast", "");
            main.showToast(HomeActivity.this, main.updateToast, true);
            main.updateToast = "";
        }
    }

    /**
     * A decline leaves "Pref_FirstUse" at 0, so the dialog shows again on the next launch.
     */
    public final void showPrivacyPolicy() {

        int firstUse = AppUtils.getInt(HomeActivity.this, "Pref_FirstUse", 0);

        if (firstUse == 0) {
            PrivacyDialog.show(this, callback -> {
                if (callback) {
                    // The flag is written through the App instance, not this activity.
                    AppUtils.putInt(App.getInstance(), "Pref_FirstUse", 1);
                } else {
                    AppUtils.showToast(this, getString(R.string.msg_toast_privacy_without_network));
                }

                return;
            });
        }
    }

    /**
     * Builds a new list on each call; the avatar badge must be added before the news badge so that
     * indexes 0 and 1 stay as onResume expects.
     */
    public final void initBadges() {

        badgeManagers = new ArrayList<>();

        QBadgeView badgeAvatar = new QBadgeView(this);
        badgeAvatar.bindTarget(mBadgeAvatar);
        badgeAvatar.setBadgeGravity(Gravity.END | Gravity.TOP);

        QBadgeView badgeNews = new QBadgeView(this);
        badgeNews.bindTarget(mBadgeNewsView);
        badgeNews.setBadgeGravity(Gravity.END | Gravity.TOP);

        badgeManagers.add(badgeAvatar);
        badgeManagers.add(badgeNews);
    }

    /**
     * Posted to the UI thread because it is also called from the VIP fetch callback; needs
     * mMenuAdapter from initViewPager.
     */
    public final void updateVipState() {
        runOnUiThread(() -> {

            if (MemberHelper.isPro(this)) {
                mIconMainVip.setVisibility(VISIBLE);
                mIconMemberVip.setVisibility(VISIBLE);

                // The date shown is the expiry of the magazine permission, and the date text hides
                // when that value is empty.
                String textExpiryDate = MemberHelper.getExpiryDate(
                        this, MemberHelper.MemberPermissionMode.MAGAZINE
                );

                if (!AppUtils.isEmpty(textExpiryDate)) {
                    mTextVipDate.setVisibility(VISIBLE);
                    mTextVipDate.setText("VIP到期日：" + textExpiryDate);
                } else {
                    mTextVipDate.setVisibility(GONE);
                }

                // Switches the menu to VIP mode and redraws it.
                mMenuAdapter.setVipMode(true);
                mMenuAdapter.notifyDataSetChanged();
            } else {
                mIconMainVip.setVisibility(GONE);
                mIconMemberVip.setVisibility(GONE);
                mTextVipDate.setVisibility(GONE);

                mMenuAdapter.setVipMode(false);
                mMenuAdapter.notifyDataSetChanged();
            }
        });
    }

    public void updateMemberIcon() {

        // Bound accounts show their avatar and display name; otherwise both icons show the default
        // and the text shows the login label.
        if (CloudAccount.isBoundToCloud(this)) {
            // Navigation center icon
            String avatarUrl = CloudAccount.getAvatarUrl(this);

            if (AppUtils.isEmpty(avatarUrl)) {
                mIconMember.setImageResource(R.drawable.icon_member);
                mIconMainMember.setImageResource(R.drawable.icon_member);
            } else {
                // The two icons get separate requests, each in its own try, so a failure on one
                // still lets the other load.
                try {
                    RequestCreator request = Picasso.get()
                            .load(avatarUrl);
                    request.placeholder(R.drawable.icon_member);
                    request.error(R.drawable.icon_member);
                    request.transform(new AvatarTransformation());
                    request.into(mIconMainMember);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                // Navigation member level icon
                try {
                    RequestCreator request = Picasso.get()
                            .load(avatarUrl);
                    request.placeholder(R.drawable.icon_member);
                    request.error(R.drawable.icon_member);
                    request.transform(new AvatarTransformation());
                    request.into(mIconMember);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            mTextMember.setText(CloudAccount.getDisplayName(this));
        } else {
            mIconMainMember.setImageResource(R.drawable.icon_member);
            mIconMember.setImageResource(R.drawable.icon_member);

            mTextMember.setText(R.string.menu_login);
        }
    }

    public static boolean isActivityActive(HomeActivity activity) {
        return activity.active;
    }

    /**
     * Returns the value it just assigned.
     */
    public static boolean setActive(HomeActivity activity, boolean active) {
        return activity.active = active;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 9999) {
            AppUtils.putInt(this, "Pref_FirstUse", 1);
        } else if (requestCode == 9002) {
            //Ignore
        } else if (resultCode == Activity.RESULT_OK) {

            // After a successful scan screen, an achievement code is checked and the scan flow
            // starts again.
            if (requestCode == 20001) {
                AchievementHelper.checkAchievement(this, "6EMR");
                startEInvoiceScan();
            } else {
                ((HomeFragment) mPagerAdapter.getItem(0)).onActivityResult(requestCode, resultCode, data);
                ((RecordFragment) mPagerAdapter.getItem(1)).handleActivityResult(requestCode, resultCode, data);
            }
        } else if (requestCode == 700) {

            switch (resultCode) {
                // Code 712 from the store or achievement screen opens the e-invoice scan.
                case 712: {
                    startEInvoiceScan();
                    break;
                }

                // 收支項目主頁
                case 711: {
                    Intent it = new Intent();
                    it.setClass(this, ExpenseManagerActivity.class);
                    Bundle data1 = new Bundle();
                    data1.putInt("modeType", 1);
                    it.putExtras(data1);
                    startActivityForResult(it, 1001);

                    break;
                }

                case 713: {
                    Intent it = new Intent();
                    it.setClass(this, ExpenseManagerActivity.class);
                    Bundle data1 = new Bundle();
                    data1.putInt("modeType", 1);
                    data1.putBoolean("modeQRCodeScan", true);
                    it.putExtras(data1);
                    startActivityForResult(it, 1001);

                    break;
                }

                default: {
                    break;
                }
            }
        }

        // Super runs last, after this activity's own handling.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Holds a fixed list of two pages: HomeFragment at index 0 and RecordFragment at index 1. getCount()
     * returns the list size and getItem(position) returns the page at that index.
     */
    public class HomeFragmentAdapter extends FragmentPagerAdapter {

        public FragmentManager fragmentManager;
        /**
         * Built once in the constructor; getItem returns these same instances and never creates
         * new ones.
         */
        public ArrayList<Fragment> fragments;

        public HomeFragmentAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
            this.fragmentManager = fragmentManager;

            if (fragments != null) {
                fragments.clear();
            }

            // Page order is fixed here; the casts elsewhere depend on HomeFragment at 0 and
            // RecordFragment at 1.
            fragments = new ArrayList<>();
            fragments.add(new HomeFragment());
            fragments.add(new RecordFragment());
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }
    }
}
