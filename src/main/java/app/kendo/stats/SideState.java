/*
 * Holds one team's court Direction, which stays null until assigned.
 */
package app.kendo.stats;

import java.io.Serializable;

public class SideState implements Serializable {

	public Direction side;

	SideState() {
	}

}
