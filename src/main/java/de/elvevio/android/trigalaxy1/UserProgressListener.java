package de.elvevio.android.trigalaxy1;

import de.elvevio.android.trigalaxy1.model.UserCharacter;

/**
 * custom listener for the userprogress
 *
 * given an old and a new (postUpdate) userCharacter, this listener can provide the client with information
 * about a level up, the amount of experience acquired or the cash won.
 *
 */
public class UserProgressListener {
    private int xp;
    private int cash;
    private int level;
    private int talentPoints;

    /**
     * These are snapshot values taken at construction.
     */
    public UserProgressListener(UserCharacter u) {
        this.xp = u.getCurrentXp();
        this.cash = u.getCash();
        this.level = u.getCurrentLevel();
        this.talentPoints = u.getSkillPoints();
    }

    /**
     * Each increase is the difference from the snapshot. XP of 120 then 150 gives 30, and a drop
     * gives a negative value.
     */
    public int getXpIncrease(UserCharacter u) {
        return u.getCurrentXp() - xp;
    }

    public int getCashIncrease(UserCharacter u) {
        return u.getCash() - cash;
    }

    public int getLevelIncrease(UserCharacter u) {
        return u.getCurrentLevel() - level;
    }

    public int getTalentPointsIncrease(UserCharacter u) {
        return u.getSkillPoints() - talentPoints;
    }
}
