/*
 * Pulls e-invoices for the stored mobile-barcode carrier from the carrier API and writes each new
 * one into the local SQLite ledger, reducing the matching account's balance. startSync fills a
 * shared sync map and stores the callback and silent flag. fetchInvoiceList adds category ids to
 * that map and has requestInvoiceList fetch the invoice list for a date window. Invoices not
 * already stored go to downloadInvoiceDetails, which fetches each detail on RxJava io threads,
 * saves it through saveRecord and uploads it. The static syncing flag is shared by all instances,
 * and the static counter accessors take the helper as an argument.
 */
package valneria.helper.einvoice;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lib.valneria.App;
import com.lib.valneria.R;
import com.lib.valneria.main;

import valneria.model.einvoice.EInvoiceDetailBean;
import valneria.model.einvoice.EInvoiceListBean;
import valneria.utils.NetworkUtils;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import app.api.ApiClient;
import app.util.einvoice.CardUtils;
import app.util.einvoice.InvoiceSubscriber;
import app.common.DialogHelper;
import app.common.DebugLog;
import app.common.ProgressUtils;
import app.common.AppUtils;
import app.common.AppLogger;
import app.common.SequenceUtils;
import app.util.database.InvoiceDbHelper;
import app.util.tracking.ToastHelper;
import app.callback.ResultCallback;
import app.model.einvoice.EInvoiceRecord;

import io.reactivex.functions.Function;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.UUID;

import org.json.JSONObject;

public class EInvoiceHelper {
    /**
     * Static, so one flag covers every instance; startSync sets it, and resetSyncing clears it on
     * the non-silent no-data and error paths of fetchInvoiceList.
     */
    public static boolean syncing = false;
    public Context context;
    public InvoiceDbHelper dbHelper;
    /**
     * Set by startSync; fetchInvoiceList calls it without a null check, so startSync must run
     * before fetchInvoiceList is used directly.
     */
    public SyncCallback syncCallback;
    public int successCount = 0;
    public int failCount = 0;

    /**
     * When true, progress dialogs, failure toasts and alerts are suppressed, and outcomes are
     * reported through syncCallback instead.
     */
    public boolean silent = false;

    /**
     * The Verify modes make requestInvoiceList use a one-day window, and the Easycard modes pick
     * the Easycard wording for code 919 in checkResponseCode.
     */
    public enum EInvoiceDataMode {
        EInvoiceVerifyBarcode,
        EInvoiceBarcode,
        EInvoiceVerifyEasycard,
        EInvoiceEasycard,
    }

    /**
     * Window lengths in requestInvoiceList: Normal is 7 days back, the others 1, 3 or 6 months
     * back from today.
     */
    public enum EInvoiceDateRangeMode {
        Normal,
        OneMonth,
        ThreeMonth,
        SixMonth,
    }

    public interface BindCallback {
        void onResult(boolean ok, String data);
    }

    public interface SyncCallback {
        void onResult(boolean ok, String message);
    }

    public interface ResponseCallback {
        void onResult(boolean ok, JsonObject data);
    }

    /**
     * The stored context is the one used for toasts and alerts; dbHelper serves the duplicate
     * check in parseInvoiceList.
     */
    public EInvoiceHelper(Context context) {
        this.context = context;
        this.dbHelper = new InvoiceDbHelper(context);
    }

    /**
     * Postfix increment returns the old value: with successCount 0 this returns 0 and leaves the
     * field at 1.
     */
    public static int incrementSuccessCount(EInvoiceHelper helper) {
        return helper.successCount++;
    }

    public static int incrementFailCount(EInvoiceHelper helper) {
        return helper.failCount++;
    }

    public static void finishSync(EInvoiceHelper helper) {
        helper.notifySyncFinished();
    }

    /**
     * Unlike the increment accessors, this returns the new value.
     */
    public static int setFailCount(EInvoiceHelper helper, int failCount) {
        helper.failCount = failCount;
        return failCount;
    }

    /**
     * Success needs statusCode 200 in the response; a non-200 code and a transport error both
     * report false with null data.
     */
    public void checkCarrier(String cardNo, String cardEncrypt, ResponseCallback cb) {
        ApiClient.getInstance().verifyCarrier(cardNo, cardEncrypt,
                v -> {
                    if (v.get("statusCode").getAsInt() == 200) {
                        cb.onResult(true, v);
                    } else {
                        cb.onResult(false, null);
                    }
                },
                e -> cb.onResult(false, null)
        );
    }

    /**
     * Applies for a mobile barcode; the answer carries statusCode (200 success), and is null when
     * the server cannot be reached.
     */
    public void applyBarcode(String phone, String email, ResponseCallback cb) {
        ApiClient.getInstance().applyMobileBarcode(phone, email,
                v -> cb.onResult(v != null && v.get("statusCode").getAsInt() == 200, v));
    }

    public static boolean isAutoSyncBarcodeEnabled(Context ctx) {
        return AppUtils.getBoolean(ctx, "Pref_AutoSyncBarcode", false);
    }

    public static void setAutoSyncBarcode(Context ctx, boolean enabled) {
        AppUtils.putBoolean(ctx,
                "Pref_AutoSyncBarcode", enabled);
    }

    /**
     * Finds the kind_table row whose kindtext is the einv_kind string, inserting one with rate 1
     * and pic k10 when none exists, and returns its _id.
     */
    public final int getOrCreateKindId(Context context) {
        int id;
        SQLiteDatabase sqliteDB = new InvoiceDbHelper(context).getDatabase();
        String sql1 = "SELECT _id FROM " + "kind_table" + " WHERE kindtext =? ";
        Cursor cursor2 = sqliteDB.rawQuery(sql1, new String[]{context.getResources().getString(R.string.einv_kind)});

        if (cursor2.getCount() == 0) {
            sql1 = "INSERT  INTO " + "kind_table"
                    + " (kindtext,rate,pic) VALUES (?,?,?)  ";
            sqliteDB.execSQL(sql1, new String[]{context.getResources().getString(R.string.einv_kind), "1", "k10"});

            // The new row's id is taken as the highest _id, which assumes ids grow with each
            // insert.
            String sql2 = "SELECT _id FROM " + "kind_table"
                    + " order by _id desc";
            Cursor c = sqliteDB.rawQuery(sql2, null);
            c.moveToFirst();
            id = c.getInt(0);
            c.close();
        } else {
            cursor2.moveToFirst();
            id = cursor2.getInt(0);
        }
        // cursor2 is closed here on both branches; the extra cursor c is closed inside the insert
        // branch.
        cursor2.close();

        return id;
    }

    /**
     * Checks the network before showing any progress, so an offline call returns the localized
     * link error at once without a dialog.
     */
    public void bindMobile(Context context, String mobile, String verifyCode, BindCallback cb) {
        HashMap<String, String> params = new HashMap<>();
        params.put("mobile", mobile);
        params.put("verifyCode", verifyCode);

        if (!NetworkUtils.isNetworkAvailable()) {
            cb.onResult(false, App.getInstance().getString(R.string.msg_err_openlink));
            return;
        }

        showMessage(context, "綁定手機條碼中，請稍後...");

        ApiClient.getInstance().bindMobileBarcode(mobile, verifyCode,
                v -> {
                    dismissProgress(context);
                    // On success the returned barcode string is the data; on failure it is the
                    // server message, or a generic text when there is none.
                    cb.onResult(true, v.get("barcode").getAsString());
                },
                v -> {
                    dismissProgress(context);
                    if (null != v && v.has("message")) {
                        cb.onResult(false, v.get("message").getAsString());
                    } else {
                        cb.onResult(false, "發生未知錯誤，請晚點重新嘗試");
                    }
                }
        );
    }

    /**
     * Same find-or-insert as getOrCreateKindId but on kinds_table; the lookup matches only
     * kindstext, so an existing row is returned whatever parentKindId it holds, and parentKindId
     * is used only for a new row.
     */
    public final int getOrCreateSubKindId(Context context, String parentKindId) {
        int id;
        SQLiteDatabase sqliteDB = new InvoiceDbHelper(context).getDatabase();
        String sql1 = "SELECT _id FROM " + "kinds_table" + " WHERE kindstext =? ";
        Cursor cursor2 = sqliteDB.rawQuery(sql1, new String[]{this.context.getResources().getString(R.string.einv_kind)});

        if (cursor2.getCount() == 0) {
            sql1 = "INSERT  INTO " + "kinds_table"
                    + " (kindid,kindstext,rate,pic) VALUES (?,?,?,?)  ";
            sqliteDB.execSQL(sql1, new String[]{parentKindId, this.context.getResources().getString(R.string.einv_kind), "1", "k10"});

            String sql2 = "SELECT _id FROM " + "kinds_table"
                    + " order by _id desc";
            Cursor c = sqliteDB.rawQuery(sql2, null);
            c.moveToFirst();
            id = c.getInt(0);
            c.close();
        } else {
            cursor2.moveToFirst();
            id = cursor2.getInt(0);
        }
        cursor2.close();

        return id;
    }

    /**
     * The sync map carries card number, card password and account id from CardUtils, with cardType
     * fixed to 3J0002, which makes fetchInvoiceList pick barcode mode.
     */
    public void startSync(Context context, EInvoiceDateRangeMode mode, boolean silent, SyncCallback cb) {
        HashMap<String, String> sync = new HashMap<>();
        sync.put("cardNo",
                CardUtils.getCardNo(context));
        sync.put("cardPass",
                CardUtils.getCardPass(context));
        sync.put("cardAccountId",
                String.valueOf(CardUtils.getAccountId(context)));
        sync.put("cardType", "3J0002");

        syncCallback = cb;
        this.silent = silent;
        syncing = true;

        fetchInvoiceList(context, sync, mode);
    }

    public static boolean isSyncing() {
        return syncing;
    }

    public static void resetSyncing() {
        syncing = false;
    }

    public static String getMobileCode(Context context) {
        return AppUtils.getString(context, "keyMobileCode", "");
    }

    public final void fetchInvoiceList(Context context, HashMap<String, String> sync, EInvoiceDateRangeMode mode) {
        // The kind and sub-kind ids are stored in the map because saveRecord reads syncKindID and
        // syncSubKindID from it for every inserted row.
        String kindId = String.valueOf(getOrCreateKindId(context));

        sync.put("syncKindID", kindId);
        sync.put("syncSubKindID", String.valueOf(getOrCreateSubKindId(context, kindId)));

        DebugLog.log("SyncKindID " + kindId);
        // This second call finds the row the first one created, so the logged id matches the one
        // stored.
        DebugLog.log("SyncSubKindID " + getOrCreateSubKindId(context, kindId));

        EInvoiceDataMode edm;
        // Only the card type 1K0001 selects Easycard mode; any other value, including the 3J0002
        // set by startSync, selects barcode mode.
        if (sync.get("cardType").equalsIgnoreCase("1K0001")) {
            edm = EInvoiceDataMode.EInvoiceEasycard;
        } else {
            edm = EInvoiceDataMode.EInvoiceBarcode;
        }

        requestInvoiceList(context, sync, edm, mode, listOfInvoice -> {
            // A null list, from a transport error or an unparsable response, is reported to
            // syncCallback whether or not the sync is silent.
            if (null == listOfInvoice) {
                syncCallback.onResult(false, "取得空資訊");
            } else {
                // The list already excludes stored invoices, so an empty list means nothing new to
                // fetch.
                if (listOfInvoice.size() > 0) {
                    downloadInvoiceDetails(context, sync, edm, listOfInvoice);
                } else {
                    if (!silent) {
                        resetSyncing();
                        AppUtils.showToast(this.context, "目前已是最新資料");
                    } else {
                        syncCallback.onResult(false, "目前已是最新資料");
                    }
                }
            }
        }, errorMsg -> {
            // On a server error code, only a non-silent sync sees an alert; a silent one hands the
            // message to syncCallback.
            if (!silent) {
                resetSyncing();
                DialogHelper.showAlert(
                        this.context,
                        this.context.getString(R.string.dlg_default_title),
                        errorMsg);
            } else {
                syncCallback.onResult(false, errorMsg);
            }
        });
    }

    /**
     * The end date is today and the start date is today moved back by the chosen window, both
     * formatted as year/MM/dd.
     */
    public final void requestInvoiceList(Context context, HashMap<String, String> sync, EInvoiceDataMode edm, EInvoiceDateRangeMode edrm, ResultCallback<ArrayList<EInvoiceRecord>> resultCb, ResultCallback<String> errorCb) {
        Calendar calendar = Calendar.getInstance();

        Integer year = calendar.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, hence the +1 when formatting: month index 2 prints as 03.
        Integer month = calendar.get(Calendar.MONTH);
        Integer day = calendar.get(Calendar.DATE);

        String oriEndDate = new StringBuilder()
                .append(year).append("/")
                .append(main.padZero(month + 1)).append("/")
                .append(main.padZero(day)).toString();

        switch (edm) {
            case EInvoiceBarcode:
            case EInvoiceEasycard:
                switch (edrm) {
                    case Normal:
                        // Calendar.add crosses month and year boundaries itself, and a month shift
                        // clamps day 31 to the last day of a shorter month.
                        calendar.add(Calendar.DATE, -7);
                        break;
                    case OneMonth:
                        calendar.add(Calendar.MONTH, -1);
                        break;
                    case ThreeMonth:
                        calendar.add(Calendar.MONTH, -3);
                        break;
                    case SixMonth:
                        calendar.add(Calendar.MONTH, -6);
                        break;
                }
                break;

            case EInvoiceVerifyBarcode:
            case EInvoiceVerifyEasycard:
                calendar.add(Calendar.DATE, -1);
                break;
        }

        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH);
        day = calendar.get(Calendar.DATE);

        String lastStartDate = new StringBuilder()
                .append(year).append("/")
                .append(main.padZero(month + 1)).append("/")
                .append(main.padZero(day)).toString();

        HashMap<String, String> params = buildListParams(lastStartDate, oriEndDate, sync);

        showMessage(context, context.getString(R.string.einvoice_verfiying));

        ApiClient.getInstance().queryInvoiceList(params,
                v -> {
                    dismissProgress(context);

                    // A null response is passed on as a null list, which fetchInvoiceList reports
                    // as failure.
                    if (null == v) {
                        resultCb.onResult(null);
                        return;
                    }

                    int code = v.get("code").getAsInt();

                    if (code != 200) {
                        String msg = v.get("msg").getAsString();

                        // Code 919 gets a fixed localized message; any other code is prefixed to
                        // the server text, so code 500 with msg x gives 500 x.
                        if (code == 919) {
                            msg = context.getString(R.string.einvoice_err_919_2);
                        } else {
                            msg = v.get("code").getAsString() + " " + msg;
                        }

                        errorCb.onResult(msg);
                    } else {
                        // The response is serialized back to a string and parsed with Gson into
                        // records, dropping those already stored.
                        resultCb.onResult(parseInvoiceList(sync, v.toString()));
                    }
                },
                e -> {
                    // A transport error shows a toast even in silent mode, then reports a null
                    // list like an empty response.
                    dismissProgress(context);
                    AppUtils.showToast(this.context, "發生不知明的錯誤！");
                    resultCb.onResult(null);
                }
        );
    }

    /**
     * Records are sent one by one, with a 150 ms sleep before each detail request. A record is
     * saved when its detail response has code 200, and uploaded only when it was saved. Each
     * record yields true or false, depending on whether it was saved.
     */
    public final void downloadInvoiceDetails(Context context, HashMap<String, String> sync, EInvoiceDataMode edm, ArrayList<EInvoiceRecord> listOfInvoice) {
        showMessage(context, "正在取得電子發票資訊中...");

        // Both emission and downstream work run on io threads, which is why showMessage and
        // dismissProgress post to the main thread.
        Observable<EInvoiceRecord> observable = Observable.fromIterable(listOfInvoice)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.schedulers.Schedulers.io());

        // The sleep runs in the mapper on the emitting thread, so requests start at least 150 ms
        // apart, while flatMap lets their results arrive in any order.
        observable.flatMap((Function<EInvoiceRecord, ObservableSource<Boolean>>) record -> {
            Thread.sleep(150);
            return ApiClient.getInstance().queryInvoiceDetail(buildDetailParams(record, edm, sync))
                    .map(pp -> {
                        // checkResponseCode is called with toastError false, so detail failures
                        // show no dialogs; short-circuiting means saveRecord runs only for code
                        // 200.
                        boolean saving = checkResponseCode(this.context, pp.toString(), edm, false) == 200
                                && saveRecord(this.context, record, sync, pp.toString());
                        if (saving) {
                            // upload to server
                            ApiClient.getInstance().uploadInvoice(record, v -> {
                                AppLogger.log(v != null ? "上傳發票成功" : "上傳發票失敗");
                            });
                        }
                        return saving;
                    });
        }).subscribe(new InvoiceSubscriber(this));
    }

    /**
     * Only one toast is shown: with 3 successes and 2 failures, only the success count appears. A
     * failure toast is skipped in silent mode, and the callback always reports ok as true.
     */
    public final void notifySyncFinished() {
        dismissProgress(context);

        if (successCount > 0) {
            AppUtils.showToast(context,
                    String.format("成功同步%d筆電子發票", successCount));
        } else if (failCount > 0 && !silent) {
            AppUtils.showToast(context,
                    String.format("同步%d筆電子發票失敗", failCount));
        }

        if (null != syncCallback) {
            syncCallback.onResult(true, null);
        }
    }

    /**
     * timeStamp is now plus 180000 ms, three minutes ahead; expTimeStamp is Integer.MAX_VALUE, and
     * each request gets a fresh UUID.
     */
    public final HashMap<String, String> buildListParams(String startDate, String endDate, HashMap<String, String> sync) {
        HashMap<String, String> params = new HashMap<>();

        params.put("version", "0.4");
        params.put("cardType", sync.get("cardType"));
        params.put("cardNo", sync.get("cardNo"));
        params.put("expTimeStamp", "2147483647");
        params.put("action", "carrierInvChk");
        params.put("timeStamp", String.valueOf(System.currentTimeMillis()+180000));
        params.put("startDate", startDate.toString());
        params.put("endDate", endDate.toString());
        params.put("onlyWinningInv", "N");
        params.put("uuid", UUID.randomUUID().toString());
        params.put("appID", "YOUR_EINVOICE_APP_ID");
        // The card password from the sync map is sent as cardEncrypt.
        params.put("cardEncrypt", sync.get("cardPass"));

        return params;
    }

    /**
     * An invoice is identified by invNum and invDate; cardType comes from the record, which
     * parseInvoiceList copied from the sync map.
     */
    public final HashMap<String, String> buildDetailParams(EInvoiceRecord record, EInvoiceDataMode edm, HashMap<String, String> sync) {
        HashMap<String, String> params = new HashMap<>();

        params.put("version", "0.4");
        params.put("cardType", record.cardType);
        params.put("cardNo", sync.get("cardNo"));
        params.put("expTimeStamp", "2147483647");
        params.put("action", "carrierInvDetail");
        params.put("timeStamp", String.valueOf(System.currentTimeMillis()+180000));
        params.put("invNum", record.invNum);
        params.put("invDate", record.invDate);
        params.put("uuid", UUID.randomUUID().toString());
        params.put("appID", "YOUR_EINVOICE_APP_ID");
        params.put("cardEncrypt", sync.get("cardPass"));

        return params;
    }

    /**
     * Does nothing when silent or when the context is not an Activity, matching showMessage, so a
     * dialog is never dismissed without having been shown by this helper.
     */
    public final void dismissProgress(Context context) {
        if (!silent && context instanceof Activity) {
            AppUtils.runOnMainThread(() -> ProgressUtils.dismiss());
        }
    }

    public final void showMessage(Context context, String message) {
        if (!silent && context instanceof Activity) {
            AppUtils.runOnMainThread(() -> ProgressUtils.show(context, message));
        }
    }

    /**
     * Builds the key only when recordKey is empty; invDate must hold a four-digit year at 0-3,
     * month at 5-6 and day at 8-9.
     */
    public static String buildRecordKey(EInvoiceRecord record) {
        StringBuffer verification = new StringBuffer();

        if (record.recordKey.isEmpty()) {
            try {
                String date = record.invDate;
                int year = Integer.parseInt(date.substring(0, 4));
                int month = Integer.parseInt(date.substring(5, 7));
                int day = Integer.parseInt(date.substring(8, 10));

                verification.append(record.invNum);

                // ROC year followed by month and day
                verification.append(Integer.toString(year - 1911)
                        + padTwoDigits(month)
                        + padTwoDigits(day));

                verification.append(record.randomNumber);

                verification.append("00000000");

                // amount as zero-padded hex
                String random = Integer.toHexString(Integer.parseInt(record.amount));
                verification.append(String.format("%8s", random).replaceAll(" ", "0"));

                verification.append("00000000");

                verification.append(record.sellerBan);

                verification.append("************************");

                record.recordKey = verification.toString();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return verification.toString();
    }

    /**
     * Returns the code field, or -1 when the response is not JSON or lacks an integer code;
     * dialogs appear only when toastError is set and the context is an Activity.
     */
    public final int checkResponseCode(Context context, String response, EInvoiceDataMode edm, boolean toastError) {
        try {
            JSONObject j = new JSONObject(response);

            int code = j.getInt("code");
            if (code != 200 && toastError && context instanceof Activity) {
                final String msg = j.getString("msg");
                ToastHelper.logInfo(context, "手機條碼-綁定失敗,代碼:" + code);

                ((Activity) context).runOnUiThread(() -> {
                    if (code == 919) {
                        String message;

                        // For 919, the Easycard modes format the code and server message into
                        // their text, and every other mode uses a fixed message.
                        switch (edm) {
                            case EInvoiceVerifyEasycard:
                            case EInvoiceEasycard:
                                message = String.format(
                                        context.getString(R.string.einvoice_err_easycard_919), code, msg);
                                break;

                            default:
                                message = context.getString(R.string.einvoice_err_919);
                                break;
                        }

                        DialogHelper.showAlert(
                                context,
                                context.getString(R.string.alert_title),
                                message);
                    } else {
                        // Other codes show as code:msg, so 500 with msg x reads 500:x.
                        DialogHelper.showAlert(
                                context,
                                context.getString(R.string.alert_title),
                                String.format("%d:%s", code, msg));
                    }
                });
            }

            return code;
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * One-digit values get a leading zero, so 7 becomes 07, while 12 stays 12.
     */
    public static String padTwoDigits(int value) {
        String input = String.valueOf(value);
        if (input.length() == 1) input = "0" + input;
        return input;
    }

    /**
     * Static synchronized, so saves from concurrent detail downloads run one at a time across all
     * instances. The record and its balance change are written in one transaction; false when
     * that failed.
     */
    public static synchronized boolean saveRecord(Context context, EInvoiceRecord record, HashMap<String, String> sync, String result) {
        String AccID = sync.get("cardAccountId");
        String KindID = sync.get("syncKindID");
        String SubKindID = sync.get("syncSubKindID");

        InvoiceDbHelper mDbHelper = new InvoiceDbHelper(context);
        SQLiteDatabase db = mDbHelper.getDatabase();

        db.beginTransaction();
        try {
            // For a carrier type other than 3J0002, the account is the first acc_table row whose
            // rev1 starts with carrierId; if none matches, the sync map's account id stays.
            if (AppUtils.isEmpty(record.carrierType) == false && !record.carrierType.equalsIgnoreCase("3J0002")) {
                // find account id
                String sql = "SELECT _id FROM acc_table WHERE rev1 like ?";
                Cursor c = db.rawQuery(sql, new String[]{record.carrierId + "%"});

                if (c.getCount() != 0) {
                    c.moveToFirst();
                    AccID = c.getString(0);
                }
                c.close();
            }

            // An invoice already stored counts as saved and nothing is written, so the caller
            // still uploads it.
            if (mDbHelper.isInvoiceExists(record.invNum, record.invDate)) return true;

            // fillDetails sets remark and recordKey from the detail JSON before they are inserted.
            fillDetails(context, record, result);

            // i_invoice holds invNum and randomNumber joined by a comma, i_rev3 holds seller name
            // and address in parentheses, and i_rev4 holds the raw detail JSON.
            db.execSQL(
                    "INSERT INTO rec_table (i_Money,i_invoice, i_date, i_kind,i_kinds,i_account,i_remark,i_create,i_item,i_type,i_rate,i_rev1,i_rev3,i_rev4,i_gps)"
                            + "VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
                    new String[]{record.amount, record.invNum + "," + record.randomNumber,
                            record.invDate, KindID, SubKindID,
                            AccID, record.remark,
                            SequenceUtils.generate(1), "1", "1", "1", "0",
                            "(" + record.sellerName + "," + record.sellerAddress + ")",
                            result, "0,0"});

            // The stored balance is reduced by the invoice amount in float arithmetic. A
            // non-numeric amount or AccID throws, undoes the insert and ends in the error toasts below.
            float money = Float.parseFloat(record.amount);

            Cursor  c = db.rawQuery(
                    "SELECT _id,accMoney FROM acc_table WHERE _id = ?",
                    new String[]{String.valueOf(AccID)});

            // With no matching account the insert still commits and no balance changes; accMoney
            // 1000 with amount 250 stores 750.0.
            if (c.getCount() != 0) {
                c.moveToFirst();
                float amount = c.getFloat(1) - money;
                mDbHelper.updateColumn(
                        "acc_table",
                        Integer.valueOf(AccID), "accMoney",
                        Float.toString(amount));
            }
            c.close();
            // Marked successful only after both writes, so endTransaction commits them together or
            // rolls both back.
            db.setTransactionSuccessful();
        } catch (Exception e) {
            ToastHelper.logInfo(context,
                    "同步手機條碼財政部明細解析失敗");
            AppUtils.showToast(context, "同步失敗 Crash");
            // This return runs after the finally block has already rolled back the transaction.
            return false;
        } finally {
            db.endTransaction();
        }
        return true;
    }

    /**
     * Returns null when the code is not 200 or parsing fails before the list exists; each record
     * gets the card number, password and type from the sync map, and invoices already in the
     * database are left out.
     */
    public ArrayList<EInvoiceRecord> parseInvoiceList(HashMap<String, String> sync, String result) {
        ArrayList<EInvoiceRecord> listOfInvoice = null;

        try {
            EInvoiceListBean bean = new Gson().fromJson(result, EInvoiceListBean.class);

            if (bean.getCode() == 200) {
                listOfInvoice = new ArrayList<EInvoiceRecord>();

                String cardNo = sync.get("cardNo");
                String cardEncrypt = sync.get("cardPass");
                String cardType = sync.get("cardType");

                for (int i = 0; i < bean.getDetails().size(); i++) {
                    // Add to array list
                    EInvoiceRecord record = EInvoiceRecord.fromDetail(
                            bean.getDetails().get(i));
                    record.cardNo = cardNo;
                    record.cardEncrypt = cardEncrypt;
                    record.cardType = cardType;

                    if (dbHelper.isInvoiceExists(record.invNum, record.invDate) == false) {
                        listOfInvoice.add(record);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Throwable t) {
            // other failures return what has been collected so far
        }

        return listOfInvoice;
    }

    /**
     * Changes the record only when the detail code is 200: it stores the raw JSON, builds
     * recordKey and writes remark.
     */
    public static EInvoiceRecord fillDetails(Context context, EInvoiceRecord record, String result) {
        try {
            EInvoiceDetailBean bean = new Gson().fromJson(
                    result, EInvoiceDetailBean.class);

            if (bean.getCode() == 200) {
                record.detailJson = result;

                // build record key
                record.recordKey = buildRecordKey(record);

                // build description
                StringBuffer buffer = new StringBuffer();

                for (int i = 0; i < bean.getDetails().size(); i++) {
                    EInvoiceDetailBean.DetailsBean detail = bean.getDetails().get(i);
                    // Each item becomes description x quantity = amount, so Tea, 2 and 50 give
                    // Teax2=50, one line per item.
                    buffer.append(detail.getDescription())
                            .append("x")
                            .append(detail.getQuantity())
                            .append("=")
                            .append(detail.getAmount())
                            .append("\n");
                }

                // The item lines are followed by seller BAN and name in parentheses, then the
                // carrier type name and carrier id in brackets.
                buffer.append("(").append(record.sellerBan).append(",").append(record.sellerName).append(")\n")
                        .append("[").append(replaceTypeNames(context, record.carrierType)).append(",").append(record.carrierId).append("]");

                record.remark = buffer.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Throwable t) {
            // other failures return the record unchanged
        }

        return record;
    }

    /**
     * Replaces each of the three carrier type codes wherever it occurs in the input with its
     * localized name; unknown codes pass through unchanged.
     */
    public static String replaceTypeNames(Context context, String input) {
        return input.replace("3J0002", context.getResources().getString(R.string.einvoice_type1)).
                replace("1K0001", context.getResources().getString(R.string.einvoice_type2)).
                replace("2G0001", context.getResources().getString(R.string.einvoice_type3));
    }
}
