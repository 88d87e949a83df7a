/*
 * Carries one player's row as plain public fields that are filled field by field and read back the
 * same way.
 */
package app.player;

import java.io.Serializable;

/**
 * One row of the Player table. Serializable, because it is handed to the edit screen in an Intent.
 */
public class PlayerData implements Serializable {
    public int id = 0;
    public String playerName = "";
    public String teamName = "";
    public String gender = "";
    public String birthday = "";
    public String dominantHand = "";
    /**
     * Height and weight stay 0 until set, so a 0 here cannot be told apart from a value that was
     * never entered.
     */
    public float height = 0;
    public float weight = 0;
    public String others1 = "";
    public String others2 = "";
}
