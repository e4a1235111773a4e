package valneria.model;

import valneria.helper.badge.NewBadgeManager;

/**
 * One row of the drawer menu.
 */
public class DataExpandModel {

    public enum MenuType {
        CWCloud, BackupDB, RestoreDB, ExportExcel, ExportCSV, Pay, Store, Achievement, CyclePay, COUPON, FAQ, MAGAZINE, LineJoin
    }

    public MenuType menuType;
    public String title;
    public int iconResId;
    /** The badge counted on this row, or null for none. */
    public NewBadgeManager.NewBadgeMode badgeMode;

    public DataExpandModel(MenuType menuType, String title, int iconResId, NewBadgeManager.NewBadgeMode badgeMode) {
        this.menuType = menuType;
        this.title = title;
        this.iconResId = iconResId;
        this.badgeMode = badgeMode;
    }
}
