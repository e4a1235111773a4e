package app.util;

import java.util.List;

import valneria.model.DataBase;

public class ListUtils {

    /** The position of the entry with this ID, or -1. */
    public static int indexOfId(List<? extends DataBase> list, int id) {
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).ID == id) return i;
        }
        return -1;
    }
}
