package app.launch.model;

/**
 * A gift in the config's list: its id is the key, its url the page to open.
 */
public class GiftItem {
    public String giftId;
    public String giftUrl;
    public int giftType;
}
