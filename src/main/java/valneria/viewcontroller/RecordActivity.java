/*
 * Builds a list screen in code. A header shows the period name, the date range and the expense and
 * income sums from HomeViewModel. Below it comes one row per record in the range, with its date
 * and HomeRecAdapter's description.
 */
package valneria.viewcontroller;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lib.valneria.main;

import java.util.ArrayList;

import app.base.BaseCompatActivity;
import valneria.adapter.HomeRecAdapter;
import valneria.model.DataRec;
import valneria.viewmodel.HomeViewModel;

/**
 * 明細: the records from the extras' startDate to endDate ("mode" 1001..1004 = day, week, month,
 * year), under a line with the period and its totals.
 */
public class RecordActivity extends BaseCompatActivity {

    public ListView mList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The extras are read without a null check, so the caller must always supply startDate and
        // endDate.
        Bundle extras = getIntent().getExtras();
        String start = extras.getString("startDate");
        String end = extras.getString("endDate");
        HomeViewModel viewModel = new HomeViewModel(this);

        TextView header = new TextView(this);
        header.setPadding(32, 24, 32, 24);
        // Mode minus 1001 indexes HEADERS: 1001 gives index 0 (day) and 1004 gives index 3 (year).
        // A missing mode falls back to 1001.
        header.setText(HomeRecAdapter.HEADERS[extras.getInt("mode", 1001) - 1001] + "　" + start + " ~ " + end
                + "\n支出 " + main.currencySign + HomeViewModel.format(viewModel.sum(1, start, end))
                + "　收入 " + main.currencySign + HomeViewModel.format(viewModel.sum(2, start, end)));
        ArrayList<String> rows = new ArrayList<>();
        for (DataRec rec : viewModel.getRecords(start, end)) {
            rows.add(rec.Date + "　" + HomeRecAdapter.describe(rec));
        }
        mList = new ListView(this);
        // Added as not selectable (false), so the header cannot be clicked as a list item.
        mList.addHeaderView(header, null, false);
        mList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
        setContentView(mList);
    }
}
