package valneria.viewcontroller;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.lib.valneria.R;

import java.util.List;

import app.common.DialogHelper;
import valneria.enums.ERecordMode;
import valneria.helper.database.DBMethod;
import valneria.model.DataCycle;
import valneria.viewcontroller.fragment.ExpenseFragment;

/**
 * Hosts the record form. Extras: modeType 1 expense / 2 income, mode "1" with modeid (a String
 * or an int) to edit, exdate, Mode_Recording (Normal when absent), modeQRCodeScan to start with a
 * scan. A record being edited can be deleted; a normal form can apply a template or open one.
 */
public class ExpenseManagerActivity extends AppCompatActivity {

    public int type;
    public TextView mTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_expense_manager);
        Bundle extras = getIntent().getExtras() == null ? new Bundle() : getIntent().getExtras();
        type = extras.getInt("modeType", 1) == 2 ? 2 : 1;
        ERecordMode recording = ERecordMode.fromInt(extras.getInt("Mode_Recording", 0));
        if (recording == null) {
            recording = ERecordMode.Normal;
        }
        Object id = extras.get("modeid");
        int modeId = "1".equals(extras.getString("mode")) && id != null ? Integer.parseInt(id.toString()) : 0;

        mTitle = findViewById(R.id.expenseTitle);
        mTitle.setText(recording == ERecordMode.Cycle ? R.string.ex_cycle : recording == ERecordMode.Templet ? R.string.ex_templet
                : type == 1 ? R.string.ex_add_expense : R.string.ex_add_income);
        findViewById(R.id.btnTemplet).setVisibility(recording == ERecordMode.Normal ? View.VISIBLE : View.GONE);
        findViewById(R.id.btnTemplet).setOnClickListener(v -> showTemplets());
        findViewById(R.id.btnDelete).setVisibility(recording == ERecordMode.Normal && modeId > 0 ? View.VISIBLE : View.GONE);
        findViewById(R.id.btnDelete).setOnClickListener(v -> DialogHelper.showConfirm(this, getString(R.string.alert_title),
                getString(R.string.ex_delete_confirm), (d, w) -> getForm().deleteRecord()));

        if (savedInstanceState == null) {
            ExpenseFragment form = (ExpenseFragment) ExpenseFragment.newInstance(
                    type == 1 ? DBMethod.EKindMode.expense : DBMethod.EKindMode.income, modeId, extras.getString("exdate"), recording);
            form.setPendingScan(extras.getBoolean("modeQRCodeScan"));
            getSupportFragmentManager().beginTransaction().add(R.id.expenseContainer, form).commit();
        }
    }

    public ExpenseFragment getForm() {
        return (ExpenseFragment) getSupportFragmentManager().findFragmentById(R.id.expenseContainer);
    }

    /** The templates of this form's type: tap one to apply it, or add or edit one in template mode. */
    public void showTemplets() {
        final List<DataCycle> templets = CycleActivity.loadAll(this, "templet_table", type);
        final String[] names = new String[templets.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = templets.get(i).Name;
        }
        new AlertDialog.Builder(this).setTitle(R.string.ex_templet)
                .setItems(names, (d, which) -> getForm().applyCycle(templets.get(which)))
                .setPositiveButton(R.string.ex_templet_add, (d, w) -> openTemplet(0))
                .setNeutralButton(R.string.ex_templet_edit, (d, w) -> new AlertDialog.Builder(this).setTitle(R.string.ex_templet_edit)
                        .setItems(names, (d2, which) -> openTemplet(templets.get(which).ID)).show())
                .show();
    }

    public void openTemplet(int id) {
        startActivity(intent(this, type, ERecordMode.Templet, id));
    }

    /** The form for type 1 (expense) or 2 in that mode, editing the row id (0: a new one). */
    public static Intent intent(Context context, int type, ERecordMode recording, int id) {
        return new Intent(context, ExpenseManagerActivity.class).putExtra("modeType", type).putExtra("Mode_Recording", recording.getValue())
                .putExtra("mode", id > 0 ? "1" : null).putExtra("modeid", String.valueOf(id));
    }

    public void setTemplateName(String name) {
        mTitle.setText(name);
    }

    /** A record saved with save-and-new already counts when the user leaves with Back. */
    public void onNewRecordSaved() {
        setResult(RESULT_OK, getIntent());
    }
}
