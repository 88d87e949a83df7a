/*
 * Holds one recorded mark: its kind, a first-attack flag, a description, an attack value and a
 * position. toMap and loadFrom convert it to and from a map with short keys ("s", "d", "at", "fs",
 * "vl"), and the position is nested as its own map. The "s" value is only the kind symbol, while
 * toString and parseKind use a combined code that puts a "first_attack" prefix before the symbol.
 */
package app.kendo.stats;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class Card implements Serializable {

    public boolean firstAttack;
    public Mark kind;
    public String description;
    public float attack;
    public Position position;

    public Card(){
        this.firstAttack = false;
        this.kind = Mark.none;
        this.description = "";
        this.attack = 0.0f;
        this.position = new Position();
    }

    /**
     * Compares the code against each listed Mark's symbol in turn and returns the first match; a
     * code that matches none of them gives Mark.none.
     */
    public static Mark fromCode(String code){
        if (code.equals(Mark.m.symbol)){ return Mark.m; }
        if (code.equals(Mark.k.symbol)){ return Mark.k; }
        if (code.equals(Mark.d.symbol)){ return Mark.d; }
        if (code.equals(Mark.t.symbol)){ return Mark.t; }
        if (code.equals(Mark.h.symbol)){ return Mark.h; }
        if (code.equals(Mark.unearned.symbol)){ return Mark.unearned; }
        return Mark.none;
    }

    /**
     * Keys mirror toMap. Each cast requires the stored value to have exactly that type, or it
     * throws ClassCastException; "at" takes any number.
     */
    public void loadFrom(Map<String, Object> map){
        if (map.containsKey("s")){
            parseKind((String) map.get("s"));
        }
        if (map.containsKey("d")){ this.description = (String) map.get("d"); }
        if (map.containsKey("fs")){ this.firstAttack = (Boolean) map.get("fs"); }
        if (map.containsKey("at")){ this.attack = ((Number) map.get("at")).floatValue(); }
        // Fills the existing position object in place rather than replacing it.
        if (map.containsKey("vl")){ this.position.fromMap((Map<String, Object>) map.get("vl")); }
    }

    public boolean isEmpty(){
        return this.kind.isNone();
    }

    public boolean isUnearned(){
        return (this.kind == Mark.unearned);
    }

    /**
     * Sets the flag from whether the text appears anywhere, then strips every occurrence before
     * matching. For example, "first_attack" followed by Mark.m's symbol gives firstAttack true and
     * kind Mark.m, which toString turns back into the same string.
     */
    public void parseKind(String code){
        if (code.contains("first_attack"))
            this.firstAttack = true;
        else this.firstAttack = false;
        this.kind = fromCode(code.replace("first_attack", ""));
    }

    public Map<String, Object> toMap(){
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("s", this.kind.symbol);
        map.put("d", this.description);
        // Stored as a boxed Float; loadFrom reads it back through Number, so a Double or Integer
        // from another source also loads.
        map.put("at", this.attack);
        map.put("fs", this.firstAttack);
        map.put("vl", this.position.toMap());
        return map;
    }

    public String toString(){
        if (this.firstAttack) return "first_attack" + this.kind.symbol;
        else return this.kind.symbol;
    }

}
