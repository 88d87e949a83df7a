/*
 * Holds one text string; the no-argument constructor leaves it empty.
 */
package app.kendo.stats;

import java.io.Serializable;

public class Label implements Serializable {

    public String text;

    Label(){
        this.text = "";
    }

    Label(String text){
        super();
        this.text = text;
    }



}
