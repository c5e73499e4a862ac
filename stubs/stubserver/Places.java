/*
 * Part of the replacement of the app's REST server (see ReplacementServer): the small built-in list of
 * German places it knows, each with geoId, postal code, city, district and coordinates, and the search
 * over it that /api/location/search/ and the registration use.
 */
package stubserver;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

final class Places {

    static final class Place {
        final int geoId;
        final String country;
        final String postalCode;
        final String city;
        final String district;
        final double latitude;
        final double longitude;

        Place(int geoId, String postalCode, String city, String district, double latitude, double longitude) {
            this.geoId = geoId;
            this.country = "D";
            this.postalCode = postalCode;
            this.city = city;
            this.district = district;
            this.latitude = latitude;
            this.longitude = longitude;
        }
    }

    static final List<Place> ALL = new ArrayList<>();

    private static void add(String postalCode, String city, String district, double latitude, double longitude) {
        ALL.add(new Place(2001 + ALL.size(), postalCode, city, district, latitude, longitude));
    }

    static {
        add("10115", "Berlin", "Mitte", 52.5323, 13.3846);
        add("10997", "Berlin", "Kreuzberg", 52.5003, 13.4366);
        add("10585", "Berlin", "Charlottenburg", 52.5166, 13.3041);
        add("20095", "Hamburg", "Altstadt", 53.5511, 10.0006);
        add("22765", "Hamburg", "Altona", 53.5527, 9.9350);
        add("80331", "München", "Altstadt", 48.1372, 11.5755);
        add("80801", "München", "Schwabing", 48.1614, 11.5863);
        add("50667", "Köln", "Altstadt-Nord", 50.9384, 6.9572);
        add("60311", "Frankfurt am Main", "Innenstadt", 50.1106, 8.6821);
        add("70173", "Stuttgart", "Mitte", 48.7784, 9.1800);
        add("40213", "Düsseldorf", "Altstadt", 51.2254, 6.7763);
        add("04109", "Leipzig", "Zentrum", 51.3397, 12.3731);
        add("44135", "Dortmund", "Mitte", 51.5136, 7.4653);
        add("45127", "Essen", "Stadtkern", 51.4556, 7.0116);
        add("28195", "Bremen", "Altstadt", 53.0758, 8.8072);
        add("01067", "Dresden", "Altstadt", 51.0504, 13.7373);
        add("30159", "Hannover", "Mitte", 52.3745, 9.7386);
        add("90402", "Nürnberg", "Altstadt", 49.4521, 11.0767);
        add("47051", "Duisburg", "Altstadt", 51.4344, 6.7623);
        add("44787", "Bochum", "Innenstadt", 51.4818, 7.2162);
        add("42103", "Wuppertal", "Elberfeld", 51.2562, 7.1508);
        add("33602", "Bielefeld", "Mitte", 52.0215, 8.5325);
        add("53111", "Bonn", "Zentrum", 50.7374, 7.0982);
        add("48143", "Münster", "Altstadt", 51.9625, 7.6256);
        add("68159", "Mannheim", "Innenstadt", 49.4875, 8.4660);
        add("76133", "Karlsruhe", "Innenstadt-West", 49.0094, 8.4044);
        add("86150", "Augsburg", "Innenstadt", 48.3668, 10.8986);
        add("65183", "Wiesbaden", "Mitte", 50.0826, 8.2400);
        add("79098", "Freiburg im Breisgau", "Altstadt", 47.9959, 7.8522);
        add("55116", "Mainz", "Altstadt", 49.9992, 8.2736);
        add("24103", "Kiel", "Altstadt", 54.3233, 10.1228);
        add("18055", "Rostock", "Stadtmitte", 54.0887, 12.1405);
        add("14467", "Potsdam", "Innenstadt", 52.3989, 13.0657);
        add("99084", "Erfurt", "Altstadt", 50.9787, 11.0328);
        add("39104", "Magdeburg", "Altstadt", 52.1205, 11.6276);
        add("66111", "Saarbrücken", "Mitte", 49.2354, 6.9969);
        add("93047", "Regensburg", "Innenstadt", 49.0134, 12.1016);
        add("69117", "Heidelberg", "Altstadt", 49.4093, 8.6937);
        add("97070", "Würzburg", "Altstadt", 49.7913, 9.9534);
        add("15230", "Frankfurt (Oder)", "Zentrum", 52.3471, 14.5506);
    }

    private Places() {
    }

    /**
     * Places of the country whose postal code starts with the term, or whose city or district (or
     * "city-district") starts with it, ignoring case and accents; at most limit of them.
     */
    static List<Place> search(String term, String country, int limit) {
        List<Place> found = new ArrayList<>();
        String t = fold(term);
        if (t.isEmpty()) {
            return found;
        }
        for (Place p : ALL) {
            if (country != null && !country.equalsIgnoreCase(p.country)) {
                continue;
            }
            if (p.postalCode.startsWith(t) || fold(p.city).startsWith(t) || fold(p.district).startsWith(t)
                    || fold(p.city + "-" + p.district).startsWith(t)) {
                found.add(p);
                if (found.size() >= limit) {
                    break;
                }
            }
        }
        return found;
    }

    static Place byGeoId(String geoId) {
        if (geoId == null) {
            return null;
        }
        for (Place p : ALL) {
            if (String.valueOf(p.geoId).equals(geoId.trim())) {
                return p;
            }
        }
        return null;
    }

    static Place byPostalCode(String country, String postalCode) {
        if (postalCode == null) {
            return null;
        }
        for (Place p : ALL) {
            if (p.postalCode.equals(postalCode.trim()) && (country == null || country.equalsIgnoreCase(p.country))) {
                return p;
            }
        }
        return null;
    }

    /** Lower case without accents, so "munchen" and "München" match; ß stays a letter of its own. */
    private static String fold(String s) {
        if (s == null) {
            return "";
        }
        String d = Normalizer.normalize(s.trim().toLowerCase(Locale.GERMAN), Normalizer.Form.NFD);
        return d.replaceAll("\\p{M}", "");
    }
}
