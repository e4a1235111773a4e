package core.model;

/**
 * One achievement of the server's list (pref achievement_content, a JSON array read with Gson).
 * action is "", "scan", "record" or "barcode".
 */
public class Achievement {

    private String title;
    private String description;
    private String points;
    private String category;
    private String type;
    private String action = "";
    private boolean completed;

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getPoints() {
        return points;
    }

    public String getCategory() {
        return category;
    }

    public String getType() {
        return type;
    }

    public String getAction() {
        return action;
    }

    public boolean isCompleted() {
        return completed;
    }
}
