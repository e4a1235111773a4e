package app.util;

import android.content.Context;

import valneria.model.DataCycle;

/**
 * Templates ("常用收支") in templet_table; save(Context, DataCycle, boolean isNew) as in
 * CycleRecordDao.
 */
public class TemplateDao extends CycleRecordDao {

    public TemplateDao() {
        super("templet_table");
    }

    public static int nextId(Context context) {
        return nextId(context, "templet_table");
    }

    /** The template with this ID, or null. */
    public DataCycle getTemplate(Context context, int id) {
        return getCycle(context, id);
    }
}
