/*
 * Gives each team a SideState at construction, with teamA starting forward and teamB starting
 * back.
 */
package app.kendo.stats;

import java.io.Serializable;

/**
 * コートの両選手の立ち位置を記録する
 * どの選手が前か後ろかを記録する
 */
public class CourtSides implements Serializable {

	public SideState teamA;
	public SideState teamB;

	CourtSides() {
		teamA = new SideState();
		teamB = new SideState();
		this.teamA.side = Direction.forward;
		this.teamB.side = Direction.back;
	}


}
