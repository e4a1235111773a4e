/*
 * Supplies spinner rows in one of two modes, chosen by the constructor: database rows with their
 * own Title and Icon, or plain titles that share one drawable. Every method checks rows != null to
 * pick the mode. getView builds a padded TextView with the icon drawn to the left of the title.
 */
package app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import valneria.model.DataBase;

/**
 * Rows of a CWSpinner: a title with an icon. Rows of the database show the drawable named by their
 * Icon (none without one); rows of plain titles all show the one drawable given.
 */
public class SpinnerAdapter extends BaseAdapter {

    public Context context;
    public List<? extends DataBase> rows;
    public List<String> titles;
    public int drawableRes;

    public SpinnerAdapter(Context context, List<? extends DataBase> rows) {
        this.context = context;
        this.rows = rows;
    }

    public SpinnerAdapter(Context context, List<String> titles, int drawableRes) {
        this.context = context;
        this.titles = titles;
        this.drawableRes = drawableRes;
    }

    @Override
    public int getCount() {
        // Each constructor leaves the other list null, so the rows check decides which list is
        // safe to read.
        return rows != null ? rows.size() : titles.size();
    }

    @Override
    public Object getItem(int position) {
        return rows != null ? rows.get(position) : titles.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public String getTitle(int position) {
        return rows != null ? rows.get(position).Title : titles.get(position);
    }

    public int getIcon(int position) {
        if (rows == null) return drawableRes;
        String icon = rows.get(position).Icon;
        // getIdentifier returns 0 when no drawable has that name. Resource 0 in
        // setCompoundDrawablesWithIntrinsicBounds draws no icon, just like a null Icon.
        return icon == null ? 0 : context.getResources().getIdentifier(icon, "drawable", context.getPackageName());
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view is reused only when it is a TextView; any other view is replaced.
        TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        // 8 dp in pixels, truncated by the cast: density 1.5 gives 12 and density 2.0 gives 16.
        int padding = (int) (8 * context.getResources().getDisplayMetrics().density);
        view.setPadding(padding, padding, padding, padding);
        view.setCompoundDrawablePadding(padding);
        // Without a unit, setTextSize takes scaled pixels (sp).
        view.setTextSize(16);
        view.setText(getTitle(position));
        view.setCompoundDrawablesWithIntrinsicBounds(getIcon(position), 0, 0, 0);
        return view;
    }
}
