/*
 * Plain account record that defaults to the users type with an empty name and note; settings stays
 * null until assigned.
 */
package app.model;

public class AccountInfo {

    public AccountType type;
    public String      name;
    public String      note;
    public Team        settings;

    public AccountInfo() {
        type = AccountType.users;
        name = "";
        note = "";
    }
}
