package valneria.helper.topsnackbar;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lib.valneria.R;

import app.common.AppUtils;

/**
 * 頂部通知列: a bar at the top of a screen's content, with an icon in the TopIcon style; an empty message shows the
 * achievement text. Durations as a snackbar's: -2 until dismissed, -1 short, 0 long.
 */
public class TSnackbar {

    public enum ShowStyle {
        TopIcon
    }

    public final ViewGroup parent;
    public final LinearLayout view;
    public final int duration;

    public TSnackbar(ViewGroup parent, ShowStyle style, String message, int duration) {
        this.parent = parent;
        this.duration = duration;
        Context context = parent.getContext();
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        view = new LinearLayout(context);
        view.setGravity(Gravity.CENTER_VERTICAL);
        view.setPadding(pad, pad, pad, pad);
        view.setBackgroundColor(context.getResources().getColor(R.color.snackbar_background));
        if (style == ShowStyle.TopIcon) {
            ImageView icon = new ImageView(context);
            icon.setImageResource(R.drawable.ic_snackbar_achievement);
            view.addView(icon);
        }
        TextView text = new TextView(context);
        text.setText(AppUtils.isEmpty(message) ? context.getString(R.string.snackbar_achievement) : message);
        text.setTextColor(Color.WHITE);
        text.setPadding(pad, 0, 0, 0);
        view.addView(text);
    }

    /** Makes a bar on the given content view. */
    public static TSnackbar make(View parent, ShowStyle style, String message, int duration) {
        return new TSnackbar((ViewGroup) parent, style, message, duration);
    }

    /** The bar's view. */
    public View getView() {
        return view;
    }

    /** Shows the bar. */
    public void show() {
        parent.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));
        if (duration != -2) {
            view.postDelayed(this::dismiss, duration == -1 ? 2000 : 3500);
        }
    }

    public void dismiss() {
        parent.removeView(view);
    }
}
