package app.launch.model;

/**
 * An activity in the config's list: its id is the key, its url the page to open.
 */
public class ActivityCodeItem {
    public String activityId;
    public String activityUrl;
    public int activityType;
}
