/*
 * Lists the recurring records from cycle_table, one row each with its remark, signed amount,
 * frequency and date range. A tap on a row opens ExpenseManagerActivity in Cycle mode with that
 * row's type and ID. The two buttons open a new expense (type 1) or income (type 2) with ID 0. Any
 * return from the form reloads the list. loadAll is shared with ExpenseManagerActivity's template
 * picker.
 */
package valneria.viewcontroller;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.lib.valneria.R;

import java.util.ArrayList;

import app.base.BaseCompatActivity;
import app.util.CycleRecordDao;
import app.util.database.InvoiceDbHelper;
import valneria.enums.ERecordMode;
import valneria.model.DataCycle;

/**
 * The recurring records. A tap opens one in the record form's Cycle mode; the buttons add a
 * recurring expense or income.
 */
public class CycleActivity extends BaseCompatActivity {

    public ListView mList;
    public ArrayList<DataCycle> cycles;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cycle);
        mList = findViewById(R.id.cycleList);
        mList.setEmptyView(findViewById(R.id.cycleEmpty));
        // List positions index cycles, and showCycles rebuilds cycles and the adapter together, so
        // the two stay in step.
        mList.setOnItemClickListener((parent, view, position, id) -> openCycle(cycles.get(position).Type, cycles.get(position).ID));
        findViewById(R.id.btnCycleExpense).setOnClickListener(v -> openCycle(1, 0));
        findViewById(R.id.btnCycleIncome).setOnClickListener(v -> openCycle(2, 0));
        showCycles();
    }

    public void showCycles() {
        cycles = loadAll(this, "cycle_table", 0);
        // Indexed by d.Cycle, so every cycle value must be 0 to 3, the four frequency titles in
        // this order.
        String[] freq = {getString(R.string.title_cycle1), getString(R.string.title_cycle2), getString(R.string.title_cycle3),
                getString(R.string.title_cycle4)};
        ArrayList<String> rows = new ArrayList<>();
        for (DataCycle d : cycles) {
            // Type 1 shows a minus sign; any other type shows a plus.
            rows.add(d.Remark + "  " + (d.Type == 1 ? "-" : "+") + d.Money + "\n" + freq[d.Cycle] + "  " + d.Date + " ~ " + d.EndDate);
        }
        mList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
    }

    public void openCycle(int type, int id) {
        startActivityForResult(ExpenseManagerActivity.intent(this, type, ERecordMode.Cycle, id), 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads on any result, cancels included, so changes made in the form show up.
        showCycles();
    }

    /** The rows of cycle_table or templet_table in their order; type 1 or 2 keeps that type only. */
    public static ArrayList<DataCycle> loadAll(Context context, String table, int type) {
        // The table name is joined into the SQL text, while the type is bound as an argument. A
        // type of 0 or below reads every row. Example: table templet_table with type 2 runs SELECT
        // * FROM templet_table WHERE c_type = ? ORDER BY c_order, _id with the argument "2".
        Cursor c = new InvoiceDbHelper(context).getDatabase().rawQuery("SELECT * FROM " + table
                + (type > 0 ? " WHERE c_type = ?" : "") + " ORDER BY c_order, _id", type > 0 ? new String[]{String.valueOf(type)} : null);
        ArrayList<DataCycle> list = new ArrayList<>();
        while (c.moveToNext()) {
            list.add(CycleRecordDao.read(c));
        }
        c.close();
        return list;
    }
}
