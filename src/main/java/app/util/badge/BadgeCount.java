package app.util.badge;

/**
 * 徽章數: the server's {totalCount, readCount} of one section.
 */
public class BadgeCount {
    public int totalCount;
    public int readCount;
}
