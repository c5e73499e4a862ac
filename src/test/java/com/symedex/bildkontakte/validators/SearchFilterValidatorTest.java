/*
 * Tests SearchFilterValidator.isValid on SearchFilterModel instances built from one complete
 * filter that the validator accepts. Each test changes one field or a small group of them and
 * checks acceptance or rejection, covering genders, age range, radius, country, and the place
 * given either as a position or as a geo id. ages is a shortcut for a filter with only the age
 * range changed.
 */
package com.symedex.bildkontakte.validators;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.symedex.bildkontakte.data.models.SearchFilterModel;

import org.junit.Test;

/**
 * A stored search filter is searched with only when genders, ages, radius, country and place all hold.
 */
public class SearchFilterValidatorTest {

    private final SearchFilterValidator validator = new SearchFilterValidator();

    /** A complete filter for the postcode area "12345" (no position). */
    private static SearchFilterModel filter() {
        // Every test starts from this filter and changes only the fields it examines, so a
        // rejection comes from those fields.
        return new SearchFilterModel('w', 'm', 25, 40, "DE", "12345", "10115", "Berlin", 50);
    }

    @Test
    public void bothGendersMustBeKnown() {
        // 'm', 'w' and 'p' are accepted when used for both the searched and the own gender.
        for (char gender : new char[] {'m', 'w', 'p'}) {
            SearchFilterModel f = filter();
            f.setGender(gender);
            f.setMyGender(gender);
            assertTrue(String.valueOf(gender), validator.isValid(f));
        }
        // 'x' and the NUL character are rejected in either gender field on its own.
        for (char unknown : new char[] {'x', '\0'}) {
            SearchFilterModel f = filter();
            f.setGender(unknown);
            assertFalse(validator.isValid(f));
            f = filter();
            f.setMyGender(unknown);
            assertFalse(validator.isValid(f));
        }
        // A null filter is rejected instead of raising an exception.
        assertFalse(validator.isValid(null));
    }

    @Test
    public void agesLieWithin18To99AndDoNotRunBackwards() {
        // Both bounds are inclusive and a single age is allowed; 17, 100 and a range running
        // backwards (41 to 40) are rejected.
        assertTrue(validator.isValid(ages(18, 99)));
        assertTrue(validator.isValid(ages(30, 30)));
        assertFalse(validator.isValid(ages(17, 40)));
        assertFalse(validator.isValid(ages(25, 100)));
        assertFalse(validator.isValid(ages(41, 40)));
    }

    @Test
    public void radiusMustBePositiveAndCountryGiven() {
        SearchFilterModel f = filter();
        // A radius of 0 is rejected.
        f.setRadius(0);
        assertFalse(validator.isValid(f));

        // A missing, empty or blank country is rejected.
        for (String country : new String[] {null, "", "  "}) {
            f = filter();
            f.setCountry(country);
            assertFalse(validator.isValid(f));
        }
    }

    @Test
    public void placeIsThePositionWhenThereIsOneOtherwiseTheGeoId() {
        SearchFilterModel f = filter();
        // Without a position a blank geo id makes the filter invalid.
        f.setGeoId(" ");
        assertFalse(validator.isValid(f));

        // a position makes the geo id unnecessary, but then has to be a real one
        f.setGotLocation(true);
        f.setLat(52.52);
        f.setLon(13.40);
        assertTrue(validator.isValid(f));
        // Latitude 90.5 is beyond the allowed range; after it, latitude -90 with longitude -180.5
        // is rejected for the longitude.
        f.setLat(90.5);
        assertFalse(validator.isValid(f));
        f.setLat(-90);
        f.setLon(-180.5);
        assertFalse(validator.isValid(f));

        // without a position its coordinates (-1/-1 or anything) don't count
        f = filter();
        f.setLat(500);
        assertTrue(validator.isValid(f));
    }

    private static SearchFilterModel ages(int from, int to) {
        SearchFilterModel f = filter();
        f.setAgeFrom(from);
        f.setAgeTo(to);
        return f;
    }
}
