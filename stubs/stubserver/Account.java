/*
 * Part of the replacement of the app's REST server (see ReplacementServer): one member account as the
 * server keeps it, and the user object it sends for it. The JSON holds the keys of both clients: the
 * Gson UserDataModel (data/models/UserDataModel.kt) and the Moshi dto User/CurrentUser/DetailedUser
 * (de/velvetia/bildkontakteapi/dto), with nested objects always present, no nulls, timestamps in
 * seconds and gender letters m/w/p.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.Period;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class Account {

    static final class Picture {
        final String id;
        final byte[] bytes;
        final String contentType;
        int status;
        int main;
        String description = "";

        Picture(String id, byte[] bytes, String contentType) {
            this.id = id;
            this.bytes = bytes;
            this.contentType = contentType;
        }
    }

    static final class Task {
        final int id;
        final String type;

        Task(int id, String type) {
            this.id = id;
            this.type = type;
        }
    }

    final int id;
    String nickname;
    String email;
    String password;
    String gender = "";
    String searchGender = "";
    LocalDate birthdate;
    int ageFrom = 18;
    int ageTill = 99;
    int contactWish;
    int size;
    int hairColor;
    int eyeColor;
    int smoker;
    /** The rest of the profile form (POST /api/userInfo/changeProfileData/, see OwnProfile). */
    int weight;
    int figure;
    int children;
    int numOfChildren;
    int childrenWish;
    int numOfChildrenWish;
    int relationship;
    String motto = "";
    String personOfDream = "";
    String hobbys = "";
    String career = "";
    String like = "";
    String dislike = "";
    String aboutme = "";
    String description = "";
    /** The languages the member speaks, once set in the profile form (else the registration's language). */
    List<String> languages = new ArrayList<>();
    /** When the nickname may change again (unix seconds, 0: now). */
    long nextUsernameChangeDate;
    /** Authenticity checks: an uploaded picture waiting for the support's look; echeck 1 once passed. */
    boolean photoCheckValidationPending;
    boolean identityValidationPending;
    int echeck;
    String country = "D";
    String postalCode = "";
    String city = "";
    String district = "";
    int geoId;
    String language = "";
    boolean emailValidated;
    /** The e-mail confirmation code, null once the address is confirmed. */
    String registrationCode;
    boolean online;
    int logins;
    long lastActivity;
    final List<Picture> pictures = new ArrayList<>();
    final List<Task> tasks = new ArrayList<>();
    /** Ids of the members who looked at this profile, most recent first. */
    final List<Integer> visitors = new ArrayList<>();
    /** When each visitor last looked at this profile (unix seconds). */
    final Map<Integer, Long> visitDates = new HashMap<>();
    final Set<String> devices = new LinkedHashSet<>();
    /** Coins on the member's account, and premium (only a test's setup call or the server's own rules set them). */
    int credits;
    boolean premium;
    long premiumTill;
    /** The member's favourites: id of the favourite -> the member's note, in the order added. */
    final Map<Integer, String> favorites = new LinkedHashMap<>();
    /** The members this member ignores: id -> since when (unix seconds), in the order added. */
    final Map<Integer, Long> ignores = new LinkedHashMap<>();
    /** This member's matching decisions: id of the other member -> 1 yes, 2 no, 3 maybe, in the order made. */
    final Map<Integer, Integer> decisions = new LinkedHashMap<>();
    /** When each decision was made (unix seconds). */
    final Map<Integer, Long> decisionDates = new HashMap<>();
    /** What the member unlocked with coins: "itemType:subjectId" (subjectId 0 for an item without a subject). */
    final Set<String> unlocks = new HashSet<>();

    Account(int id, String nickname, String email, String password) {
        this.id = id;
        this.nickname = nickname;
        this.email = email;
        this.password = password;
    }

    Picture mainPicture() {
        for (Picture p : pictures) {
            if (p.main == 1) {
                return p;
            }
        }
        return null;
    }

    boolean profileFilled() {
        return birthdate != null && !gender.isEmpty() && !searchGender.isEmpty();
    }

    /** 0 active once the address is confirmed; before that 3 with a picture, 2 without. */
    int accountState() {
        if (emailValidated) {
            return 0;
        }
        return mainPicture() != null ? 3 : 2;
    }

    int age() {
        return birthdate == null ? 0 : Period.between(birthdate, LocalDate.now(ZoneOffset.UTC)).getYears();
    }

    /** The user object. own adds what only the member sees of themself (e-mail, badge counts …). */
    JsonObject toJson(boolean own) {
        Picture main = mainPicture();
        JsonObject u = new JsonObject();
        u.addProperty("id", id);
        u.addProperty("nickname", nickname);
        u.addProperty("email", own ? email : "");
        u.addProperty("gender", gender);
        u.addProperty("searchGender", searchGender);
        u.addProperty("age", age());
        u.addProperty("birthdate", birthdate == null ? 0 : birthdate.atStartOfDay(ZoneOffset.UTC).toEpochSecond());
        u.addProperty("image", main == null ? "" : main.id);
        u.addProperty("postCode", postalCode);
        u.addProperty("country", country);
        u.addProperty("city", city);
        u.addProperty("motto", motto);
        u.addProperty("geoId", geoId);
        u.addProperty("premium", own && premium ? 1 : 0);
        u.addProperty("premiumTill", own ? premiumTill : 0);
        u.addProperty("openInvoice", 0);
        u.addProperty("premiumNeeded", 0);
        u.addProperty("needIdentityValidation", 0);
        u.addProperty("accountState", accountState());
        u.addProperty("vip", 0);
        u.addProperty("identityValidationPending", own && identityValidationPending);
        u.addProperty("photoCheckValidationPending", own && photoCheckValidationPending);
        u.addProperty("basicView", false);
        u.addProperty("ageFrom", ageFrom);
        u.addProperty("ageTill", ageTill);
        u.addProperty("emailValidated", emailValidated ? 1 : 0);
        u.addProperty("profileDataFilled", profileFilled() ? 1 : 0);
        u.addProperty("filledMandatoryDetails", profileFilled());
        u.addProperty("deleted", false);
        u.addProperty("nextUsernameChangeDate", own ? nextUsernameChangeDate : 0);
        u.addProperty("ignore", false);
        u.addProperty("ignoresMe", false);
        u.addProperty("ignoreMe", false);
        u.addProperty("scammer", false);
        u.addProperty("wallOfFameActive", Search.onWallOfFame(this));
        u.addProperty("echeck", echeck);
        u.addProperty("favorite", false);
        u.addProperty("online", online ? 3 : 0);
        u.addProperty("credits", own ? credits : 0);
        u.addProperty("conversationCount", 0);
        u.addProperty("imageCount", pictures.size());
        u.addProperty("conversation", false);
        u.addProperty("conversationState", "");
        u.addProperty("decisionOwner", 0);
        u.addProperty("decisionPartner", 0);
        u.addProperty("messageRestriction", "none");
        u.addProperty("relationship", relationship);
        u.addProperty("hobbys", hobbys);
        u.addProperty("logins", logins);
        u.addProperty("customerLifeTimePhase", 0);

        JsonArray gallery = new JsonArray();
        JsonArray fullGallery = new JsonArray();
        for (Picture p : pictures) {
            gallery.add(p.id);
            fullGallery.add(pictureJson(p));
        }
        u.add("gallery", gallery);
        u.add("fullGallery", fullGallery);

        JsonObject badges = new JsonObject();
        badges.addProperty("unreadedMessages", 0);
        badges.addProperty("openMatches", 0);
        badges.addProperty("matches", 0);
        badges.addProperty("profileVisitors", own ? visitors.size() : 0);
        u.add("badgeCounts", badges);

        JsonObject search = new JsonObject();
        search.addProperty("searchGender", searchGender.isEmpty() ? " " : searchGender);
        search.addProperty("personOfDream", personOfDream);
        search.addProperty("contactWish", contactWish);
        search.addProperty("ageFrom", ageFrom);
        search.addProperty("ageTill", ageTill);
        u.add("search", search);

        JsonObject priv = new JsonObject();
        JsonArray languages = new JsonArray();
        if (!this.languages.isEmpty()) {
            this.languages.forEach(languages::add);
        } else if (!language.isEmpty()) {
            languages.add(language);
        }
        priv.add("languages", languages);
        priv.addProperty("description", description);
        priv.addProperty("children", children);
        priv.addProperty("numOfChildren", numOfChildren);
        priv.addProperty("childrenWish", childrenWish);
        priv.addProperty("numOfChildrenWish", numOfChildrenWish);
        priv.addProperty("hobbys", hobbys);
        priv.addProperty("zodiacSign", "");
        priv.addProperty("career", career);
        priv.addProperty("relationship", relationship);
        priv.addProperty("like", like);
        priv.addProperty("dislike", dislike);
        priv.addProperty("smoker", smoker);
        priv.addProperty("aboutme", aboutme);
        u.add("private", priv);

        JsonObject aboutMe = new JsonObject();
        aboutMe.addProperty("size", size);
        aboutMe.addProperty("weight", weight);
        aboutMe.addProperty("eyecolor", eyeColor);
        aboutMe.addProperty("haircolor", hairColor);
        aboutMe.addProperty("country", country);
        aboutMe.addProperty("city", city);
        aboutMe.addProperty("postalCode", postalCode);
        aboutMe.addProperty("n1Code", "");
        aboutMe.addProperty("n2Code", "");
        aboutMe.addProperty("figure", figure);
        aboutMe.addProperty("geoId", String.valueOf(geoId));
        u.add("aboutMe", aboutMe);

        u.add("testGroups", new JsonArray());
        return u;
    }

    /** The user object as the viewer sees this member: favourite, ignore and matching decisions from both sides. */
    JsonObject about(Account viewer) {
        JsonObject u = toJson(false);
        u.addProperty("favorite", viewer.favorites.containsKey(id));
        u.addProperty("ignore", viewer.ignores.containsKey(id));
        u.addProperty("ignoresMe", ignores.containsKey(viewer.id));
        u.addProperty("ignoreMe", ignores.containsKey(viewer.id));
        u.addProperty("decisionOwner", viewer.decisions.getOrDefault(id, 0));
        u.addProperty("decisionPartner", decisions.getOrDefault(viewer.id, 0));
        return u;
    }

    boolean unlocked(int itemType, int subjectId) {
        return unlocks.contains(itemType + ":" + subjectId);
    }

    void unlock(int itemType, int subjectId) {
        unlocks.add(itemType + ":" + subjectId);
    }

    /** Decides on the other member (1 yes, 2 no, 3 maybe); a new decision moves to the end of the order made. */
    void decide(int other, int decision, long when) {
        decisions.remove(other);
        decisions.put(other, decision);
        decisionDates.put(other, when);
    }

    /** Lives at the place from now on. */
    void moveTo(Places.Place p) {
        country = p.country;
        geoId = p.geoId;
        postalCode = p.postalCode;
        city = p.city;
        district = p.district;
    }

    static JsonObject pictureJson(Picture p) {
        JsonObject o = new JsonObject();
        o.addProperty("image", p.id);
        o.addProperty("status", p.status);
        o.addProperty("description", p.description);
        o.addProperty("main", p.main);
        return o;
    }
}
