/*
 * Holds the current user's account state on top of User and loads it asynchronously. get runs the
 * getCurrentUser call on the session executor and unwraps the response. The test-group helpers all
 * search testGroups by name through one private lookup.
 */
package de.velvetia.bildkontakteapi.dto

import de.velvetia.bildkontakteapi.CacheOption
import de.velvetia.bildkontakteapi.Session
import de.velvetia.bildkontakteapi.unwrapData
import java.util.concurrent.Callable
import java.util.concurrent.Future

class CurrentUser : User() {

    var ageFrom: Int = 0
    var ageTill: Int = 0
    /**
     * Starts with all four counters at zero, so it is never null.
     */
    var badgeCounts: BadgeCounts = BadgeCounts(0, 0, 0, 0)
    var conversationCount: Int = 0
    var credits: Int = 0
    var customerLifeTimePhase: Int = 0
    var emailValidated: Int = 0
    var filledMandatoryDetails: Boolean = false
    var geoId: Int = 0
    var identityValidationPending: Boolean = false
    var logins: Int = 0
    var needIdentityValidation: Int = 0
    var openInvoice: Int = 0
    var photoCheckValidationPending: Boolean = false
    var premium: Int = 0
    var premiumNeeded: Int = 0
    var premiumTill: Long = 0L
    var profileDataFilled: Int = 0
    var wallOfFameActive: Boolean = false

    /**
     * Returns the first assignment whose name matches, or null when testGroups is null or has no
     * match; getTestGroupFor and isInTest both rely on it.
     */
    private fun getTestGroupAssignment(name: String): TestGroupAssignment? = testGroups?.find { it.name == name }

    // Throws if the user is not assigned to the given test.
    fun getTestGroupFor(test: String): Int = getTestGroupAssignment(test)!!.group

    /**
     * Reports membership only, so an assignment with group 0 still counts as being in the test.
     */
    fun isInTest(name: String): Boolean = getTestGroupAssignment(name) != null

    /**
     * Nullable but defaulting to an empty list, so the lookup finds nothing in either case until
     * it is set.
     */
    var testGroups: List<TestGroupAssignment>? = emptyList()

    data class TestGroupAssignment(
        var name: String? = null,
        var group: Int = 0
    )

    data class BadgeCounts(
        var matches: Int,
        var openMatches: Int,
        var profileVisitors: Int,
        var unreadedMessages: Int
    )

    companion object {
        fun get(
            session: Session,
            backgroundOperation: Boolean,
            hideStatus: Boolean,
            cacheOption: CacheOption = CacheOption.NoCache
        ): Future<CurrentUser> = session.executor.submit(Callable {
            val response = session.calls.api()
                .getCurrentUser(cacheOption.toString(), backgroundOperation, hideStatus).execute()
            unwrapData(response)
        })
    }
}
