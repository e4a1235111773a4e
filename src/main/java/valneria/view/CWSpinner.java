package valneria.view;

import android.app.AlertDialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

import app.adapter.SpinnerAdapter;

/**
 * A spinner that picks from a dialog list with a title and, unless turned off, a last "add" row
 * that hands the spinner to the OnIClickListener.
 */
public class CWSpinner extends Spinner {

    /** Told when the "add" row of a spinner's dialog is picked. */
    public interface OnIClickListener {
        void onAddClick(CWSpinner spinner);
    }

    public String dialogTitle;
    public String addText;
    public boolean showAdd = true;
    public OnIClickListener iClickListener;
    /** The position whose selected callback is dropped once (setSelectionWithNoCallback). */
    public int skipPosition = -1;

    public CWSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDialogTexts(String title, String addText) {
        this.dialogTitle = title;
        this.addText = addText;
    }

    public void setShowAdd(boolean showAdd) {
        this.showAdd = showAdd;
    }

    public void setOnIClickListener(OnIClickListener listener) {
        this.iClickListener = listener;
    }

    @Override
    public void setOnItemSelectedListener(final OnItemSelectedListener listener) {
        super.setOnItemSelectedListener(listener == null ? null : new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                boolean skip = position == skipPosition;
                skipPosition = -1;
                if (!skip) {
                    listener.onItemSelected(parent, view, position, id);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                listener.onNothingSelected(parent);
            }
        });
    }

    /** Selects without telling the selected listener. */
    public void setSelectionWithNoCallback(int position) {
        skipPosition = position;
        setSelection(position);
    }

    /** Selects a position inside the list; others are ignored. */
    public void selectPosition(int position, boolean animate) {
        if (position >= 0 && position < getCount()) {
            skipPosition = -1;
            setSelection(position, animate);
        }
    }

    public String getSelectedTitle() {
        int position = getSelectedItemPosition();
        return position < 0 ? "" : ((SpinnerAdapter) getAdapter()).getTitle(position);
    }

    @Override
    public boolean performClick() {
        final int count = getCount();
        CharSequence[] rows = new CharSequence[showAdd ? count + 1 : count];
        for (int i = 0; i < count; i++) {
            rows[i] = ((SpinnerAdapter) getAdapter()).getTitle(i);
        }
        if (showAdd) {
            rows[count] = addText;
        }
        new AlertDialog.Builder(getContext()).setTitle(dialogTitle).setItems(rows, (dialog, which) -> {
            if (which < count) {
                selectPosition(which, false);
            } else if (iClickListener != null) {
                iClickListener.onAddClick(this);
            }
        }).show();
        return true;
    }
}
