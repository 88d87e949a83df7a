/*
 * Serializable value that holds a preset team: an id, a team name, parallel lists of player names
 * and player ids, and two extra text fields. setValues copies both lists, so later changes to the
 * caller's lists do not reach this object. The no-argument constructor leaves empty defaults, and
 * callers then fill the fields directly.
 */
package app.torneza;

import java.io.Serializable;
import java.util.ArrayList;

public class TorneZa implements Serializable {
    public int id = 0;
    public String teamName = "";
    public ArrayList<String> playerNames = new ArrayList<String>();
    public ArrayList<Integer> playerIds = new ArrayList<Integer>();
    public String extra1 = "";
    public String extra2 = "";

    public TorneZa(){
    }

    public void setValues( int id, String teamName, ArrayList<String> playerNames,
                           ArrayList<Integer> playerIds, String extra1, String extra2 ){
        this.id = id;
        this.playerNames = new ArrayList<String>( playerNames );
        this.playerIds = new ArrayList<Integer>( playerIds );
        this.teamName = teamName;
        this.extra1 = extra1;
        this.extra2 = extra2;
    }

    public TorneZa( int id, String teamName, ArrayList<String> playerNames,
                       ArrayList<Integer> playerIds, String extra1, String extra2 ){
        setValues( id, teamName, playerNames, playerIds, extra1, extra2 );
    }
}
