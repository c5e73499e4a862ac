/*
 * Checks a SearchFilterModel field by field in one short-circuiting chain in isValid, so the first
 * failed test ends the check. The private helpers do the parts that need more than a comparison:
 * gender letters go through UserDataModel.Gender, the place is either coordinates or a geo id, and
 * strings count as empty when blank.
 */
package com.symedex.bildkontakte.validators;

import com.symedex.bildkontakte.data.models.SearchFilterModel;
import com.symedex.bildkontakte.data.models.UserDataModel;

/**
 * Tells whether a stored search filter can be searched with as it is (SearchProfilesFragment
 * builds a new one from the user's profile when not). A filter is valid when
 * <ul>
 * <li>both genders, the one searched for and the user's own, are known (m, w or p);</li>
 * <li>the age range lies within 18 to 99 years and does not run backwards;</li>
 * <li>the search radius is positive;</li>
 * <li>it names a country and a place: the position (latitude and longitude) when it has one,
 * otherwise the geo id of the postcode area.</li>
 * </ul>
 */
public class SearchFilterValidator {

    public static final int MIN_AGE = 18;
    public static final int MAX_AGE = 99;

    /**
     * A null filter yields false. The three age tests together keep 18 <= ageFrom <= ageTo <= 99,
     * so 30 to 25 fails and 18 to 18 passes.
     */
    public boolean isValid(SearchFilterModel filter) {
        if (filter == null) {
            return false;
        }
        return isKnownGender(filter.getGender())
                && isKnownGender(filter.getMyGender())
                && filter.getAgeFrom() >= MIN_AGE
                && filter.getAgeFrom() <= filter.getAgeTo()
                && filter.getAgeTo() <= MAX_AGE
                && filter.getRadius() > 0
                && !isEmpty(filter.getCountry())
                && hasPlace(filter);
    }

    /**
     * The char is turned into a one-letter string; any letter for which Gender.from answers null
     * makes the whole filter invalid.
     */
    private boolean isKnownGender(char gender) {
        return UserDataModel.Gender.Companion.from(String.valueOf(gender)) != null;
    }

    /**
     * With isGotLocation set only the coordinates count and geoId is ignored. The bounds are
     * inclusive, so lat 90 with lon -180 passes and lat 90.5 fails.
     */
    private boolean hasPlace(SearchFilterModel filter) {
        if (filter.isGotLocation()) {
            return filter.getLat() >= -90 && filter.getLat() <= 90
                    && filter.getLon() >= -180 && filter.getLon() <= 180;
        }
        return !isEmpty(filter.getGeoId());
    }

    /**
     * A whitespace-only string counts as empty, the same as null.
     */
    private static boolean isEmpty(String value) {
        return value == null || value.trim().isEmpty();
    }
}
