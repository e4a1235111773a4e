package app.data.store;

import java.util.List;

/**
 * The stores offered for one kind and sub-kind.
 */
public class StoreInfo {
    public List<String> stores;

    public StoreInfo(List<String> stores) {
        this.stores = stores;
    }
}
