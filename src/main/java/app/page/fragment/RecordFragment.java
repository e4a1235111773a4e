/*
 * Shows one list row per account from DBMethod, each with its title, the currency sign and the
 * formatted balance, in the current theme's tint color. onCreateView builds the list and its
 * adapter and then fills them through refresh. refresh and handleActivityResult reload all rows
 * from the database whenever they are called after the view exists.
 */
package app.page.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.lib.valneria.main;

import valneria.helper.database.DBMethod;
import valneria.model.DataAccount;

import app.theme.ThemeManager;

/**
 * Page 1 of the home screen: the accounts with their balances.
 */
public class RecordFragment extends Fragment {

    public ArrayAdapter<String> adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView listView = new ListView(getContext());
        // getView recolors the row on every bind, so recycled rows and rows after a theme change
        // also get the current tint.
        adapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_list_item_1) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView view = (TextView) super.getView(position, convertView, parent);
                view.setTextColor(ThemeManager.getCurrentTheme().tintColor);
                return view;
            }
        };
        listView.setAdapter(adapter);
        refresh();
        return listView;
    }

    /** Reads the accounts again; before the page has its view there is nothing to fill. */
    public void refresh() {
        // adapter stays null until onCreateView runs, so calls made before that do nothing.
        if (adapter == null) {
            return;
        }
        // Clearing first keeps rows from doubling on repeated refreshes.
        adapter.clear();
        for (DataAccount account : new DBMethod().getAccounts(getContext())) {
            // The title and the amount are separated by a full-width space.
            adapter.add(account.Title + "　" + main.currencySign + main.formatNumber(account.Money));
        }
    }

    /**
     * The request code, result code and data are ignored, and any returning result just reloads
     * the list.
     */
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        refresh();
    }
}
