/*
 * Gives the record form its input tools: a date picker, a money dialog, voice, camera or gallery
 * photo, QR scan, the map result and the "add" rows of its spinners. Dialog tools call an abstract
 * callback directly, while device tools go through startDevice with a request code and come back
 * in onActivityResult, which routes each result by that code to its callback. photoPath and
 * inputPanel are the state shared across these calls. The subclass supplies the callbacks and
 * reloads its lists after a new row is stored.
 */
package app.setting.ad;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;
import android.speech.RecognizerIntent;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.model.LatLng;
import com.lib.valneria.R;
import com.lib.valneria.main;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import app.common.AppUtils;
import app.common.DialogHelper;
import app.common.SequenceUtils;
import app.util.database.InvoiceDbHelper;
import valneria.model.DataBase;
import valneria.view.CWSpinner;
import valneria.viewcontroller.CashMapActivity;

/**
 * The input tools of the record form: date picker, money panel, voice, photo, QR scan, the map
 * (request 10005) and the "add" rows of its spinners. Each tool hands its value to one of the
 * abstract callbacks.
 */
public abstract class ExpenseBaseFragment extends Fragment implements CWSpinner.OnIClickListener {

    /**
     * Each code is checked in onActivityResult's switch, so a new tool needs its own distinct code
     * and a case there.
     */
    public static final int REQUEST_VOICE = 10001;
    public static final int REQUEST_CAMERA = 10002;
    public static final int REQUEST_GALLERY = 10003;
    public static final int REQUEST_SCAN = 10004;
    public static final int REQUEST_MAP = 10005;

    /**
     * Null or empty means no photo; showPhotoMenu uses this to choose between picking a photo and
     * offering replace/remove.
     */
    public String photoPath;
    /**
     * Holds the money dialog that is open, so closeInputPanel can dismiss it before another one
     * opens or when a text field takes focus.
     */
    public AlertDialog inputPanel;

    public abstract void onTextPicked(EditText v, StringBuilder sb);

    public abstract void onMoneyInput(String data);

    public abstract void onScanResult(String result);

    public abstract void onVoiceResult(String data);

    public abstract void onPhotoLoaded(Bitmap bitmap);

    public abstract void onLocationResult(String addressText, LatLng position);

    public abstract void onAccountAdded();

    public abstract void reloadLists();

    /** Starts with the field's date (else today) and writes the pick as "yyyy/MM/dd". */
    public void showDatePicker(final EditText v) {
        // Starts at the current time; if the parse below fails, the picker opens on today.
        Calendar c = Calendar.getInstance();
        try {
            // Locale.US keeps the digit parsing independent of the device language, and a field
            // holding anything other than a date throws and is ignored.
            c.setTime(new SimpleDateFormat("yyyy/MM/dd", Locale.US).parse(v.getText().toString()));
        } catch (Exception e) {
            // not a date: today
        }
        // DatePickerDialog months are 0-based, so month + 1 turns the picked month into its
        // calendar number before it is written.
        new DatePickerDialog(getActivity(), (picker, year, month, day) -> onTextPicked(v,
                new StringBuilder().append(year).append('/').append(main.padZero(month + 1)).append('/').append(main.padZero(day))),
                c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).show();
    }

    public void showMoneyInput(EditText v) {
        // Dismisses an earlier panel first, so at most one money dialog is open and inputPanel
        // never points at a stale one.
        closeInputPanel();
        final EditText input = new EditText(getActivity());
        input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        // A lone "0" is shown as an empty box, so the user can type a value without deleting the
        // zero first.
        input.setText("0".equals(v.getText().toString()) ? "" : v.getText().toString());
        // OK hands the raw text to onMoneyInput, which must parse or validate it; Cancel leaves
        // the field unchanged.
        inputPanel = new AlertDialog.Builder(getActivity()).setTitle(R.string.ex_price).setView(input)
                .setPositiveButton(R.string.dlg_ok, (d, w) -> onMoneyInput(input.getText().toString()))
                .setNegativeButton(R.string.dlg_nok, null).show();
    }

    public void closeInputPanel() {
        if (inputPanel != null) {
            inputPanel.dismiss();
            inputPanel = null;
        }
    }

    public void startVoiceInput() {
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "zh-TW");
        // Only the first recognised phrase is used, as seen in the REQUEST_VOICE case.
        startDevice(intent, REQUEST_VOICE);
    }

    public void startInvoiceScan() {
        // The scan is done by an outside app that handles this action; if none is installed,
        // startDevice shows a toast.
        Intent intent = new Intent("com.google.zxing.client.android.SCAN");
        intent.putExtra("SCAN_MODE", "QR_CODE_MODE");
        startDevice(intent, REQUEST_SCAN);
    }

    /** Camera or gallery. */
    public void pickPhoto() {
        new AlertDialog.Builder(getActivity()).setItems(R.array.ex_photo_source, (d, which) -> {
            if (which == 0) {
                // Without an output file, the capture intent returns its image as the "data" extra
                // that the REQUEST_CAMERA case reads.
                startDevice(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CAMERA);
            } else {
                startDevice(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), REQUEST_GALLERY);
            }
        }).show();
    }

    /** Replace or remove the photo; without one, pick one. */
    public void showPhotoMenu(final ImageView image) {
        // With no photo yet, the replace/remove menu makes no sense, so it goes straight to the
        // source picker.
        if (AppUtils.isEmpty(photoPath)) {
            pickPhoto();
            return;
        }
        new AlertDialog.Builder(getActivity()).setItems(R.array.ex_photo_menu, (d, which) -> {
            if (which == 0) {
                pickPhoto();
            } else {
                // Removing the photo only drops the reference and resets the preview and the "take
                // picture" hint; the saved JPEG file is left where it is.
                photoPath = null;
                image.setImageResource(R.drawable.icon_camera);
                getView().findViewById(R.id.tvTakePic).setVisibility(View.VISIBLE);
            }
        }).show();
    }

    public void closePage() {
        getActivity().finish();
    }

    public void startDevice(Intent intent, int requestCode) {
        try {
            // Throws ActivityNotFoundException when no installed app handles the intent; the toast
            // replaces a crash.
            startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            AppUtils.showToast(getActivity(), getString(R.string.ex_no_device_app));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled tool or a result without data changes nothing.
        if (resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        switch (requestCode) {
            case REQUEST_VOICE:
                ArrayList<String> texts = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                if (texts != null && !texts.isEmpty()) {
                    onVoiceResult(texts.get(0));
                }
                break;
            case REQUEST_CAMERA:
                // A camera thumbnail that is missing arrives as null, and savePhoto returns
                // without changes.
                savePhoto((Bitmap) data.getParcelableExtra("data"));
                break;
            case REQUEST_GALLERY:
                // The stream is opened through the content resolver from the picked uri and closed
                // by try-with-resources; an undecodable image yields a null bitmap, which
                // savePhoto ignores.
                try (InputStream in = getActivity().getContentResolver().openInputStream(data.getData())) {
                    savePhoto(BitmapFactory.decodeStream(in));
                } catch (Exception e) {
                    AppUtils.showToast(getActivity(), getString(R.string.ex_photo_fail));
                }
                break;
            case REQUEST_SCAN:
                onScanResult(data.getStringExtra("SCAN_RESULT"));
                break;
            case REQUEST_MAP:
                // Missing coordinates fall back to 0, so the callback always receives a LatLng.
                onLocationResult(data.getStringExtra(CashMapActivity.EXTRA_ADDRESS), new LatLng(
                        data.getDoubleExtra(CashMapActivity.EXTRA_LAT, 0), data.getDoubleExtra(CashMapActivity.EXTRA_LON, 0)));
                break;
        }
    }

    /** Keeps the photo as a JPEG in the app's files; photoPath points at it. */
    public void savePhoto(Bitmap bitmap) {
        if (bitmap == null) {
            return;
        }
        // Kept under the app's private files directory, so no storage permission is needed.
        File file = new File(getActivity().getFilesDir(), "photo_" + SequenceUtils.generate(2) + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // JPEG quality 90 out of 100.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            // photoPath is set only after compress returned without an exception, so a failed
            // write keeps the previous photo.
            photoPath = file.getPath();
            onPhotoLoaded(bitmap);
        } catch (Exception e) {
            AppUtils.showToast(getActivity(), getString(R.string.ex_photo_fail));
        }
    }

    /** The "add" row of the kind, sub-kind, account or item spinner: asks a name and stores it. */
    @Override
    public void onAddClick(final CWSpinner spinner) {
        // The dialog's title is the spinner's own addText, so one handler serves all four
        // spinners.
        DialogHelper.showInputDialog(getActivity(), spinner.addText, "", (isSuccess, name) -> {
            // Cancel or an empty name stores nothing and reloads nothing.
            if (!isSuccess || AppUtils.isEmpty(name)) {
                return;
            }
            SQLiteDatabase db = new InvoiceDbHelper(getActivity()).getDatabase();
            switch (spinner.getId()) {
                case R.id.spAccountIn:
                    // The name is bound as a parameter, so quotes in it cannot break the
                    // statement; a new account starts with money 0.
                    db.execSQL("INSERT INTO acc_table (acctext,accMoney,rate,pic) VALUES (?,'0','1','m1')", new Object[]{name});
                    onAccountAdded();
                    // Accounts return before reloadLists and use onAccountAdded instead, so the
                    // subclass refreshes them in its own way.
                    return;
                case R.id.spKindIn:
                    db.execSQL("INSERT INTO kind_table (kindtext,rate,pic,kindtype) VALUES (?,'1','k99',?)",
                            new Object[]{name, getArguments().getInt("OpenMode")});
                    break;
                case R.id.spKindsIn:
                    DataBase kind = (DataBase) ((CWSpinner) getView().findViewById(R.id.spKindIn)).getSelectedItem();
                    // A sub-kind is stored under the kind selected in the kind spinner and takes
                    // that kind's icon.
                    db.execSQL("INSERT INTO kinds_table (kindid,kindstext,rate,pic) VALUES (?,?,'1',?)", new Object[]{kind.ID, name, kind.Icon});
                    break;
                default:
                    db.execSQL("INSERT INTO item_table (itemtext,pic) VALUES (?,'k99')", new Object[]{name});
            }
            reloadLists();
        });
    }
}
