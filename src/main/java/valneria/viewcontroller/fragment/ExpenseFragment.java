/*
 * Builds the form for entering or editing one income or expense entry, in one of three recording
 * modes: a normal record, a recurring cycle record, or a reusable template. newInstance packs the
 * kind, the record id, the date and the mode into arguments. onCreateView reads them, fills the
 * account, kind, sub-kind and item spinners from DBMethod, and loads an existing entry when an id
 * was given. Saving goes from onSaveClicked through validateSelection to either saveRecord or
 * saveTemplet. saveRecord changes cached and stored account balances inside a database
 * transaction. The lists and their spinners must stay index-aligned, because every save looks up
 * the list entry at the spinner's selected position.
 */
package valneria.viewcontroller.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnLongClick;
import butterknife.Unbinder;

import com.google.android.gms.maps.model.LatLng;
import com.lib.valneria.R;
import com.lib.valneria.main;

import valneria.enums.ERecordMode;
import valneria.helper.MemberHelper;
import valneria.helper.database.DBMethod;
import valneria.model.DataAccount;
import valneria.model.DataBase;
import valneria.model.DataCycle;
import valneria.model.DataItem;
import valneria.model.DataKind;
import valneria.model.DataRec;
import valneria.model.DataSubKind;
import valneria.view.CWSpinner;
import valneria.viewcontroller.CashMapActivity;
import valneria.viewcontroller.ExpenseManagerActivity;

import app.adapter.SpinnerAdapter;
import app.api.ApiClient;
import app.util.TemplateDao;
import app.util.ListUtils;
import app.util.CycleRecordDao;
import app.util.FeatureFlags;
import app.util.AchievementHelper;
import app.util.store.StoreHelper;
import app.util.tracking.ToastHelper;
import app.util.database.InvoiceDbHelper;
import app.util.invoice.InvoiceChecker;
import app.util.invoice.InvoiceParser;
import app.account.CloudAccount;
import app.data.store.StoreInfo;
import app.ui.ViewUtils;
import app.common.AppUtils;
import app.common.BitmapUtils;
import app.common.DebugLog;
import app.common.DialogHelper;
import app.common.MoneyCalc;
import app.common.SequenceUtils;
import app.common.geo.GeoUtils;
import app.setting.ad.ExpenseBaseFragment;
import app.setting.ad.ExpenseTouchListener;
import app.setting.ad.InvoiceScanCallback;
import app.setting.ad.KindSelectedListener;
import app.setting.ad.SubKindSelectedListener;
import app.setting.ad.AccountSelectedListener;
import app.setting.ad.ItemSelectedListener;
import app.setting.ad.StoreSelectedListener;
import app.setting.ad.FrequencySelectedListener;
import app.setting.ad.ZeroMoneyConfirmListener;
import app.setting.ad.TemplateSaveCallback;
import app.setting.ad.ExpenseFocusListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class ExpenseFragment extends ExpenseBaseFragment {
    /**
     * Static, so it is shared by every instance. setPendingScan sets it, and the next
     * onActivityCreated of any instance reads it and clears it. When it is true, that instance
     * starts the invoice scanner as soon as it is created.
     */
    public static boolean pendingScan;

    /**
     * Kept so that onDestroyView can release the ButterKnife view bindings.
     */
    public Unbinder unbinder;
    @BindView(R.id.iEdate)
    public TextView mTitleEdate;
    @BindView(R.id.iKindS)
    public TextView mTitleKinds;
    @BindView(R.id.iKind)
    public TextView mTitleKind;
    @BindView(R.id.iAcc)
    public TextView mTitleAccount;
    @BindView(R.id.iItem)
    public TextView mTitleItem;
    @BindView(R.id.iPrice)
    public TextView mTitleMoney;
    @BindView(R.id.iRemark)
    public TextView mTitleRemark;
    @BindView(R.id.iVoice)
    public TextView mTitleVoice;
    @BindView(R.id.iLocation)
    public TextView mTitleLocation;
    @BindView(R.id.iInvoice)
    public TextView mTitleInvoice;
    @BindView(R.id.iFreq)
    public TextView mTitleFreq;
    @BindView(R.id.topTitleGroup)
    public LinearLayout mTopTitleGroup;
    @BindView(R.id.endDateGroup)
    public LinearLayout mEndDateGroup;
    @BindView(R.id.freqGroup)
    public LinearLayout mFreqGroup;
    @BindView(R.id.photoGroup)
    public RelativeLayout mPhotoGroup;
    @BindView(R.id.invoiceGroup)
    public LinearLayout mInvoiceGroup;
    @BindView(R.id.locationGroup)
    public LinearLayout mLocationGroup;
    @BindView(R.id.storeGroup)
    public LinearLayout mStoreGroup;
    @BindView(R.id.payGroup)
    public LinearLayout mPayGroup;
    @BindView(R.id.iStartDate)
    public TextView mTitleStartDate;

    @BindView(R.id.spKindsIn)
    public CWSpinner mSpKinds;
    @BindView(R.id.spKindIn)
    public CWSpinner mSpKind;
    @BindView(R.id.spAccountIn)
    public CWSpinner mSpAcc;
    @BindView(R.id.spFreqIn)
    public CWSpinner mSpFrequency;
    @BindView(R.id.spItemIn)
    public CWSpinner mSpItem;
    @BindView(R.id.spStoreIn)
    public CWSpinner mSpStore;
    @BindView(R.id.spPayIn)
    public CWSpinner mSpPay;

    @BindView(R.id.omain_scrollView)
    public ScrollView mScrollview;
    @BindView(R.id.btnVoice)
    public ImageView mBtnVoice;
    @BindView(R.id.iDate)
    public EditText mEdDate;
    @BindView(R.id.iEndDate)
    public EditText mEdEndDate;
    @BindView(R.id.iMoney)
    public EditText mEdMoney;
    @BindView(R.id.imgPic_in)
    public ImageView mImgPhoto;
    @BindView(R.id.tvTakePic)
    public TextView mTextPhoto;
    @BindView(R.id.edRemark_in)
    public EditText mEdRemark;
    @BindView(R.id.btmline_in)
    public LinearLayout mBottomLine;
    @BindView(R.id.btnSaveNew_in)
    public Button mBtnSaveNew;
    @BindView(R.id.btnSave_in)
    public Button mBtnSave;
    @BindView(R.id.btm_in)
    public RelativeLayout mBottom;
    @BindView(R.id.bg_a)
    public RelativeLayout mBg;
    @BindView(R.id.outHeader_in)
    public LinearLayout mOutHeader;
    @BindView(R.id.edLocationIn)
    public EditText mEditLocation;
    @BindView(R.id.btnInvoice)
    public Button mBtnInvoice;
    @BindView(R.id.btnLocation)
    public ImageView mBtnLocation;
    @BindView(R.id.btnQRCodeScan)
    public ImageView mBtnQRCodeScan;
    @BindView(R.id.edInvoice)
    public EditText mEdInvoice;

    /**
     * Account rows backing mSpAcc, in the same order as the adapter. saveRecord also edits the
     * cached Money of an entry here, so that a second balance step reads the updated value.
     */
    public List<DataAccount> Accountlist = new ArrayList<DataAccount>();
    public List<DataItem> Itemlist = new ArrayList<DataItem>();
    /**
     * Sub-kinds of the currently selected kind. loadSubKinds replaces this whole list each time
     * the kind changes, so any index into it is only valid for the current kind.
     */
    public List<DataSubKind> SubType = new ArrayList<DataSubKind>();
    public List<DataKind> InOutType = new ArrayList<DataKind>();
    /**
     * Frequency choices that initCycleFields builds, used only in cycle mode.
     */
    public List<DataBase> FreqType = new ArrayList<DataBase>();
    /**
     * The host activity's intent. It carries the arguments and save fields, and is returned with
     * setResult after a save or a delete.
     */
    public Intent intent;
    /**
     * Used by saveRecord for balance updates and record writes, inside one transaction. finalize
     * closes it.
     */
    public InvoiceDbHelper database;
    /**
     * Holds "1" when an existing entry is being edited, and null for a new one. Most branches in
     * saveRecord test only whether it is null.
     */
    public String mode;
    /**
     * The edited entry's id, as text. It is parsed back with Integer.valueOf by the loaders, by
     * deleteRecord and by the save paths.
     */
    public String modeId;
    /**
     * Set by loadRecord and passed back as the "_ID" extra, so the update knows which row to
     * change.
     */
    public String recordId;
    /**
     * Stays income unless the arguments give OpenMode 1.
     */
    public DBMethod.EKindMode mType = DBMethod.EKindMode.income;
    public ERecordMode mRecording = ERecordMode.Normal;
    public SpinnerAdapter AccountAdapter;
    public SpinnerAdapter ItemAdapter;
    public SpinnerAdapter InOutAdapter;
    public SpinnerAdapter SubTypeAdapter;
    public SpinnerAdapter frequencyAdapter;
    public SpinnerAdapter mStoreAdapter;
    public SpinnerAdapter payAdapter;
    /**
     * Coordinates of the entry. They come from a loaded record or from onLocationResult, and
     * saveRecord writes them out as "lat , lon".
     */
    public LatLng location;
    /**
     * Stored coordinate text of a loaded entry. While it is non-empty, onLocationResult ignores
     * new positions.
     */
    public String latLng = "";
    public String address = "";
    public boolean mIsCreating = true;
    /**
     * The amount of the entry as loaded. saveRecord reverses it on the original account before it
     * applies the new amount.
     */
    public String originalMoney = "0";
    /**
     * Account id of the loaded entry. saveRecord looks up its current position to undo the old
     * amount, even if the user has picked another account.
     */
    public int accountId = 0;
    /**
     * Invoice number and check code, stored together as "number,check" in the record's Invoice
     * field.
     */
    public String invoiceNo = "";
    public String invoiceCheck = "";
    /**
     * Extra invoice data carried through an edit and passed to the expense insert or update
     * unchanged.
     */
    public String invoiceJson = "";

    // selection positions restored by reloadLists()
    public int accountPos = 0;
    /**
     * kindPos, subKindPos and itemPos are captured after the form loads and again after each
     * save-and-new. reloadLists uses them to restore those spinners after it rebuilds their lists.
     */
    public int kindPos = 0;
    public int subKindPos = 0;
    public int itemPos = 0;

    /**
     * True only when the arguments gave mode "1". It picks the button layout and decides whether a
     * template save overwrites the existing template.
     */
    public boolean bEdit = false;
    /**
     * Name of a template being edited. saveTemplet uses it as the default in the name dialog.
     */
    public String templetName;
    /**
     * Last update value of a loaded cycle record, written back unchanged when the cycle is saved.
     */
    public String mLastUpdate;
    /**
     * Set only by a successful invoice scan, and cleared at the end of each saveRecord. It lets
     * the invoice achievement apply only to a record that came from a scan.
     */
    public String invoiceText;

    /**
     * Opens an existing entry by id with no preset date. The id must be positive to switch the
     * form into edit mode.
     */
    public static ExpenseBaseFragment newInstanceForId(DBMethod.EKindMode kindMode, int id, ERecordMode recording) {
        return newInstance(kindMode, id, null, recording);
    }

    /**
     * Opens a new entry with a preset date. Id 0 keeps the form in create mode.
     */
    public static ExpenseBaseFragment newInstanceForDate(DBMethod.EKindMode kindMode, String date, ERecordMode recording) {
        return newInstance(kindMode, 0, date, recording);
    }

    /**
     * Encodes the kind as OpenMode 1 for expense or 2 for income. The edit keys are added only
     * when id > 0, and exdate only when the date is non-empty. For example,
     * newInstanceForId(expense, 42, Normal) gives OpenMode 1, mode "1", modeid 42 and the Normal
     * recording value, with no exdate.
     */
    public static ExpenseBaseFragment newInstance(DBMethod.EKindMode kindMode, int id, String date, ERecordMode recording) {
        ExpenseFragment fragment = new ExpenseFragment();

        Bundle args = new Bundle();
        switch (kindMode) {
            case expense:
                args.putInt("OpenMode", 1);
                break;
            case income:
                args.putInt("OpenMode", 2);
                break;
        }

        if (id > 0) {
            args.putString("mode", "1");
            args.putInt("modeid", id);
        }

        if (!AppUtils.isEmpty(date)) {
            args.putString("exdate", date);
        }

        args.putInt("Mode_Recording", recording.getValue());
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (pendingScan) {
            startInvoiceScan();
            closeInputPanel();
        }
        pendingScan = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // ButterKnife binds every @BindView field from this view. Nothing below may touch those
        // fields before this bind.
        View view = inflater.inflate(R.layout.fragment_expense, null);
        unbinder = ButterKnife.bind(this, view);

        main.applyTheme(getActivity(), main.defaultTheme);

        Bundle bundle = getArguments();

        int iOpenMode = bundle.getInt("OpenMode");
        // An unknown recording value makes fromInt return null, and the form then falls back to
        // Normal.
        mRecording = ERecordMode.fromInt(bundle.getInt("Mode_Recording", 0));
        if (mRecording == null) {
            mRecording = ERecordMode.Normal;
        }

        // Any OpenMode other than 1 or 2 leaves mType at its default of income.
        switch (iOpenMode) {
            case 1:
                mType = DBMethod.EKindMode.expense;
                break;
            case 2:
                mType = DBMethod.EKindMode.income;
                break;
        }

        database = new InvoiceDbHelper(getActivity());
        intent = getActivity().getIntent();

        if (bundle != null) {
            mode = bundle.getString("mode");
            // getInt returns 0 when there is no modeid, so modeId becomes the text "0" for a new
            // entry. Only mode tells the two cases apart.
            modeId = String.valueOf(bundle.getInt("modeid"));

            mEdDate.setText(bundle.getString("exdate") == null ? "" : bundle.getString("exdate"));
            String exdate = bundle.getString("exdate");
            if (AppUtils.isEmpty(exdate)) {
                Calendar c = Calendar.getInstance();
                // With no preset date, the form shows today as year/month/day. Calendar months
                // count from zero, so one is added before padding.
                String date = c.get(Calendar.YEAR) + "/" + main.padZero(c.get(Calendar.MONTH) + 1) + "/" + main.padZero(c.get(Calendar.DAY_OF_MONTH));
                mEdDate.setText(date);
            }else {
                mEdDate.setText(exdate);
            }
            mEdMoney.setText(bundle.getString("exmoney") == null ? "0" : bundle.getString("exmoney"));

            // Copies the arguments into the activity intent. saveRecord and deleteRecord later add
            // to these extras and return them with setResult.
            intent.putExtras(bundle);

            // The end date and the frequency spinner are prepared before the loaders run, so
            // loadCycleRecord can overwrite them.
            if (mRecording == ERecordMode.Cycle) {
                initCycleFields(bundle);
            }

            if (mode != null) {
                if (mode.equalsIgnoreCase("1") && modeId != null) {
                    bEdit = true;
                }
            }
        }

        // default dialog title
        mSpKind.setDialogTexts(getString(R.string.out_in_dlg_title1), getString(R.string.out_in_dlg_add1));
        mSpKinds.setDialogTexts(getString(R.string.out_in_dlg_title2), getString(R.string.out_in_dlg_add2));
        mSpAcc.setDialogTexts(getString(R.string.out_in_dlg_title3), getString(R.string.out_in_dlg_add3));
        mSpItem.setDialogTexts(getString(R.string.out_in_dlg_title4), getString(R.string.out_in_dlg_add4));

        // Accounts
        DBMethod mrData = new DBMethod();
        Accountlist.clear();
        // The list is replaced by a new instance, so the clear before it only empties the old list
        // object. Every adapter must be rebuilt from the new reference.
        Accountlist = mrData.getAccounts(getActivity());
        AccountAdapter = new SpinnerAdapter(getActivity(), Accountlist);
        mSpAcc.setAdapter(AccountAdapter);
        mSpAcc.setOnItemSelectedListener(accountListener);
        mSpAcc.setOnIClickListener(this);

        mIsCreating = true;

        // Kinds
        InOutType.clear();
        InOutType = mrData.getKinds(getActivity(), mType);
        InOutAdapter = new SpinnerAdapter(getActivity(), InOutType);
        mSpKind.setAdapter(InOutAdapter);
        mSpKind.setOnItemSelectedListener(kindListener);
        // Selecting the first kind notifies kindListener, which is wired just above and is
        // constructed with this fragment.
        mSpKind.setSelection(0);
        mSpKind.setOnIClickListener(this);

        // Items
        Itemlist.clear();
        Itemlist = mrData.getItems(getActivity());
        ItemAdapter = new SpinnerAdapter(getActivity(), Itemlist);
        mSpItem.setAdapter(ItemAdapter);
        mSpItem.setOnItemSelectedListener(itemListener);
        mSpItem.setOnIClickListener(this);

        if (!FeatureFlags.isInvoiceEnabled()) {
            mInvoiceGroup.setVisibility(View.GONE);
            mLocationGroup.setVisibility(View.GONE);
        }

        // The store and payment pickers are offered only to members entering an expense.
        if (MemberHelper.isMember(getActivity()) && mType == DBMethod.EKindMode.expense) {
            mStoreGroup.setVisibility(View.VISIBLE);

            mSpStore.setDialogTexts(getString(R.string.dlg_title_store), "");
            mSpStore.setShowAdd(false);

            StoreInfo storeInfo = StoreHelper.getStoreInfo(getActivity(), 1, 1);
            mStoreAdapter = new SpinnerAdapter(getActivity(),
                    storeInfo.stores, R.drawable.k2);
            mSpStore.setAdapter(mStoreAdapter);
            mSpStore.setOnIClickListener(this);
            mSpStore.setOnItemSelectedListener(storePayListener);

            // When the first kind's ID is 1, the last store is preselected without firing
            // storePayListener.
            if (InOutType.get(0).ID == 1) {
                mSpStore.setSelectionWithNoCallback(storeInfo.stores.size() - 1);
            }

            ArrayList<String> payMethods = StoreHelper.getPayMethods();
            payAdapter = new SpinnerAdapter(getActivity(), payMethods, R.drawable.k113);

            mSpPay.setDialogTexts(getString(R.string.dlg_title_pay), "");
            mSpPay.setShowAdd(false);
            mSpPay.setAdapter(payAdapter);
            mSpPay.setOnIClickListener(this);
            mSpPay.setOnItemSelectedListener(storePayListener);

            // The payment picker is shown at once only when the first account's icon equals this
            // value. A loaded record with a saved payment method also shows it.
            if ("m11".equals(Accountlist.get(0).Icon)) {
                mPayGroup.setVisibility(View.VISIBLE);
            }

        }

        mEdRemark.setOnFocusChangeListener(focusListener);
        mEdInvoice.setOnFocusChangeListener(focusListener);

        // for scroll list
        mEdRemark.setOnTouchListener(touchListener);
        mEdRemark.setVerticalScrollBarEnabled(true);

        // Only an edit or open of an existing entry loads data. Each recording mode reads from its
        // own store.
        if (this.mode !=null) {
            switch (mRecording) {
                case Cycle:
                    loadCycleRecord();
                    break;

                case Normal:
                    loadRecord();
                    break;

                case Templet:
                    loadTemplet();
                    break;
            }
        }

        // Taken after any load, so reloadLists restores the loaded selections rather than the
        // defaults.
        accountPos = mSpAcc.getSelectedItemPosition();
        kindPos = mSpKind.getSelectedItemPosition();
        subKindPos = mSpKinds.getSelectedItemPosition();
        itemPos = mSpItem.getSelectedItemPosition();

        if (!AppUtils.isEmpty(address)) {
            mEditLocation.setText(address);
        }

        // Runs after the loaders, so the background and buttons chosen here replace any that a
        // loader set.
        updateButtonsForMode();
        return view;
    }

    /**
     * Prepares the two cycle-only inputs, the end date and the frequency spinner.
     */
    public void initCycleFields(Bundle bundle) {
        String endDate = bundle.getString("exdate");
        if (AppUtils.isEmpty(endDate)) {
            Calendar cal = Calendar.getInstance();
            // With no preset date, the end date defaults to 366 days after today.
            cal.add(Calendar.DAY_OF_MONTH, 366);
            endDate = cal.get(Calendar.YEAR) + "/" + main.padZero(cal.get(Calendar.MONTH) + 1) + "/" + main.padZero(cal.get(Calendar.DAY_OF_MONTH));
            mEdEndDate.setText(endDate);
        } else {
            mEdEndDate.setText(endDate);
        }

        String[] titles = {
                getActivity().getString(R.string.title_cycle1),
                getActivity().getString(R.string.title_cycle2),
                getActivity().getString(R.string.title_cycle3),
                getActivity().getString(R.string.title_cycle4),
        };

        // The IDs 1 to 4 are only labels on the spinner rows. saveRecord stores the selected
        // position, 0 to 3, and loadCycleRecord restores by position. For example, the row with ID
        // 3 sits at position 2 and is saved as 2.
        int[] values = {1, 2, 3, 4};

        FreqType.clear();
        for (int i = 0; i < titles.length; ++i) {
            DataBase d = new DataBase();
            d.ID = values[i];
            d.Title = titles[i];
            d.Icon = "k99";
            FreqType.add(d);
        }
        frequencyAdapter = new SpinnerAdapter(getActivity(), FreqType);
        mSpFrequency.setAdapter(frequencyAdapter);
        mSpFrequency.setShowAdd(false);
        mSpFrequency.setOnIClickListener(this);
        mSpFrequency.setOnItemSelectedListener(frequencyListener);
    }

    @OnClick({R.id.btnSave_in, R.id.btnVoice, R.id.iInvoice, R.id.btnInvoice, R.id.btnSaveNew_in,
            R.id.iDate, R.id.iEndDate, R.id.iRemark, R.id.iPhoto, R.id.iMoney, R.id.btnLocation, R.id.btnQRCodeScan})
    public void onViewClicked(View view) {
        // The keyboard is dismissed before every handled click, so the custom pickers do not open
        // under it.
        main.dismissKeyboard(getActivity());

        switch (view.getId()) {
            // Both date fields open the same picker, and the picker writes back into whichever
            // EditText was clicked.
            case R.id.iDate: // with no break
            case R.id.iEndDate:
                closeInputPanel();
                showDatePicker((EditText) view);
                break;

            case R.id.btnVoice:
                startVoiceInput();
                break;

            case R.id.iRemark:
                closeInputPanel();
                // A large offset takes the ScrollView to its bottom, because ScrollView clamps its
                // scroll position to the content.
                mScrollview.scrollBy(0, 10000);
                break;

            case R.id.iPhoto:
                pickPhoto();
                break;

            case R.id.iMoney:
                showMoneyInput((EditText) view);
                break;

            case R.id.btnSave_in: // with no break
            case R.id.btnSaveNew_in:
                onSaveClicked(view);
                break;

            // This button saves the current form as a template. It does not touch invoices, and it
            // is shown for normal records.
            case R.id.btnInvoice:
                ToastHelper.logEvent(getActivity(),"記一筆-存為常用");
                saveTemplet(view);
                break;

            case R.id.btnLocation: {
                Intent intentMap = new Intent();
                intentMap.setClass(getActivity(), CashMapActivity.class);

                // The map starts at the current location only when one is known. Its result comes
                // back with request code REQUEST_MAP.
                if (location != null) {
                    intentMap.putExtra("Bundle_GPS_Lat", location.latitude);
                    intentMap.putExtra("Bundle_GPS_Lon", location.longitude);
                }

                startActivityForResult(intentMap, REQUEST_MAP);
                break;
            }
            case R.id.btnQRCodeScan: {
                ToastHelper.logEvent(getActivity(), "記一筆-掃描發票(small icon)");
                startInvoiceScan();
                break;
            }
            case R.id.iInvoice:
                // The same scroll-to-bottom as the remark field, so the invoice input comes into
                // view.
                closeInputPanel();
                mScrollview.scrollBy(0, 10000);
                break;

            default: {
                break;
            }
        }

    }

    @OnLongClick(R.id.iPhoto)
    public boolean showPhotoDetailMenu() {
        main.dismissKeyboard(getActivity());

        showPhotoMenu(mImgPhoto);
        return false;
    }

    /**
     * First sets the normal-mode buttons for each kind, showing the scan button for expenses and
     * keeping its space for income. The second switch then adjusts by recording mode and edit
     * state. Cycle and template modes hide the photo, invoice and location sections, and an edit
     * hides save-and-new where a new entry can't follow.
     */
    public void updateButtonsForMode() {
        switch (mType) {
            case expense:
                switch (mRecording) {
                    case Normal:
                        mBtnInvoice.setVisibility(View.VISIBLE);
                        mBtnQRCodeScan.setVisibility(View.VISIBLE);
                        mBottomLine.setBackgroundResource(R.drawable.img_btn_bg3); // for with mBtnSaveNew
                        break;
                }
                break;

            case income:
                switch (mRecording) {
                    case Normal:
                        mBtnInvoice.setVisibility(View.VISIBLE);
                        // INVISIBLE rather than GONE keeps the button's space, so the row lines up
                        // the same for income and expense.
                        mBtnQRCodeScan.setVisibility(View.INVISIBLE);
                        mBottomLine.setBackgroundResource(R.drawable.img_btn_bg3); // for with mBtnSaveNew
                        break;
                }
                break;
        }

        switch (mRecording) {
            case Normal:
                mBtnInvoice.setVisibility(View.VISIBLE);
                if (bEdit) {
                    mBottomLine.setBackgroundResource(R.drawable.img_btn_bg2);
                } else {
                    mBottomLine.setBackgroundResource(R.drawable.img_btn_bg3); // for with mBtnSaveNew
                }
                break;

            case Cycle:
                mPhotoGroup.setVisibility(View.GONE);
                mInvoiceGroup.setVisibility(View.GONE);
                mLocationGroup.setVisibility(View.GONE);
                mBottomLine.setBackgroundColor(Color.TRANSPARENT);      // for with-out mBtnSaveNew

                mBtnInvoice.setVisibility(View.GONE);
                mBtnSaveNew.setVisibility(View.GONE);
                mBtnQRCodeScan.setVisibility(View.GONE);

                mTopTitleGroup.setVisibility(View.VISIBLE);
                mEndDateGroup.setVisibility(View.VISIBLE);
                mFreqGroup.setVisibility(View.VISIBLE);
                break;

            case Templet:
                mTitleMoney.setText(R.string.title_money);
                mTitleStartDate.setVisibility(View.GONE);
                mEdDate.setVisibility(View.GONE);
                mPhotoGroup.setVisibility(View.GONE);
                mInvoiceGroup.setVisibility(View.GONE);
                mLocationGroup.setVisibility(View.GONE);
                mBtnInvoice.setVisibility(View.GONE);
                mTopTitleGroup.setVisibility(View.VISIBLE);
                mEndDateGroup.setVisibility(View.GONE);
                mFreqGroup.setVisibility(View.GONE);
                mBtnQRCodeScan.setVisibility(View.GONE);

                if (bEdit) {
                    mBottomLine.setBackgroundColor(Color.TRANSPARENT); // for with-out mBtnSaveNew
                    mBtnSaveNew.setVisibility(View.GONE);
                } else {
                    mBottomLine.setBackgroundResource(R.drawable.img_btn_bg2); // for with mBtnSaveNew
                    mBtnSaveNew.setVisibility(View.VISIBLE);
                }
                break;
        }
    }

    /**
     * Fills the form from a stored record and remembers its original account and amount for
     * balance reversal. If the id matches no row, rec.ID is not positive and only the save-and-new
     * button is hidden.
     */
    public final void loadRecord() {
        DataRec rec = new DBMethod().getRecord(getActivity(), Integer.valueOf(modeId));

        if (rec.ID > 0) {
            recordId = "" + rec.ID;
            mEdMoney.setText(rec.Money);
            mEdDate.setText(rec.Date);

            // The kind must be selected before loadSubKinds, because the sub-kind list depends on
            // it. Only then can the sub-kind ID be found in the new SubType.
            mSpKind.selectPosition(ListUtils.indexOfId(InOutType, rec.KindID), true);
            loadSubKinds(mSpKind.getSelectedItemPosition());
            mSpKinds.selectPosition(ListUtils.indexOfId(SubType, rec.SubKindID), true);
            mSpAcc.selectPosition(ListUtils.indexOfId(Accountlist, rec.AccountID), true);
            mEdRemark.setText(rec.Remark);
            mSpItem.selectPosition(ListUtils.indexOfId(Itemlist, rec.ItemID), true);

            accountId = rec.AccountID;
            originalMoney = rec.Money;
            photoPath = rec.PhotoPath;
            latLng = rec.LatLng;
            address = rec.Address;

            if (MemberHelper.isMember(getActivity())
                    && mType == DBMethod.EKindMode.expense) {
                // Rebuilds the store list for the kind and sub-kind just selected, before the
                // stored store title is searched in it.
                updateStoreGroup();

                if (!AppUtils.isEmpty(rec.rev5)) {
                    DataKind kind = InOutType.get(mSpKind.getSelectedItemPosition());
                    if (kind != null) {
                        // The sub-kind position is passed as a 1-based number: the first sub-kind
                        // gives 1.
                        int storePos = StoreHelper.indexOfStore(getActivity(),
                                kind.ID, mSpKinds.getSelectedItemPosition() + 1, rec.rev5);
                        mSpStore.selectPosition(storePos, true);
                    }
                }

                if (!AppUtils.isEmpty(rec.rev6)) {
                    int payPos = StoreHelper.indexOfPayMethod(rec.rev6);
                    mSpPay.selectPosition(payPos, true);
                    mPayGroup.setVisibility(View.VISIBLE);
                }
            }

            if (!AppUtils.isEmpty(rec.InvoiceJson)) {
                invoiceJson = rec.InvoiceJson;
            }

            if (!AppUtils.isEmpty(rec.Invoice)) {
                // The stored value has the form "number,check", as saveRecord writes it. For
                // example, "N1,C1" gives invoiceNo "N1" and invoiceCheck "C1", while a value with
                // no comma sets only the number.
                String[] invoiceData = rec.Invoice.split(",");
                if (invoiceData.length > 0) {
                    invoiceNo = invoiceData[0];
                }
                if (invoiceData.length > 1) {
                    invoiceCheck = invoiceData[1];
                }
                mEdInvoice.setText(invoiceNo);
            }

            // 用位置取得地址
            if (!AppUtils.isEmpty(address) && !AppUtils.isEmpty(latLng) && !address.equalsIgnoreCase("0")) {
                // Stored coordinates look like "25.0 , 121.5". Removing spaces gives "25.0,121.5",
                // which splits into latitude 25.0 and longitude 121.5.
                String gps = latLng.replaceAll(" ", "");
                String[] latLngs = gps.split(",");
                location = new LatLng(Double.valueOf(latLngs[0]), Double.valueOf(latLngs[1]));

                mEditLocation.setText(address);
            } else if (!AppUtils.isEmpty(latLng) && !latLng.equalsIgnoreCase("0,0")) {
                    try {
                        String gps = latLng.replaceAll(" ", "");
                        String[] latLngs = gps.split(",");
                        location = new LatLng(Double.valueOf(latLngs[0]), Double.valueOf(latLngs[1]));

                        String addr = GeoUtils.getAddress(requireContext(), location.latitude, location.longitude);

                        if (AppUtils.isEmpty(addr)) {
                            mEditLocation.setText(latLng);
                        } else {
                            mEditLocation.setText(addr);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        AppUtils.showMessage(getActivity(), "GPS Error");
                    }
            }

            Bitmap roundedBitmap = null;
            // The photo is shown with rounded corners only when the stored path loads into a
            // bitmap. Otherwise the camera hint stays visible.
            Bitmap bitmap = main.loadBitmap(photoPath);

            if (bitmap != null) {
                mTextPhoto.setVisibility(View.GONE);
                roundedBitmap =
                        BitmapUtils.roundBitmap(bitmap, 20.0F);
                mImgPhoto.setImageBitmap(roundedBitmap);
            }
        }

        // 編輯時不需儲存新紀錄
        mBottomLine.setBackgroundColor(Color.TRANSPARENT);
        mBtnSaveNew.setVisibility(View.GONE);
    }

    /**
     * Fills the form from a saved template, without a date, and passes the template name to the
     * host activity when it is the expense manager. If no template is found, it only logs the
     * event and shows a message.
     */
    public void loadTemplet() {
        TemplateDao mTemplateDao = new TemplateDao();
        DataCycle data = mTemplateDao.getTemplate(getActivity(), Integer.valueOf(modeId));

        if (data != null) {
            ToastHelper.logEvent(getActivity(),"記一筆-常用收支取得編輯成功");
            templetName = data.Name;

            mEdMoney.setText(data.Money);
            mSpKind.selectPosition(ListUtils.indexOfId(InOutType, data.KindID), true);
            loadSubKinds(mSpKind.getSelectedItemPosition());
            mSpKinds.selectPosition(ListUtils.indexOfId(SubType, data.SubKindID), true);
            mSpAcc.selectPosition(ListUtils.indexOfId(Accountlist, data.AccountID), true);
            mEdRemark.setText(data.Remark);
            mSpItem.selectPosition(ListUtils.indexOfId(Itemlist, data.ItemID), true);

            photoPath = data.PhotoPath;
            if (getActivity() instanceof ExpenseManagerActivity) {
                ((ExpenseManagerActivity) getActivity()).setTemplateName(templetName);
            }

            if (MemberHelper.isMember(getActivity())
                    && mType == DBMethod.EKindMode.expense) {
                updateStoreGroup();

                if (!AppUtils.isEmpty(data.rev5)) {
                    DataKind kind = InOutType.get(mSpKind.getSelectedItemPosition());
                    if (kind != null) {
                        int storePos = StoreHelper.indexOfStore(getActivity(),
                                kind.ID, mSpKinds.getSelectedItemPosition() + 1, data.rev5);
                        mSpStore.selectPosition(storePos, true);
                    }
                }

                if (!AppUtils.isEmpty(data.rev6)) {
                    int payPos = StoreHelper.indexOfPayMethod(data.rev6);
                    mSpPay.selectPosition(payPos, true);
                    mPayGroup.setVisibility(View.VISIBLE);
                }
            }
        } else {
            ToastHelper.logEvent(getActivity(), "記一筆-常用收支取得編輯失敗");
            AppUtils.showMessage(getActivity(), "No Data Found");
        }
    }

    /**
     * Fills the form from a cycle record, including start date, end date and frequency position.
     * The cycle's coordinates, address and last update are kept so that a save can write them
     * back.
     */
    public void loadCycleRecord() {
        CycleRecordDao mCycleRecordDao = new CycleRecordDao();
        DataCycle data = mCycleRecordDao.getCycle(getActivity(), Integer.valueOf(modeId));

        if (data != null) {
            ToastHelper.logEvent(getActivity(), "記一筆-固定收支取得編輯成功");
            mEdMoney.setText(data.Money);
            mEdDate.setText(data.Date);
            mEdEndDate.setText(data.EndDate);
            // data.Cycle is the spinner position that saveRecord stored, not the frequency row's
            // ID.
            mSpFrequency.setSelection(data.Cycle);

            mSpKind.selectPosition(ListUtils.indexOfId(InOutType, data.KindID), true);
            loadSubKinds(mSpKind.getSelectedItemPosition());
            mSpKinds.selectPosition(ListUtils.indexOfId(SubType, data.SubKindID), true);
            mSpAcc.selectPosition(ListUtils.indexOfId(Accountlist, data.AccountID), true);
            mEdRemark.setText(data.Remark);
            mSpItem.selectPosition(ListUtils.indexOfId(Itemlist, data.ItemID), true);

            photoPath = data.PhotoPath;
            latLng = data.LatLng;
            address = data.Address;
            mLastUpdate = data.LastUpdateDate;
        } else {
            ToastHelper.logEvent(getActivity(), "記一筆-固定收支取得編輯失敗");
            AppUtils.showMessage(getActivity(), "No Data Found");
        }
    }

    /**
     * Replaces SubType with the sub-kinds of the kind at this position, then resets the sub-kind
     * spinner to its first entry. The listener is attached after the silent selection, so the
     * reset itself fires no sub-kind change.
     */
    public final void loadSubKinds(final int position) {
        DataKind kindSelecteditem = InOutType.get(position);
        SubType = new DBMethod().getSubKinds(getActivity(), mType,
                kindSelecteditem);

        SubTypeAdapter = new SpinnerAdapter(getActivity(), SubType);
        // Spinner setAdapter
        mSpKinds.setAdapter(SubTypeAdapter);
        mSpKinds.setSelectionWithNoCallback(0);
        mSpKinds.setOnItemSelectedListener(subKindListener);
        mSpKinds.setOnIClickListener(this);
    }

    /**
     * Removes the record being edited and undoes its effect on its account. It then closes the
     * page with a "delete" extra in the result, so the caller can tell a delete from a save.
     */
    public void deleteRecord() {
        ToastHelper.logEvent(getActivity(),"記一筆-刪除資料");
        int mRecordId = Integer.valueOf(modeId);
        DataRec data = new DBMethod().getRecord(getActivity(), mRecordId);

        DataAccount account = Accountlist.get(ListUtils
                .indexOfId(Accountlist, data.AccountID));

        InvoiceDbHelper sld = new InvoiceDbHelper(getActivity());

        // Type 1 is an expense, so its amount is added back; type 2 is income, so its amount is
        // taken off. For example, an account at 500 with a deleted expense of 120 is written as
        // 620.
        if (data.Type == 1) { // expense
            String money = MoneyCalc.add(account.Money, data.Money);
            sld.updateColumn("acc_table", account.ID,
                    "accMoney", money);
        } else if (data.Type == 2) { // Income
            String money = MoneyCalc.subtract(account.Money, data.Money);
            sld.updateColumn("acc_table", account.ID,
                    "accMoney", money);
        }

        sld.deleteById("rec_table", data.ID);
        sld.close();

        Toast.makeText(getActivity(),
                getActivity().getResources().getString(R.string.rec_delete1),
                Toast.LENGTH_SHORT).show();
        Bundle b = intent.getExtras();
        b.putBoolean("delete", true);
        intent.putExtras(b);
        getActivity().setResult(getActivity().RESULT_OK, intent);
        closePage();
    }

    /**
     * Each listener is a separate class built with this fragment. They are created when the
     * fragment is constructed, before onCreateView wires them to the spinners.
     */
    public AdapterView.OnItemSelectedListener subKindListener = new SubKindSelectedListener(this);
    public AdapterView.OnItemSelectedListener kindListener = new KindSelectedListener(this);
    public AdapterView.OnItemSelectedListener accountListener = new AccountSelectedListener(this);
    public AdapterView.OnItemSelectedListener itemListener = new ItemSelectedListener(this);
    public AdapterView.OnItemSelectedListener storePayListener = new StoreSelectedListener(this);
    public AdapterView.OnItemSelectedListener frequencyListener = new FrequencySelectedListener(this);
    public View.OnFocusChangeListener focusListener = new ExpenseFocusListener(this);
    public View.OnTouchListener touchListener = new ExpenseTouchListener(this);

    /**
     * Reloads the store choices for the selected kind and the 1-based sub-kind position. The store
     * group is hidden when the kind entry is null or no store info exists for it.
     */
    public final void updateStoreGroup() {
        DataKind kind = InOutType.get(mSpKind.getSelectedItemPosition());

        if (kind != null) {
            mSpStore.setDialogTexts(getString(R.string.dlg_title_store), "");
            mSpStore.setShowAdd(false);

            StoreInfo storeInfo = StoreHelper.getStoreInfo(getActivity(),
                    kind.ID, mSpKinds.getSelectedItemPosition() + 1);

            if (storeInfo != null) {
                mStoreGroup.setVisibility(View.VISIBLE);
                mStoreAdapter = new SpinnerAdapter(getActivity(),
                        storeInfo.stores, R.drawable.k2);
                mSpStore.setAdapter(mStoreAdapter);
                mSpStore.setOnIClickListener(this);
                mSpStore.setOnItemSelectedListener(storePayListener);
            } else {
                mStoreGroup.setVisibility(View.GONE);
            }
        } else {
            mStoreGroup.setVisibility(View.GONE);
        }
    }

    /**
     * Rereads the accounts so the cached balances match the database after a save. The previous
     * selection is restored by position, not by account ID.
     */
    public final void resetAccounts() {
        int selectedPos = mSpAcc.getSelectedItemPosition();
        Accountlist = new DBMethod().getAccounts(getActivity());
        AccountAdapter = new SpinnerAdapter(getActivity(), Accountlist);
        mSpAcc.setAdapter(AccountAdapter);
        mSpAcc.setOnItemSelectedListener(accountListener);
        mSpAcc.setSelection(selectedPos);
        mSpAcc.setOnIClickListener(this);
    }

    /**
     * save record
     */
    public final void saveRecord(View view) {
        // Repeated taps in quick succession are dropped, so one tap cannot write two records or
        // apply a balance twice.
        if (AppUtils.isFastDoubleClick()) {
            return;
        }

        DataAccount account = Accountlist.get(mSpAcc
                .getSelectedItemPosition());
        DataKind kind = InOutType.get(mSpKind
                .getSelectedItemPosition());
        DataSubKind subKind = SubType.get(mSpKinds.getSelectedItemPosition());
        DataItem item = Itemlist.get(mSpItem.getSelectedItemPosition());

        // The fields travel through the intent extras, which are read back below. The same intent
        // is returned to the caller on save-and-close.
        intent.putExtra("_ID", recordId);
        intent.putExtra("Money", mEdMoney.getText().toString());
        intent.putExtra("Date", mEdDate.getText().toString());
        intent.putExtra("Kind", kind.ID);
        intent.putExtra("Kinds", subKind.ID);
        intent.putExtra("Account", account.ID);
        intent.putExtra("Item", item.ID);
        intent.putExtra("Remark", mEdRemark.getText().toString());
        intent.putExtra("Photo", photoPath);

        intent.putExtra("Rate", account.Rate);

        // The check code comes from a scan or a loaded record, and is kept even if the number was
        // typed by hand.
        invoiceNo = mEdInvoice.getText().toString();
        intent.putExtra("Invoice", invoiceNo + "," + invoiceCheck);

        hideKeyboard();

        address = mEditLocation.getText().toString();
        if (AppUtils.isEmpty(address)) {
            address = "";
        }

        if (location != null) {
            // Written as "lat , lon" with spaces, the form that loadRecord strips and splits.
            intent.putExtra("GPS", Double.toString(location.latitude) + " , " + Double.toString(location.longitude));
        } else {
            intent.putExtra("GPS", "");
        }

        // Balances change only for normal records; cycle and template saves never touch account
        // money. When editing, the old amount is first reversed on the record's original account,
        // and only then is the new amount applied to the selected account. The balances and the
        // record are written in one transaction, so a failed write changes no balance.
        if (mRecording == ERecordMode.Normal) {
            database.getDatabase().beginTransaction();
            int accId = mSpAcc.getSelectedItemPosition();
            int originalPos = ListUtils.indexOfId(Accountlist, accountId);
            String tempStr = "";

            switch (mType) {
                case expense:

                    if (mode != null) {
                        // Editing an expense: the old amount goes back to the original account
                        // first, and the cached entry is updated too. When the account is
                        // unchanged, the next step then starts from the corrected value. For
                        // example, balance 900, old 100, new 150: 900 + 100 = 1000, then 1000 −
                        // 150 = 850.
                        tempStr = MoneyCalc.add(Accountlist.get(originalPos).Money, originalMoney);
                        database.updateColumn("acc_table", Accountlist.get(originalPos).ID, "accMoney", tempStr);

                        DataAccount temp = Accountlist.get(originalPos);
                        temp.Money = tempStr;
                        Accountlist.set(originalPos, temp);
                    }

                    // accId is a spinner position, used directly as an index into Accountlist.
                    tempStr = MoneyCalc.subtract(Accountlist.get(accId).Money, mEdMoney.getText().toString());
                    database.updateColumn("acc_table", Accountlist.get(accId).ID, "accMoney", tempStr);
                    break;

                case income:

                    if (mode != null) {
                        // Editing income mirrors the expense path: the old amount is removed from
                        // the original account, then the new amount is added to the selected one.
                        tempStr = MoneyCalc.subtract(Accountlist.get(originalPos).Money, originalMoney);
                        database.updateColumn("acc_table", Accountlist.get(originalPos).ID, "accMoney", tempStr);

                        DataAccount temp = Accountlist.get(originalPos);
                        temp.Money = tempStr;
                        Accountlist.set(originalPos, temp);
                    }

                    tempStr = MoneyCalc.add(Accountlist.get(accId).Money, mEdMoney.getText().toString());
                    database.updateColumn("acc_table", Accountlist.get(accId).ID, "accMoney", tempStr);
                    break;
            }

        }

        String returnID = "";
        String msg4 = "";
        String msg5 = "";

        Bundle b = intent.getExtras();
        returnID = b.getString("_ID");

        String returnMoney = b.getString("Money");
        String returnDate = b.getString("Date");
        String returnKind = Integer.toString(b.getInt("Kind"));
        String returnKinds = Integer.toString(b.getInt("Kinds"));
        String returnAccount = Integer.toString(b.getInt("Account"));
        String returnRemark = b.getString("Remark");
        String returnItem = Integer.toString(b.getInt("Item"));
        String returnPhoto = b.getString("Photo");
        String returnGPS = b.getString("GPS");
        String returnInvoiceNo = b.getString("Invoice");
        String returnRate = b.getString("Rate");

        String storeName = "";
        String payMethod = "";

        // Store and payment values are saved only while their groups are on screen; otherwise they
        // stay empty.
        if (MemberHelper.isMember(getActivity())
                && mType == DBMethod.EKindMode.expense) {
            if (mStoreGroup.isShown()) {
                storeName = mSpStore.getSelectedTitle();
            }
            if (mPayGroup.isShown()) {
                payMethod = mSpPay.getSelectedTitle();
            }
        }

        DataCycle dataCycle = null;

        if (mRecording == ERecordMode.Cycle) {
            dataCycle = new DataCycle();

            // An edit keeps its cycle id, and a new cycle takes the next free id.
            if (mode != null)
                dataCycle.ID = Integer.valueOf(modeId);
            else
                dataCycle.ID = CycleRecordDao.nextId(getActivity());

            dataCycle.Money = b.getString("Money");
            dataCycle.Date = b.getString("Date");
            dataCycle.KindID = b.getInt("Kind");
            dataCycle.SubKindID = b.getInt("Kinds");
            dataCycle.AccountID = b.getInt("Account");
            dataCycle.ItemID = b.getInt("Item");
            dataCycle.Remark = b.getString("Remark");
            dataCycle.Type = mType == DBMethod.EKindMode.expense ? 1 : 2;
            dataCycle.EndDate = mEdEndDate.getText().toString();
            // The position 0 to 3 is saved, not the frequency ID.
            dataCycle.Cycle = mSpFrequency.getSelectedItemPosition();
            dataCycle.PhotoPath = b.getString("Photo");
            dataCycle.LatLng = b.getString("GPS");
            dataCycle.Invoice = b.getString("Invoice");
            dataCycle.Rate = b.getString("Rate");
            dataCycle.LastUpdateDate = mLastUpdate;
        }

        // Achievements apply only to newly created normal records. The invoice one also needs a
        // scanned invoice whose number is not already registered.
        if (mRecording == ERecordMode.Normal && mode == null) {
            AchievementHelper.enqueueAchievement(getActivity(), "LVQM");

            // 成就點：上傳發票
            DebugLog.log("判斷是否上傳發票成就");

            if (!AppUtils.isEmpty(invoiceText) && !InvoiceChecker.isRegistered(getActivity(), returnInvoiceNo)) {
                DebugLog.log("上傳發票成就");
                AchievementHelper.enqueueAchievement(getActivity(), "YMUM");
            }
        }


        switch (mType) {
            case expense:
                if (mRecording == ERecordMode.Normal) {
                    if (mode != null) {
                        // A failed update or insert sets msg5. Below, that keeps the transaction
                        // from committing, so the balance changes are rolled back too.
                        try {
                            database.updateExpenseRecord(returnID, returnMoney, returnDate,
                                    returnKind, returnKinds, returnAccount,
                                    returnRemark, returnItem, SequenceUtils.generate(1),
                                    returnPhoto, returnInvoiceNo, returnGPS, address,
                                    returnRate, invoiceJson, storeName, payMethod);
                            ToastHelper.logEvent(getActivity(),"記一筆-修改支出成功");
                            msg4 = getResources().getString(R.string.out_edit_hint1);
                            main.showToast(getActivity(), msg4, false);
                        } catch (Exception e) {
                            ToastHelper.logEvent(getActivity(),"記一筆-修改支出失敗");
                            msg5 = getResources().getString(R.string.out_edit_hint2);
                            main.showToast(getActivity(), msg5, false);
                        }
                    } else {
                        try {
                            database.insertExpenseRecord(returnMoney, returnDate,
                                    returnKind, returnKinds, returnAccount,
                                    returnRemark, returnItem, SequenceUtils.generate(1),
                                    returnPhoto, returnInvoiceNo, returnGPS,
                                    address, "0", returnRate, invoiceJson, storeName, payMethod);
                            ToastHelper.logEvent(getActivity(),"記一筆-新增支出成功");
                            msg4 = getResources().getString(R.string.out_add_hint1);
                            main.showToast(getActivity(), msg4, false);
                        } catch (Exception e) {
                            ToastHelper.logEvent(getActivity(),"記一筆-新增支出失敗");
                            msg5 = getResources().getString(R.string.out_add_hint2);
                            main.showToast(getActivity(), msg5, false);
                        }
                    }
                } else {
                    CycleRecordDao mCycleRecordDao = new CycleRecordDao();

                    // Cycle saves go through CycleRecordDao. The flag passed is true for a new
                    // cycle and false for an update, and a failure is only logged.
                    if (mode == null) {
                        boolean isSuccess = mCycleRecordDao.save(getActivity(), dataCycle, true);
                        if (isSuccess) {
                            ToastHelper.logEvent(getActivity(),"記一筆-新增固定支出成功");
                        } else {
                            ToastHelper.logEvent(getActivity(),"記一筆-新增固定支出失敗");
                        }
                    } else {
                        boolean isSuccess = mCycleRecordDao.save(getActivity(), dataCycle, false);
                        if (isSuccess) {
                            ToastHelper.logEvent(getActivity(),"記一筆-修改固定支出成功");
                        } else {
                            ToastHelper.logEvent(getActivity(),"記一筆-修改固定支出失敗");
                        }
                    }
                }
                break;

            case income:
                if (mRecording == ERecordMode.Normal) {
                    if (mode != null) {
                        try {
                            database.updateIncomeRecord(returnID, returnMoney, returnDate,
                                    returnKind, returnKinds, returnAccount,
                                    returnRemark, returnItem, SequenceUtils.generate(1),
                                    returnPhoto, returnInvoiceNo, returnGPS, address, returnRate);
                            ToastHelper.logEvent(getActivity(),"記一筆-修改收入成功");
                            msg4 = getResources().getString(R.string.in_edit_hint1);
                            main.showToast(getActivity(), msg4, false);
                        } catch (Exception e) {
                            ToastHelper.logEvent(getActivity(),"記一筆-修改收入失敗");
                            msg5 = getResources().getString(R.string.in_edit_hint2);
                            main.showToast(getActivity(), msg5, false);
                        }
                    } else {
                        try {
                            database.insertIncomeRecord(returnMoney, returnDate, returnKind,
                                    returnKinds, returnAccount, returnRemark,
                                    returnItem, SequenceUtils.generate(1),
                                    returnPhoto, returnInvoiceNo, returnGPS, address, "0", returnRate);
                            ToastHelper.logEvent(getActivity(),"記一筆-新增收入成功");
                            msg4 = getResources().getString(R.string.in_add_hint1);
                            main.showToast(getActivity(), msg4, false);
                        } catch (Exception e) {
                            ToastHelper.logEvent(getActivity(),"記一筆-新增收入失敗");
                            msg5 = getResources().getString(R.string.in_add_hint2);
                            main.showToast(getActivity(), msg5, false);
                        }
                    }
                } else {
                    CycleRecordDao mCycleRecordDao = new CycleRecordDao();

                    if (mode == null) {
                        boolean isSuccess = mCycleRecordDao.save(getActivity(), dataCycle, true);
                        if (isSuccess) {
                            ToastHelper.logEvent(getActivity(),"記一筆-新增固定收入成功");
                        } else {
                            ToastHelper.logEvent(getActivity(),"記一筆-新增固定收入失敗");
                        }
                    } else {
                        boolean isSuccess = mCycleRecordDao.save(getActivity(), dataCycle, false);
                        if (isSuccess) {
                            ToastHelper.logEvent(getActivity(),"記一筆-修改固定收入成功");
                        } else {
                            ToastHelper.logEvent(getActivity(),"記一筆-修改固定收入失敗");
                        }
                    }
                }
                break;
        }

        // The transaction was begun only for normal records. It commits when no write failure set
        // msg5, and it is always ended.
        if (mRecording == ERecordMode.Normal) {
            if (msg5.isEmpty()) {
                database.getDatabase().setTransactionSuccessful();
            }
            database.getDatabase().endTransaction();
        }
        // A failed write keeps the page open, with the cached balances read again.
        if (!msg5.isEmpty()) {
            resetAccounts();
            return;
        }

        main.afterSave(getActivity());

        // 儲存並離開
        if (view == mBtnSave) {
            getActivity().setResult(getActivity().RESULT_OK, intent);
            closePage();
        } else {
            mEdMoney.setText("0");
            mEdRemark.setText("");
            mEdInvoice.setText("");
            invoiceJson = null;
            invoiceCheck = "";
            photoPath = null;
            mImgPhoto.setImageResource(R.drawable.icon_camera);
            mTextPhoto.setVisibility(View.VISIBLE);

            accountPos = mSpAcc.getSelectedItemPosition();
            kindPos = mSpKind.getSelectedItemPosition();
            subKindPos = mSpKinds.getSelectedItemPosition();
            itemPos = mSpItem.getSelectedItemPosition();

            resetAccounts();
            showMoneyInput(mEdMoney);

            FragmentActivity activity = getActivity();
            if (activity instanceof ExpenseManagerActivity) {
                ((ExpenseManagerActivity) activity).onNewRecordSaved();
            }
        }

        // Cleared so that a later record does not count as scanned.
        invoiceText = "";
    }

    /**
     * Builds a template from the form and asks for its name. The TemplateSaveCallback gets the
     * data and the clicked view, and the save happens only when the dialog is answered.
     */
    public final void saveTemplet(View view) {
        DataCycle dataTemplet = new DataCycle();

        // Amounts that are not numbers, or that Float cannot parse, become "0" before they are
        // copied.
        if (!main.isNumber(mEdMoney.getText().toString())) {
            mEdMoney.setText("0");
        }

        try {

            String money = mEdMoney.getText().toString();
            float change = Float.valueOf(money).floatValue();
        } catch (Exception e) {
            mEdMoney.setText("0");
        }

        int nullTest = 0;

        // Each list must hold at least one entry, or the spinner lookups below would have nothing
        // to read. The toast asks the user to add the missing kind of entry.
        if (Accountlist == null || Accountlist.size() <= nullTest) {
            main.showToast(getActivity(),getString(R.string.plz_add_account),false);
            return;
        }

        if (InOutType == null || InOutType.size() <= nullTest) {
            main.showToast(getActivity(), getString(R.string.plz_add_kind), false);
            return;
        }

        if (SubType == null || SubType.size() <= nullTest) {
            main.showToast(getActivity(),getString(R.string.plz_add_subkind), false);
            return;
        }
        if (Itemlist == null || Itemlist.size() <= nullTest) {
            main.showToast(getActivity(),getString(R.string.plz_add_item), false);
            return;
        }

        DataAccount account = Accountlist.get(mSpAcc.getSelectedItemPosition());
        DataKind kind = InOutType.get(mSpKind.getSelectedItemPosition());
        DataSubKind subKind = SubType.get(mSpKinds.getSelectedItemPosition());
        DataItem item = Itemlist.get(mSpItem.getSelectedItemPosition());

        // Editing a template keeps its id and its Order, with 0 used if the old row is gone. Any
        // other case, including an edited normal record, creates a new template id.
        if (bEdit && mRecording == ERecordMode.Templet) {
            dataTemplet.ID = Integer.valueOf(modeId);
            TemplateDao mTemplateDao = new TemplateDao();
            DataCycle oldData = mTemplateDao.getTemplate(getActivity(), Integer.valueOf(modeId));
            dataTemplet.Order = oldData != null ? oldData.Order : 0;
        } else {
            dataTemplet.ID = TemplateDao.nextId(getActivity());
        }

        dataTemplet.Name = templetName;
        dataTemplet.Money = mEdMoney.getText().toString();
        dataTemplet.Date = mEdDate.getText().toString();
        dataTemplet.KindID = kind.ID;
        dataTemplet.SubKindID = subKind.ID;
        dataTemplet.AccountID = account.ID;
        dataTemplet.ItemID = item.ID;
        dataTemplet.Remark = mEdRemark.getText().toString();
        dataTemplet.Type = mType == DBMethod.EKindMode.expense ? 1 : 2;
        dataTemplet.PhotoPath = photoPath;
        dataTemplet.Rate = String.valueOf(account.Rate);

        if (MemberHelper.isMember(getActivity())
                && mType == DBMethod.EKindMode.expense) {
            if (mStoreGroup.isShown()) {
                dataTemplet.rev5 = mSpStore.getSelectedTitle();
            }
            if (mPayGroup.isShown()) {
                dataTemplet.rev6 = mSpPay.getSelectedTitle();
            }
        }

        String title = getString(R.string.template_set_name);

        // ask for the template name
        String defaultName = templetName;
        if (AppUtils.isEmpty(defaultName)) {
            defaultName = dataTemplet.Remark;
        }

        DialogHelper.showInputDialog(
                getActivity(),
                title,
                defaultName,
                new TemplateSaveCallback(this, dataTemplet, view));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the ButterKnife bindings once the view is gone.
        unbinder.unbind();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reapplies the expense or income style to the amount field each time the fragment
        // resumes.
        updateMoneyInput();
    }

    public final void updateMoneyInput() {
        switch (mType) {
            case expense:
                ViewUtils.applyExpenseStyle(mEdMoney);
                break;

            case income:
                ViewUtils.applyIncomeStyle((TextView) mEdMoney);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onTextPicked(EditText v, StringBuilder sb) {
        // Writes the picked text, such as a chosen date, into the field that opened the picker.
        v.setText(sb);
    }

    @Override
    public void finalize() {
        database.close();
    }

    @Override
    public void onMoneyInput(String data) {
        // An empty result shows "0". The null checks cover callbacks that arrive after the views
        // are unbound.
        if (AppUtils.isEmpty(data)) {
            if (mEdMoney != null) {
                mEdMoney.setText("0");
            }
        }
        else if (mEdMoney != null) {
            mEdMoney.setText(data);
        }
    }

    @Override
    public void onScanResult(String result) {
        // 掃描Qrcode發票
        if (mType == DBMethod.EKindMode.expense) {
            Log.e("valneria invoice", result);
            handleScannedInvoice(result);
        }
    }

    /**
     * Fills the amount, date, invoice number and check code from a parsed invoice code. The first
     * line item is shown as the remark. When online, the raw code is posted and any points earned
     * are reported. A warning is shown if the invoice number is already registered, and a code
     * with no invoice number only shows a failure message.
     */
    public final void handleScannedInvoice(String result) {
        InvoiceParser invoiceInfo = new InvoiceParser(result);

        if (!AppUtils.isEmpty(invoiceInfo.invoiceNumber)) {
            ToastHelper.logEvent(getActivity(), "記一筆-掃描發票成功");
            mEdMoney.setText(invoiceInfo.amount == null ? "" : invoiceInfo.amount);
            mEdDate.setText(invoiceInfo.date == null ? "" : invoiceInfo.date);
            mEdInvoice.setText(invoiceInfo.invoiceNumber == null ? "" : invoiceInfo.invoiceNumber);
            invoiceCheck = invoiceInfo.checkCode == null ? "" : invoiceInfo.checkCode;
            invoiceText = mEdInvoice.getText().toString();

            if (!AppUtils.isEmpty(invoiceInfo.itemName) &&
                    !AppUtils.isEmpty(invoiceInfo.itemCount) &&
                    !AppUtils.isEmpty(invoiceInfo.itemPrice)) {
                // For example, name "Tea", count "2" and price "60" give the remark "Teax2=60".
                // All three parts are needed, or the remark is left unchanged.
                String remark = String.format("%sx%s=%s",
                        invoiceInfo.itemName,
                        invoiceInfo.itemCount,
                        invoiceInfo.itemPrice);
                mEdRemark.setText(remark);
            }

            if (AppUtils.isNetworkAvailable(getActivity())) {
                invoiceInfo.setListener(new InvoiceScanCallback(this, invoiceInfo));
                ApiClient api = ApiClient.getInstance();
                api.postInvoice(invoiceInfo.rawData, response -> {
                    if (response != null) {
                        // The points message needs both a signed-in token and the points feature.
                        // Without either, a successful post returns quietly.
                        if (AppUtils.isEmpty(CloudAccount.getToken(getActivity()))) {
                            return;
                        }

                        if (!FeatureFlags.isPointEnabled()) {
                            return;
                        }

                        int point = response.get("point").getAsInt();
                        if (point > 0) {
                            AppUtils.showMessage(getActivity(), String.format("掃描發票獲得%d點", point));
                        }
                        ToastHelper.logEvent(getActivity(), "記一筆-掃描發票-上傳MoneyAPI成功");
                    } else {
                        ToastHelper.logEvent(getActivity(), "記一筆-掃描發票-上傳MoneyAPI失敗");
                    }
                });
            } else {
                ToastHelper.logEvent(getActivity(), "記一筆-掃描發票-無網路無法取得財政部API資料");
            }

            if (InvoiceChecker.isRegistered(getActivity(), invoiceInfo.invoiceNumber)) {
                DialogHelper.showAlert(getActivity(),
                        getString(R.string.dlg_default_title),
                        getString(R.string.msg_invoice_exist));
            }
        } else {
            ToastHelper.logEvent(getActivity(),"記一筆-掃描發票-有回傳但無法辨識");
            AppUtils.showMessage(getActivity(),
                    getString(R.string.msg_scan_invoice_fail));
        }
    }

    @Override
    public void onVoiceResult(String data) {
        if (mEdRemark != null) {
            // Voice text is appended to the remark, not used to replace it.
            mEdRemark.setText(mEdRemark.getText() + data);
        }
    }

    @Override
    public void onPhotoLoaded(Bitmap bitmap) {
        if (bitmap != null) {
            if (mTextPhoto != null && mImgPhoto != null) {
                mTextPhoto.setVisibility(View.GONE);
                Bitmap roundedBitmap = BitmapUtils.roundBitmap(bitmap, 20.0F);
                mImgPhoto.setImageBitmap(roundedBitmap);
            }
        }
    }

    @Override
    public void onLocationResult(String addressText, LatLng position) {
        // A position is taken only when the entry has no stored coordinates, so a loaded record
        // keeps its own. With no address text, the raw coordinates are shown instead.
        if (AppUtils.isEmpty(latLng)) {
            if (!AppUtils.isEmpty(addressText)) {
                address = addressText;
                if (mEditLocation != null) {
                    mEditLocation.setText(addressText);
                }
            } else {
                if (mEditLocation != null) {
                    mEditLocation.setText(Double.toString(position.latitude) + "," + Double.toString(position.longitude));
                }
            }
            location = position;
        }
    }

    /**
     * Checks the selections in order and stops at the first problem with a hint. A cycle record
     * also needs a remark. Templates go to saveTemplet, and any other entry with an amount of
     * exactly "0" needs confirmation through ZeroMoneyConfirmListener before saveRecord runs.
     */
    public final void onSaveClicked(View view) {
        // Kind
        if (mSpKind.getSelectedItemPosition() == -1) {
            main.showToast(getActivity(), getResources().getString(
                    R.string.in_hint2), false);
            return;
        }

        // SubKind
        else if (mSpKinds.getSelectedItemPosition() == -1
                || SubType.size() <= 0) {
            main.showToast(getActivity(), getResources().getString(
                    R.string.in_hint3), false);
            return;
        }

        // Account
        else if (mSpAcc.getSelectedItemPosition() == -1) {
            main.showToast(getActivity(), getResources().getString(
                    R.string.in_hint4), false);
            return;
        }

        // Item
        else if (mSpItem.getSelectedItemPosition() == -1) {
            main.showToast(getActivity(), getResources().getString(
                    R.string.in_hint5), false);
            return;
        }

        if (!validateSelection()) {
            return;
        }

        if (mRecording == ERecordMode.Cycle) {
            if (AppUtils.isEmpty(mEdRemark.getText().toString())) {
                main.showToast(getActivity(),
                        getResources().getString(R.string.out_cycle_empty_hint), false);
                return;
            }
        }

        if (!main.isNumber(mEdMoney.getText().toString())) {
            mEdMoney.setText("0");
        }

        try {
            String money = mEdMoney.getText().toString();
            float change = Float.valueOf(money).floatValue();
        } catch (Exception e) {
            mEdMoney.setText("0");
        }

        if (mRecording == ERecordMode.Templet) {
            // Templet
            saveTemplet(view);
        } else {
            // Only the exact text "0" asks for confirmation: "0.00" goes straight to saveRecord.
            if (mEdMoney.getText().toString().equalsIgnoreCase("0")) {
                // 金額是0時會有警示動作
                DialogHelper.showConfirm(
                        getActivity(),
                        getString(R.string.alert_title),
                        getString(R.string.msg_money_zero),
                        new ZeroMoneyConfirmListener(this, view));
            } else {
                // Normal record & Edit mode & Cycle mode
                saveRecord(view);
            }
        }
    }

    /**
     * Catches positions left past the end of a list, for example after reloadLists shortened it,
     * and asks the user to choose again. It then rejects entries with a negative ID by asking the
     * user to add a real one.
     */
    public final boolean validateSelection() {
        DataKind kind;
        DataSubKind kinds;
        DataAccount account;
        DataItem item;

        // These locals hide the fields of the same names, so this check never changes the stored
        // positions.
        int kindPos = mSpKind.getSelectedItemPosition();
        int kindsPos = mSpKinds.getSelectedItemPosition();
        int accPos = mSpAcc.getSelectedItemPosition();
        int itemPos = mSpItem.getSelectedItemPosition();

        if (kindPos >= InOutType.size()) {
            main.showToast(getActivity(),
                    getString(R.string.plz_rechoice_kind), false);
            return false;
        }

        if (kindsPos >= SubType.size()) {
            main.showToast(getActivity(),
                    getString(R.string.plz_rechoice_subkind), false);
            return false;
        }

        if (accPos >= Accountlist.size()) {
            main.showToast(getActivity(),
                    getString(R.string.plz_rechoice_account), false);
            return false;
        }

        if (itemPos >= Itemlist.size()) {
            main.showToast(getActivity(),
                    getString(R.string.plz_rechoice_item), false);
            return false;
        }

        kind = InOutType.get(mSpKind.getSelectedItemPosition());
        if (kind.ID < 0) {
            main.showToast(getActivity(),
                    getString(R.string.plz_add_kind), false);
            return false;
        }

        kinds = SubType.get(mSpKinds.getSelectedItemPosition());
        if (kinds.ID < 0) {
            main.showToast(getActivity(),
                    getString(R.string.plz_add_subkind), false);
            return false;
        }

        account = Accountlist.get(mSpAcc.getSelectedItemPosition());
        if (account.ID < 0) {
            main.showToast(getActivity(),
                    getString(R.string.plz_add_account), false);
            return false;
        }

        item = Itemlist.get(mSpItem.getSelectedItemPosition());
        if (item.ID < 0) {
            main.showToast(getActivity(),
                    getString(R.string.plz_add_item), false);
            return false;
        }

        return true;
    }

    public final void hideKeyboard() {
        View view;
        InputMethodManager imm;

        // The keyboard belongs to the focused view's window. With nothing focused, there is
        // nothing to hide.
        view = getActivity().getCurrentFocus();

        if (view != null) {
            imm = (InputMethodManager) getActivity()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);

            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * 重設帳戶清單
     *
     * */
    @Override
    public void onAccountAdded() {
        // Reloads the accounts and selects the last one in the list.
        DBMethod mCashDataBase = new DBMethod();
        Accountlist.clear();
        Accountlist = mCashDataBase.getAccounts(getActivity());
        AccountAdapter = new SpinnerAdapter(getActivity(), Accountlist);
        mSpAcc.setAdapter(AccountAdapter);
        mSpAcc.setSelection(Accountlist.size() - 1);
    }

    /**
     * 重設帳戶清單
     *
     * */
    @Override
    public void reloadLists() {
        // Skipped while the views are unbound. Lists are rebuilt and the selections restored by
        // the saved positions; the sub-kind adapter is kept and only its selection is reset
        // silently.
        if (mSpAcc != null) {
            // Accounts
            DBMethod mCashDataBase = new DBMethod();
            Accountlist.clear();
            Accountlist = mCashDataBase.getAccounts(getActivity());
            AccountAdapter = new SpinnerAdapter(getActivity(), Accountlist);
            mSpAcc.setAdapter(AccountAdapter);
            mSpAcc.setSelection(accountPos);
            mSpAcc.setOnItemSelectedListener(accountListener);
            mSpAcc.setOnIClickListener(ExpenseFragment.this);

            mIsCreating = true;

            // Kinds
            InOutType.clear();
            InOutType = mCashDataBase.getKinds(getActivity(), mType);
            InOutAdapter = new SpinnerAdapter(getActivity(), InOutType);
            mSpKind.setAdapter(InOutAdapter);
            mSpKind.setOnItemSelectedListener(kindListener);
            mSpKind.setSelection(kindPos);
            mSpKinds.setSelectionWithNoCallback(subKindPos);
            mSpKind.setOnIClickListener(ExpenseFragment.this);

            // Items
            Itemlist.clear();
            Itemlist = mCashDataBase.getItems(getActivity());
            ItemAdapter = new SpinnerAdapter(getActivity(), Itemlist);
            mSpItem.setAdapter(ItemAdapter);
            mSpItem.setSelection(itemPos);
            mSpItem.setOnItemSelectedListener(itemListener);
            mSpItem.setOnIClickListener(ExpenseFragment.this);
        }
    }

    /**
     * Copies a template into the current form: amount, kind, sub-kind, account, remark, item,
     * photo, and for member expenses the store and payment method. The date is left as it is. A
     * null template only logs and shows a message.
     */
    public void applyCycle(DataCycle data) {
        if (data != null) {
            // Type 1 is the expense template, which decides only which event is logged.
            if (data.Type == 1) {
                ToastHelper.logEvent(getActivity(), "記一筆-帶回常用支出資訊");
            } else {
                ToastHelper.logEvent(getActivity(), "記一筆-帶回常用收入資訊");
            }
            mEdMoney.setText(data.Money);

            mSpKind.selectPosition(ListUtils.indexOfId(InOutType, data.KindID), true);
            loadSubKinds(mSpKind.getSelectedItemPosition());

            mSpKinds.selectPosition(ListUtils.indexOfId(SubType, data.SubKindID), true);
            mSpAcc.selectPosition(ListUtils.indexOfId(Accountlist, data.AccountID), true);

            mEdRemark.setText(data.Remark);

            mSpItem.selectPosition(ListUtils.indexOfId(Itemlist, data.ItemID), true);
            photoPath = data.PhotoPath;

            if (MemberHelper.isMember(getActivity())
                    && mType == DBMethod.EKindMode.expense) {
                updateStoreGroup();

                if (!AppUtils.isEmpty(data.rev5)) {
                    DataKind kind = InOutType.get(mSpKind.getSelectedItemPosition());
                    if (kind != null) {
                        int storePos = StoreHelper.indexOfStore(getActivity(),
                                kind.ID, mSpKinds.getSelectedItemPosition() + 1, data.rev5);
                        mSpStore.selectPosition(storePos, true);
                    }
                }

                if (!AppUtils.isEmpty(data.rev6)) {
                    int payPos = StoreHelper.indexOfPayMethod(data.rev6);
                    mSpPay.selectPosition(payPos, true);
                    mPayGroup.setVisibility(View.VISIBLE);
                }
            }
        } else {
            ToastHelper.logEvent(getActivity(),"記一筆-帶回常用資訊失敗");
            AppUtils.showMessage(getActivity(), "No Data Found");
        }
    }

    public void setPendingScan(boolean pendingScan) {
        // Writes the shared static flag, so the request applies to whichever instance next reaches
        // onActivityCreated.
        ExpenseFragment.pendingScan = pendingScan;
    }

}
