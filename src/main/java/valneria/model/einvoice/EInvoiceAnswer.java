package valneria.model.einvoice;

import java.util.ArrayList;
import java.util.List;

/**
 * An answer of the e-invoice service: its code and its details.
 */
public class EInvoiceAnswer<T> {
    public int code;
    public List<T> details = new ArrayList<>();

    public int getCode() {
        return code;
    }

    public List<T> getDetails() {
        return details;
    }
}
