/*
 * Two account kinds whose toString gives the same text as their names.
 */
package app.model;

public enum AccountType {

    // account type
    users,
    teams;

    public String toString() {
        if (this == users)
            return "users";
        else
            return "teams";
    }

}
