/*
 * Immutable pair of a partner id and a decision code, set in the constructor and read through
 * getters.
 */
package com.symedex.bildkontakte.data.events;

/**
 * Posted when the user decided on a matching partner outside the matching game (1 yes, 2 no,
 * 3 maybe), so the game can move past that partner.
 */
public class MatchingDecideEvent {

    private final int partnerId;
    /**
     * The decision code follows the class comment's values; nothing here limits it to 1 to 3.
     */
    private final int decision;

    public MatchingDecideEvent(int partnerId, int decision) {
        this.partnerId = partnerId;
        this.decision = decision;
    }

    public int getPartnerId() {
        return partnerId;
    }

    public int getDecision() {
        return decision;
    }
}
