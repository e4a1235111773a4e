package app.util.store;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import app.data.store.StoreInfo;

/**
 * The built-in stores a member tags an expense with, per kind ID and sub-kind position + 1 (the
 * kinds of a new ledger), and the pay methods. Each store list ends with "其他".
 */
public class StoreHelper {

    public static final String[] PAY_METHODS = {"現金", "信用卡", "悠遊卡", "一卡通", "LINE Pay", "街口支付", "Apple Pay", "其他"};

    public static final HashMap<String, String[]> STORES = new HashMap<>();

    static {
        String[] meals = {"7-ELEVEN", "全家", "萊爾富", "麥當勞", "摩斯漢堡", "其他"};
        for (String key : new String[]{"1,1", "1,2", "1,3", "1,5"}) {
            STORES.put(key, meals);
        }
        STORES.put("1,4", new String[]{"星巴克", "路易莎", "50嵐", "清心福全", "其他"});
        STORES.put("2,3", new String[]{"台灣中油", "台塑石化", "全國加油", "其他"});
    }

    /** null when the sub-kind has no store list. */
    public static StoreInfo getStoreInfo(Context context, int kindId, int subKind) {
        String[] stores = STORES.get(kindId + "," + subKind);
        return stores == null ? null : new StoreInfo(new ArrayList<>(Arrays.asList(stores)));
    }

    public static ArrayList<String> getPayMethods() {
        return new ArrayList<>(Arrays.asList(PAY_METHODS));
    }

    public static int indexOfStore(Context context, int kindId, int subKind, String storeName) {
        StoreInfo info = getStoreInfo(context, kindId, subKind);
        return info == null ? -1 : info.stores.indexOf(storeName);
    }

    public static int indexOfPayMethod(String payMethod) {
        return Arrays.asList(PAY_METHODS).indexOf(payMethod);
    }
}
