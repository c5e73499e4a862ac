/*
 * Runs a user search without blocking on the session's executor. The extended flag picks either
 * the extendedSearch or the plain search endpoint of the authed call set. Both branches pass
 * identical arguments, so the filters behave the same either way. The chosen call is executed
 * once, and its data is unwrapped into a SearchResult.
 */
package de.velvetia.bildkontakteapi.dto

import de.velvetia.bildkontakteapi.CacheOption
import de.velvetia.bildkontakteapi.Session
import de.velvetia.bildkontakteapi.unwrapData
import java.util.concurrent.Future

class SearchResult {
    companion object {

        /**
         * All filters default to null and paging defaults to offset 0 with 40 results. cacheOption
         * has no default here and is sent in its string form.
         */
        fun get(
            session: Session,
            cacheOption: CacheOption,
            extended: Boolean = false,
            offset: Int = 0,
            limit: Int = 40,
            nickname: String? = null,
            ageFrom: Int? = null,
            ageTo: Int? = null,
            haircolor: Int? = null,
            eyecolor: Int? = null,
            smoker: Int? = null,
            weightFrom: Int? = null,
            weightTo: Int? = null,
            postalCode: String? = null,
            distance: Int? = null,
            country: String? = null,
            gender: String? = null,
            searchGender: String? = null,
            n1code: String? = null,
            n2code: String? = null,
            sizeFrom: Int? = null,
            sizeTo: Int? = null,
            children: Int? = null,
            numOfChildren: Int? = null,
            contactWish: Int? = null,
            sign: String? = null,
            echeck: Int? = null,
            webcam: Int? = null,
            online: Boolean? = null,
            languages: List<String>? = null,
            relationship: Int? = null,
            latitude: Double? = null,
            longitude: Double? = null
        ): Future<SearchResult> {
            // The whole request runs inside the submitted task, so errors only surface when the
            // returned Future is read.
            return session.executor.submit<SearchResult> {
                // Only the endpoint differs between the branches. Arguments are positional, so a
                // new filter must be added to both lists at the same position.
                val s = if (extended) {
                    session.calls.authed().
                        extendedSearch(
                            cacheOption.toString(),
                            offset, limit, nickname, ageFrom, ageTo, haircolor, eyecolor,
                            smoker, weightFrom, weightTo, postalCode, distance, country,
                            gender, searchGender, n1code, n2code, sizeFrom, sizeTo, children,
                            numOfChildren, contactWish, sign, echeck, webcam, online,
                            languages?.let {
                                // For example, ["de","en"] becomes {userSearch[languages][0]=de,
                                // userSearch[languages][1]=en}. A null or empty list yields an
                                // empty map.
                                it.indices
                                    .map { "userSearch[languages][$it]"} // assign query params to the languages
                                    .zip(languages).toMap()
                            } ?: mapOf(),
                            relationship,
                            latitude, longitude
                        )
                } else {
                    session.calls.authed().
                        search(
                            cacheOption.toString(),
                            offset, limit, nickname, ageFrom, ageTo, haircolor, eyecolor,
                            smoker, weightFrom, weightTo, postalCode, distance, country,
                            gender, searchGender, n1code, n2code, sizeFrom, sizeTo, children,
                            numOfChildren, contactWish, sign, echeck, webcam, online,
                            languages?.let {
                                // Same indexed mapping as in the extended branch, giving identical
                                // language keys for the plain search.
                                it.indices
                                    .map { "userSearch[languages][$it]"} // assign query params to the languages
                                    .zip(languages).toMap()
                            } ?: mapOf(),
                            relationship,
                            latitude, longitude
                        )
                }
                // The call is only built in the branches above and is executed synchronously here,
                // on the executor thread.
                val response = s.execute()

                unwrapData(response)
            }
        }
    }
}
