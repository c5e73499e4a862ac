/*
 * Part of the replacement of the app's REST server (see ReplacementServer): the member's own profile data, nickname, pictures and authenticity checks.
 * The profile form (userInfoProfile[...] fields, each left out unless changed) is checked as a whole before
 * anything is stored: a wrong value answers state:false with its form error messages as a list (v2's State). The nickname can change
 * once in USERNAME_CHANGE_MONTHS months; the birthday only to an age of 18 to 120. Picture status codes as the
 * app reads them (UserGalleryModel.UserImage): 1 fit for the main picture (main=1 marks it), 2 not fit, 7/8 the
 * same hidden, 5 sent asks to make it the main picture. An authenticity check upload stays pending until the support has looked at it (24001: a picture is
 * already waiting, 24002: the check is already passed).
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class OwnProfile {

    static final int USERNAME_CHANGE_MONTHS = 3;
    /** "old:new" status of a picture that is not the main one: hidden (7, 8) and shown again (1, 2). */
    static final List<String> HIDE_TOGGLES = List.of("1:7", "7:1", "2:8", "8:2");

    private final ReplacementServer server;

    OwnProfile(ReplacementServer server) {
        this.server = server;
        server.authed("POST /api/userInfo/changeProfileData/", this::changeProfileData);
        server.authed("PATCH /api/v2/user/username/", this::changeUsername);
        server.authed("PATCH /api/v2/user/birthday/", this::changeBirthday);
        server.authed("POST /api/userImage/delete/", this::deleteImage);
        server.authed("POST /api/userImage/changeSettings/", this::changeImageSettings);
        server.authed("POST /api/validation/photocheck/upload/", (r, me) -> validationUpload(r, me, false));
        server.authed("POST /api/validation/idCard/upload/", (r, me) -> validationUpload(r, me, true));
    }

    private static String field(ReplacementServer.Req r, String key) {
        return r.param("userInfoProfile[" + key + "]");
    }

    /** A number field in min..max, or null if it wasn't sent; a wrong one is noted in errors. */
    private static Integer number(ReplacementServer.Req r, String key, int min, int max, Map<String, List<String>> errors) {
        String value = field(r, key);
        if (value == null) {
            return null;
        }
        try {
            int n = Integer.parseInt(value.trim());
            if (n >= min && n <= max) {
                return n;
            }
        } catch (NumberFormatException ignored) {
            // reported below
        }
        ReplacementServer.formError(errors, key, "_invalid");
        return null;
    }

    /** A text field of at most max characters, or null if it wasn't sent. */
    private static String text(ReplacementServer.Req r, String key, int max, Map<String, List<String>> errors) {
        String value = field(r, key);
        if (value != null && value.length() > max) {
            ReplacementServer.formError(errors, key, "_too_long");
            return null;
        }
        return value;
    }

    private ReplacementServer.Reply changeProfileData(ReplacementServer.Req r, Account me) {
        Map<String, List<String>> errors = new LinkedHashMap<>();
        String nickname = field(r, "nickname");
        String nicknameError = nickname == null ? null : nicknameError(nickname, me);
        if (nicknameError != null) {
            ReplacementServer.formError(errors, "nickname", nicknameError);
        }
        Integer hair = number(r, "haircolor", 0, 9, errors);
        Integer eyes = number(r, "eyecolor", 0, 8, errors);
        Integer smoker = number(r, "smoker", 0, 3, errors);
        Integer weight = number(r, "weight", 0, 200, errors);
        Integer figure = number(r, "figure", 0, 9, errors);
        Integer size = number(r, "size", 0, 250, errors);
        Integer children = number(r, "children", 0, 9, errors);
        Integer numOfChildren = number(r, "numOfChildren", 0, 20, errors);
        Integer childrenWish = number(r, "childrenWish", 0, 9, errors);
        Integer numOfChildrenWish = number(r, "numOfChildrenWish", 0, 20, errors);
        Integer relationship = number(r, "relationship", 0, 9, errors);
        Integer contactWish = number(r, "contactWish", 0, 7, errors);
        Integer ageFrom = number(r, "ageFrom", 18, 99, errors);
        Integer ageTill = number(r, "ageTill", 18, 99, errors);
        if ((ageFrom == null ? me.ageFrom : ageFrom) > (ageTill == null ? me.ageTill : ageTill)) {
            ReplacementServer.formError(errors, "ageTill", "_invalid");
        }
        String searchGender = field(r, "searchGender");
        if (searchGender != null && !searchGender.matches("[mwp]")) {
            ReplacementServer.formError(errors, "searchGender", "_invalid");
        }
        String motto = text(r, "motto", 80, errors);
        String personOfDream = text(r, "personOfDream", 80, errors);
        String hobbys = text(r, "hobbys", 255, errors);
        String career = text(r, "career", 35, errors);
        String like = text(r, "like", 255, errors);
        String dislike = text(r, "dislike", 255, errors);
        String aboutme = text(r, "aboutme", 1000, errors);
        String description = text(r, "description", 1000, errors);
        String geoId = field(r, "geoId");
        Places.Place place = geoId == null ? null : Places.byGeoId(geoId);
        if (geoId != null && place == null) {
            ReplacementServer.formError(errors, "geoId", "_invalid");
        }
        List<String> languages = new ArrayList<>();
        for (int i = 0; field(r, "languages][" + i) != null; i++) {
            languages.add(field(r, "languages][" + i));
        }
        if (!errors.isEmpty()) {
            // this route's client (the Kotlin State) reads formErrors as a list of messages
            JsonObject refused = ReplacementServer.state(false);
            errors.values().forEach(messages -> messages.forEach(refused.getAsJsonArray("formErrors")::add));
            return server.ok(refused);
        }
        if (nickname != null && !nickname.trim().equals(me.nickname)) {
            renameTo(me, nickname);
        }
        me.hairColor = hair == null ? me.hairColor : hair;
        me.eyeColor = eyes == null ? me.eyeColor : eyes;
        me.smoker = smoker == null ? me.smoker : smoker;
        me.weight = weight == null ? me.weight : weight;
        me.figure = figure == null ? me.figure : figure;
        me.size = size == null ? me.size : size;
        me.children = children == null ? me.children : children;
        me.numOfChildren = numOfChildren == null ? me.numOfChildren : numOfChildren;
        me.childrenWish = childrenWish == null ? me.childrenWish : childrenWish;
        me.numOfChildrenWish = numOfChildrenWish == null ? me.numOfChildrenWish : numOfChildrenWish;
        me.relationship = relationship == null ? me.relationship : relationship;
        me.contactWish = contactWish == null ? me.contactWish : contactWish;
        me.ageFrom = ageFrom == null ? me.ageFrom : ageFrom;
        me.ageTill = ageTill == null ? me.ageTill : ageTill;
        me.searchGender = searchGender == null ? me.searchGender : searchGender;
        me.motto = motto == null ? me.motto : motto;
        me.personOfDream = personOfDream == null ? me.personOfDream : personOfDream;
        me.hobbys = hobbys == null ? me.hobbys : hobbys;
        me.career = career == null ? me.career : career;
        me.like = like == null ? me.like : like;
        me.dislike = dislike == null ? me.dislike : dislike;
        me.aboutme = aboutme == null ? me.aboutme : aboutme;
        me.description = description == null ? me.description : description;
        if (!languages.isEmpty()) {
            me.languages = languages;
        }
        if (place != null) {
            me.moveTo(place);
        }
        return server.ok(ReplacementServer.state(true));
    }

    /** The form error suffix for a new nickname of me, or null if it may be taken. */
    private String nicknameError(String nickname, Account me) {
        String problem = ReplacementServer.nicknameProblem(nickname);
        if (problem != null) {
            return problem;
        }
        Account other = server.byNickname(nickname);
        return other != null && other != me ? "_not_available" : null;
    }

    private static void renameTo(Account me, String nickname) {
        me.nickname = nickname.trim();
        me.nextUsernameChangeDate = LocalDate.now(ZoneOffset.UTC).plusMonths(USERNAME_CHANGE_MONTHS)
                .atStartOfDay(ZoneOffset.UTC).toEpochSecond();
    }

    /** Form username; a taken or not allowed name, or one too soon after the last change, is refused. */
    private ReplacementServer.Reply changeUsername(ReplacementServer.Req r, Account me) {
        String username = r.param("username");
        Map<String, List<String>> errors = new LinkedHashMap<>();
        if (me.nextUsernameChangeDate > System.currentTimeMillis() / 1000) {
            ReplacementServer.formError(errors, "username", "_not_changeable_yet");
        } else if (username == null || username.trim().isEmpty()) {
            ReplacementServer.formError(errors, "username", "_too_short");
        } else if (nicknameError(username, me) != null) {
            ReplacementServer.formError(errors, "username", nicknameError(username, me));
        }
        if (!errors.isEmpty()) {
            return server.ok(ReplacementServer.state(false, errors));
        }
        renameTo(me, username);
        return server.ok(ReplacementServer.state(true));
    }

    /** Form birthday yyyy-MM-dd, an age of 18 to 120. */
    private ReplacementServer.Reply changeBirthday(ReplacementServer.Req r, Account me) {
        Map<String, List<String>> errors = new LinkedHashMap<>();
        try {
            LocalDate birthday = LocalDate.parse(String.valueOf(r.param("birthday")));
            Account draft = new Account(0, "", "", "");
            draft.birthdate = birthday;
            if (draft.age() < 18 || draft.age() > 120) {
                ReplacementServer.formError(errors, "birthday", "_invalid");
            } else {
                me.birthdate = birthday;
            }
        } catch (DateTimeParseException e) {
            ReplacementServer.formError(errors, "birthday", "_invalid");
        }
        return server.ok(ReplacementServer.state(errors.isEmpty(), errors));
    }

    private static Account.Picture picture(Account me, String id) {
        for (Account.Picture p : me.pictures) {
            if (p.id.equals(id)) {
                return p;
            }
        }
        return null;
    }

    /** Form imageName; a deleted main picture passes main to the next picture. */
    private ReplacementServer.Reply deleteImage(ReplacementServer.Req r, Account me) {
        Account.Picture p = picture(me, r.param("imageName"));
        if (p == null) {
            return server.fail(0, "Dieses Bild gibt es nicht.", ReplacementServer.state(false));
        }
        me.pictures.remove(p);
        if (p.main == 1 && !me.pictures.isEmpty()) {
            makeMain(me, me.pictures.get(0));
        }
        return server.ok(ReplacementServer.state(true));
    }

    private static void makeMain(Account me, Account.Picture main) {
        for (Account.Picture p : me.pictures) {
            p.main = 0;
        }
        main.main = 1;
        main.status = 1;
    }

    /** Form imageName, description (the caption), status (5 main, 7/8 hidden, 1/2 shown); reset is the rotation's. */
    private ReplacementServer.Reply changeImageSettings(ReplacementServer.Req r, Account me) {
        Account.Picture p = picture(me, r.param("imageName"));
        if (p == null) {
            return server.fail(0, "Dieses Bild gibt es nicht.", ReplacementServer.state(false));
        }
        int status = ReplacementServer.intParam(r, "status", -1);
        String description = r.param("description");
        if (description != null && description.length() > 255) {
            Map<String, List<String>> errors = new LinkedHashMap<>();
            ReplacementServer.formError(errors, "description", "_too_long");
            return server.ok(ReplacementServer.state(false, errors));
        }
        if (status == 5 && (p.status == 1 || p.status == 3 || p.status == 7)) {
            makeMain(me, p);
        } else if (status != -1 && status != 5 && p.main == 0 && HIDE_TOGGLES.contains(p.status + ":" + status)) {
            p.status = status;
        } else if (status != -1 && status != p.status) {
            return server.fail(0, "Dieser Status ist für das Bild nicht möglich.", ReplacementServer.state(false));
        }
        if (description != null) {
            p.description = description;
        }
        return server.ok(ReplacementServer.state(true));
    }

    /** Multipart part "image": a picture of the member (photo check) or of the ID card, pending until checked. */
    private ReplacementServer.Reply validationUpload(ReplacementServer.Req r, Account me, boolean idCard) {
        ReplacementServer.Part image = r.parts.get("image");
        if (image == null || ReplacementServer.imageType(image.bytes) == null) {
            return server.plain(400, server.envelope(true, 0, "Es wurde kein Bild gesendet.", new JsonObject()));
        }
        boolean pending = idCard ? me.identityValidationPending : me.photoCheckValidationPending;
        // data as the list the app's fallback parse reads the errno from
        if (pending) {
            return server.fail(24001, "Es wartet schon ein Bild auf die Prüfung.", new JsonArray());
        }
        if (!idCard && me.echeck != 0) {
            return server.fail(24002, "Der Foto-Check ist schon bestanden.", new JsonArray());
        }
        if (idCard) {
            me.identityValidationPending = true;
        } else {
            me.photoCheckValidationPending = true;
        }
        JsonObject data = new JsonObject();
        data.addProperty("state", true);
        data.add("formErrors", new JsonObject());
        return server.ok(data);
    }
}
