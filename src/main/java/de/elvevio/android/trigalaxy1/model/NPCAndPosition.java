/*
 * Pairs an NPC with a Vector2 position in mutable public fields.
 */
package de.elvevio.android.trigalaxy1.model;

public class NPCAndPosition {

	
	public NPC npc;

	public Vector2 position;

	public NPCAndPosition(NPC npc, Vector2 position) {
		this.npc = npc;
		this.position = position;
	}
}
