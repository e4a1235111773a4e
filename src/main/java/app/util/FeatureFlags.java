package app.util;

/**
 * Switches of the record form: the invoice and location fields, and the points a scanned invoice
 * earns (a cloud feature).
 */
public class FeatureFlags {

    public static boolean invoiceEnabled = true;

    public static boolean isInvoiceEnabled() {
        return invoiceEnabled;
    }

    public static boolean isPointEnabled() {
        return AppConfig.isCloudEnabled();
    }
}
