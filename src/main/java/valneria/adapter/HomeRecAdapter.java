/*
 * Feeds the home list from three sources: the native ad from NativeAdHelper, the summary table and
 * the day's records in dataList. Positions are split by index: with an ad, row 0 is the ad, rows
 * 1-4 the four totals and row 5 onward the records; without one, the totals take rows 0-3 and
 * records start at 4. Whether there is an ad is checked again on each count and bind, so the split
 * follows what NativeAdHelper holds at that moment. All rows share one single-TextView holder.
 */
package valneria.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lib.valneria.main;

import java.util.ArrayList;
import java.util.List;

import app.theme.ThemeManager;
import app.ui.ViewUtils;
import app.util.ad.AdInfo;
import app.util.ad.NativeAdHelper;
import valneria.model.DataRec;
import valneria.viewmodel.HomeViewModel;

/**
 * The home list: row 0 is the native ad while there is one, then the totals of today, this week,
 * this month and this year, then the records of the selected day.
 */
public class HomeRecAdapter extends RecyclerView.Adapter<HomeRecAdapter.Holder> {

    /**
     * Gets the clicked row's view and its adapter position, which counts the ad and total rows
     * too.
     */
    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    /**
     * Every row, whether ad, total or record, is this one TextView; getItemViewType is not
     * overridden, so all rows share one view type.
     */
    public static class Holder extends RecyclerView.ViewHolder {
        public final TextView text;

        public Holder(TextView text) {
            super(text);
            this.text = text;
        }
    }

    /**
     * Labels of the total rows, in the same order as the rows of summary; the array's length sets
     * how many header rows follow the ad.
     */
    public static final String[] HEADERS = {"本日", "本週", "本月", "本年"};

    public Context context;
    public OnItemClickListener listener;
    public List<DataRec> dataList = new ArrayList<>();
    /**
     * One pair per header: index 0 is shown after the expense label and index 1 after the income
     * label.
     */
    public double[][] summary = new double[4][2];
    /**
     * Stays 0 until setViewHeight is called, which gives rows no minimum height.
     */
    public int viewHeight = 0;

    public HomeRecAdapter(Context context) {
        this.context = context;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public boolean hasNativeAd(Context context) {
        return NativeAdHelper.getAd(context) != null;
    }

    /** The rows before the records: the ad row (if any) and the four total rows. */
    public int getHeaderCount(Context context) {
        return (hasNativeAd(context) ? 1 : 0) + HEADERS.length;
    }

    public List<DataRec> getDataList() {
        return dataList;
    }

    public void setDataList(ArrayList<DataRec> dataList) {
        this.dataList = dataList;
    }

    public void setSummary(double[][] summary) {
        this.summary = summary;
    }

    /** Rows are at least a sixth of the list's height. */
    public void setViewHeight(int viewHeight) {
        this.viewHeight = viewHeight;
    }

    /** The first record of the day, or the top when the day has none. */
    public int getScrollPosition() {
        // With an ad and three records this returns 5, the first record's row; without an ad it
        // returns 4; with no records it returns 0.
        return dataList.isEmpty() ? 0 : getHeaderCount(context);
    }

    /** One line for a record: kind of record, money and remark. */
    public static String describe(DataRec rec) {
        // A SubKindID of 0 marks a transfer whatever the Type; otherwise Type 1 gets the expense
        // label and any other Type the income label. A null remark leaves the line ending in the
        // separator.
        return (rec.SubKindID == 0 ? "轉帳" : rec.Type == 1 ? "支出" : "收入") + "　" + main.currencySign
                + main.formatNumber(rec.Money) + "　" + (rec.Remark == null ? "" : rec.Remark);
    }

    @Override
    public int getItemCount() {
        return getHeaderCount(context) + dataList.size();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView text = new TextView(parent.getContext());
        // 12dp in pixels for this screen, e.g. 24px at density 2; the vertical padding is half of
        // it.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, parent.getResources().getDisplayMetrics());
        text.setPadding(padding, padding / 2, padding, padding / 2);
        text.setGravity(android.view.Gravity.CENTER_VERTICAL);
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        // RecyclerView.LayoutParams so each row fills the list's width and is as tall as its text.
        text.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new Holder(text);
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        int adRows = hasNativeAd(context) ? 1 : 0;
        // A 1200px list gives each row at least 200px, so about six rows fill it.
        holder.text.setMinHeight(viewHeight / 6);
        holder.text.setTextColor(ThemeManager.getCurrentTheme().tintColor);
        if (position < adRows) {
            AdInfo ad = NativeAdHelper.getAd(context);
            holder.text.setText("廣告｜" + ad.getTitle());
        } else if (position < adRows + HEADERS.length) {
            // position - adRows maps the row to its summary and HEADERS index; with an ad,
            // position 1 is index 0, today.
            double[] total = summary[position - adRows];
            holder.text.setText(HEADERS[position - adRows] + "　支出 " + main.currencySign + HomeViewModel.format(total[0])
                    + "　收入 " + main.currencySign + HomeViewModel.format(total[1]));
        } else {
            // Records begin after adRows + 4 rows, so with an ad position 5 is dataList index 0.
            DataRec rec = dataList.get(position - adRows - HEADERS.length);
            holder.text.setText(describe(rec));
            if (rec.Type == 1) {
                ViewUtils.applyExpenseStyle(holder.text);
            } else {
                ViewUtils.applyIncomeStyle(holder.text);
            }
        }
        // A new listener is set on every bind; getAdapterPosition is read at click time, so it
        // gives the row's current position even if the list changed after binding.
        holder.itemView.setOnClickListener(v -> {
            // Clicks do nothing until setOnItemClickListener has been called.
            if (listener != null) {
                listener.onItemClick(v, holder.getAdapterPosition());
            }
        });
    }
}
