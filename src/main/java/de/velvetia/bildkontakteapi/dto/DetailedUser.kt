/*
 * Models a user profile in nested sections, loads it from a remote profile service and sends
 * selected parts of it back, with each request run as a task on session.executor. The update
 * method maps each selected Field to one or two named arguments of updateProfile and passes null,
 * or an empty map for languages, for everything not selected. The companion get fetches a profile
 * by id the same way. Both return a Future at once, and the caller sees the result, or any
 * exception thrown inside the task, only through Future.get.
 */
package de.velvetia.bildkontakteapi.dto

import de.velvetia.bildkontakteapi.CacheOption
import de.velvetia.bildkontakteapi.Session
import de.velvetia.bildkontakteapi.getResponseData
import java.util.concurrent.Callable
import java.util.concurrent.Future

class DetailedUser : User() {
    var birthdate: Long = 0
    var conversation: Boolean = false
    var decisionOwner: Int = 0
    var decisionPartner: Int = 0
    var favorite: Boolean = false
    var imageCount: Int = 0
    var nextUsernameChangeDate: Long = 0
    var premium: Int = 0
    /**
     * The nested sections default to empty instances, so update can read their properties on a
     * freshly built user without null checks.
     */
    var aboutMe: AboutMe = AboutMe()
    var search: SearchParameters = SearchParameters()
    /**
     * Backticks let the modifier word private serve as a property name; update reads most
     * free-text and family fields from this section.
     */
    var `private`: PrivateData = PrivateData()
    var conversationState: String = ""
    var email: String = ""
    var fullGallery: MutableList<FullGalleryEntry> = mutableListOf()
    var gallery: MutableList<String> = mutableListOf()

    /**
     * Selects which properties update sends; it is tested with contains, so order and duplicates
     * in the list make no difference.
     */
    enum class Field {
        Motto, DreamPartner, Hobbies, Languages, Description, Weight, Shape, Children,
        DesireForChildren, Relationship, Profession, Preferences, Dislikes, AboutMe, Username,
        Email, SearchGender, AgeFrom, AgeTo, ContactWish, Size, DateOfBirth, HairColor, EyeColor,
        Smoker, Country, GeoId
    }

    /**
     * Properties are read when the task runs on the executor, not when update is called, so
     * changes made in between can be sent. Children sends both children and numOfChildren, and
     * DesireForChildren sends both childrenWish and numOfChildrenWish.
     */
    fun update(session: Session, fields: List<Field> = Field.values().toList()): Future<State> {
        return with(this) {

            session.executor.submit(Callable<State> {
                // The cache option is fixed to NoCache here, unlike get, where the caller chooses
                // it. For example, languages ["de","en"] become keys userInfoProfile[languages][0]
                // and [1] mapped to "de" and "en"; an empty list gives the same empty map as
                // leaving Languages out.
                val response = session.calls.authed().updateProfile(
                    CacheOption.NoCache.toString(),
                    username = if (fields.contains(Field.Username)) nickname else null,
                    hairColor = if (fields.contains(Field.HairColor)) aboutMe.haircolor else null,
                    eyeColor = if (fields.contains(Field.EyeColor)) aboutMe.eyecolor else null,
                    smoker = if (fields.contains(Field.Smoker)) `private`.smoker else null,
                    weight = if (fields.contains(Field.Weight)) aboutMe.weight else null,
                    shape = if (fields.contains(Field.Shape)) aboutMe.figure else null,
                    size = if (fields.contains(Field.Size)) aboutMe.size else null,
                    searchGender = if (fields.contains(Field.SearchGender)) search.searchGender else null,
                    children = if (fields.contains(Field.Children)) `private`.children else null,
                    numOfChildren = if (fields.contains(Field.Children)) `private`.numOfChildren else null,
                    ageFrom = if (fields.contains(Field.AgeFrom)) search.ageFrom else null,
                    ageTill = if (fields.contains(Field.AgeTo)) search.ageTill else null,
                    contactWish = if (fields.contains(Field.ContactWish)) search.contactWish else null,
                    // Each language is sent as its own indexed form field
                    languages = if (fields.contains(Field.Languages)) (Array(`private`.languages.size) { "userInfoProfile[languages][$it]" }.zip(
                        `private`.languages
                    ).toMap()) else mapOf(),
                    relationship = if (fields.contains(Field.Relationship)) `private`.relationship else null,
                    desireForChildren = if (fields.contains(Field.DesireForChildren)) `private`.childrenWish else null,
                    numOfChildrenWish = if (fields.contains(Field.DesireForChildren)) `private`.numOfChildrenWish else null,
                    motto = if (fields.contains(Field.Motto)) this@with.motto else null,
                    dreamPartner = if (fields.contains(Field.DreamPartner)) search.personOfDream else null,
                    hobbies = if (fields.contains(Field.Hobbies)) `private`.hobbys else null,
                    profession = if (fields.contains(Field.Profession)) `private`.career else null,
                    desiresOrLikes = if (fields.contains(Field.Preferences)) `private`.like else null,
                    disliked = if (fields.contains(Field.Dislikes)) `private`.dislike else null,
                    aboutMeText = if (fields.contains(Field.AboutMe)) `private`.aboutme else null,
                    description = if (fields.contains(Field.Description)) `private`.description else null,
                    geoId = if (fields.contains(Field.GeoId)) aboutMe.geoId else null
                ).execute()
                // Whatever getResponseData returns for this response becomes the State the Future
                // yields.
                getResponseData(response)
            })
        }
    }

    companion object {
        /**
         * cacheOption defaults to IfChanged, and its string form is the first argument to
         * getUserDetails.
         */
        fun get(
            session: Session,
            id: Int,
            cacheOption: CacheOption = CacheOption.IfChanged
        ): Future<DetailedUser> {
            // Submitting the request as a task lets get return immediately; the caller waits only
            // when it calls Future.get.
            return session.executor.submit(Callable<DetailedUser> {
                val response = session.calls.authed().getUserDetails(cacheOption.toString(), id).execute()
                getResponseData(response)
            })
        }
    }

    /**
     * Hair and eye colour, weight, size, geoId and figure (sent as shape) come from here in
     * update; city, country and the code fields are not sent.
     */
    data class AboutMe(
        var city: String = "",
        var country: String = "",
        var eyecolor: Int = 0,
        var haircolor: Int = 0,
        var n1Code: String = "",
        var n2Code: String = "",
        var postalCode: String = "",
        var geoId: String = "",
        var size: Int = 0,
        var weight: Int = 0,
        var figure: Int = 0
    )

    data class FullGalleryEntry(
        var description: String = "",
        var image: String = "",
        var main: Int = 0,
        var status: Int = 0
    )

    /**
     * personOfDream is sent as dreamPartner, and ageTill is selected by Field.AgeTo.
     */
    data class SearchParameters(
        var ageFrom: Int = 0,
        var ageTill: Int = 0,
        var contactWish: Int = 0,
        var personOfDream: String = "",
        var searchGender: String = ""
    )

    /**
     * Each languages entry becomes one indexed form field in update.
     */
    data class PrivateData(
        var aboutme: String = "",
        var career: String = "",
        var children: Int = 0,
        var childrenWish: Int = 0,
        var description: String = "",
        var dislike: String = "",
        var hobbys: String = "",
        var like: String = "",
        var numOfChildren: Int = 0,
        var numOfChildrenWish: Int = 0,
        var relationship: Int = 0,
        var smoker: Int = 0,
        var zodiacSign: String = "",
        var languages: MutableList<String> = mutableListOf()
    )
}
