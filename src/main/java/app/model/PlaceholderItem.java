package app.model;

/**
 * Adds one static string, shared by every instance and by all code.
 */
public class PlaceholderItem extends BaseItem {
    public static String placeholder = "xxxx";
}
