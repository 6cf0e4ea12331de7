/*
 * Orders achievements by ascending id: the difference of the two ids is negative when the first id
 * is smaller.
 */
package de.elvevio.android.trigalaxy1.tools;

import de.elvevio.android.trigalaxy1.model.Achievement;

import java.util.Comparator;

public class AchievementComparator implements Comparator<Achievement> {

	@Override
	public int compare(Achievement object1, Achievement object2) {
		return object1.getId() - object2.getId();
	}

}
