/*
 * Wraps a PartnerModel's subject as user data and adds a Decision enum converted from the
 * partner's integer decision.
 */
package com.symedex.bildkontakte.data.models;

public class WantToMeetMeUserDataModel extends UserDataModel {
    public enum Decision {
        Unknown(0),
        Yes(1),
        No(2),
        Maybe(3);

        private final int decisionValue;

        private Decision(int decisionValue) {
            this.decisionValue = decisionValue;
        }

        public int getValue() {
            return decisionValue;
        }

        /**
         * Linear scan over the four constants; an unmatched value such as 5 or -1 yields Unknown
         * instead of throwing.
         */
        public static Decision from(int decisionValue) {
            for (final Decision decision : Decision.values()) {
                if (decision.getValue() == decisionValue) {
                    return decision;
                }
            }
            return Unknown;
        }
    }

    protected Decision decision;

    public WantToMeetMeUserDataModel(PartnerModel partnerModel) {
        super(partnerModel.subject);
        // A null partnerModel already throws NullPointerException at the super call, before this
        // line runs.
        decision = Decision.from(partnerModel.decision);
    }

    public Decision getDecision() {
        return decision;
    }

    public void setDecision(Decision decision) {
        this.decision = decision;
    }
}
