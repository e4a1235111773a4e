/*
 * Backs the drawer menu list with one DataExpandModel per MenuType, built in enum order. Each
 * row's title comes from the menu_titles array and its icon from ICONS, both looked up by the
 * type's ordinal. Only the Pay, Store and Achievement rows get a badge mode. getView reuses
 * recycled rows and binds every field on each call. The unread count comes from NewBadgeManager,
 * and the VIP mark appears only on the magazine row while vipMode is set.
 */
package app.adapter;

import static android.view.View.GONE;
import static android.view.View.VISIBLE;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lib.valneria.R;

import java.util.ArrayList;
import java.util.List;

import valneria.helper.badge.NewBadgeManager;
import valneria.model.DataExpandModel;
import valneria.model.DataExpandModel.MenuType;

import app.theme.ThemeManager;

/**
 * The drawer menu: one row per menu type, with its icon, label and unread count. In VIP mode the
 * magazine row carries the VIP mark.
 */
public class MenuAdapter extends BaseAdapter {

    /**
     * Indexed by MenuType.ordinal(), so it must keep the enum's order. If it has fewer entries
     * than MenuType, the constructor throws ArrayIndexOutOfBoundsException.
     */
    public static final int[] ICONS = {
            R.drawable.menu_cloud, R.drawable.menu_backup, R.drawable.menu_restore, R.drawable.menu_excel,
            R.drawable.menu_csv, R.drawable.menu_pay, R.drawable.menu_store, R.drawable.menu_achievement,
            R.drawable.menu_cycle, R.drawable.menu_coupon, R.drawable.menu_faq, R.drawable.menu_magazine,
            R.drawable.menu_line
    };

    public Activity activity;
    public List<DataExpandModel> items = new ArrayList<>();
    /**
     * Read only in getView, so a change affects rows as they are next drawn.
     */
    public boolean vipMode = false;

    public MenuAdapter(Activity activity) {
        this.activity = activity;
        String[] titles = activity.getResources().getStringArray(R.array.menu_titles);
        for (MenuType type : MenuType.values()) {
            // Any other type keeps a null badge mode, which getView treats as a count of 0.
            NewBadgeManager.NewBadgeMode badge = null;
            if (type == MenuType.Pay) badge = NewBadgeManager.NewBadgeMode.PayCenter;
            if (type == MenuType.Store) badge = NewBadgeManager.NewBadgeMode.Market;
            if (type == MenuType.Achievement) badge = NewBadgeManager.NewBadgeMode.Achievement;
            items.add(new DataExpandModel(type, titles[type.ordinal()], ICONS[type.ordinal()], badge));
        }
    }

    public void setVipMode(boolean vipMode) {
        this.vipMode = vipMode;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view is reused as is. Every child is set below, so nothing from its previous
        // row stays visible.
        View view = convertView != null ? convertView
                : activity.getLayoutInflater().inflate(R.layout.item_menu, parent, false);
        DataExpandModel item = items.get(position);

        ((ImageView) view.findViewById(R.id.menu_icon)).setImageResource(item.iconResId);
        TextView title = view.findViewById(R.id.menu_title);
        title.setText(item.title);
        // The tint is read from the current theme on every bind, so a theme change shows on the
        // next redraw.
        title.setTextColor(ThemeManager.getCurrentTheme().tintColor);

        view.findViewById(R.id.menu_vip).setVisibility(
                vipMode && item.menuType == MenuType.MAGAZINE ? VISIBLE : GONE);

        // A count of 3 shows the badge with "3". A count of 0, or no badge mode, hides it.
        int count = item.badgeMode == null ? 0 : NewBadgeManager.getBadgeCount(activity, item.badgeMode);
        TextView badge = view.findViewById(R.id.menu_badge);
        badge.setText(String.valueOf(count));
        badge.setVisibility(count > 0 ? VISIBLE : GONE);
        return view;
    }
}
