package app.model;

/**
 * Keyed record whose value defaults to "" unless the constructor gets a key.
 */
public class BaseItem {
    public String value = "";
    public BaseItem() {
    }
    public BaseItem(String value) {
        this.value = value;
    }
}
