/*
 * Holds one user's profile and account data as decoded from JSON by Gson through the
 * SerializedName keys, and carries it inside an Android Bundle through toBundle and fromBundle.
 * The nested classes BadgeCount, Search, Private, AboutMe and FullGallery each write and read
 * their own sub-bundle, which the outer model nests under fixed keys, so both directions must stay
 * in step key by key. The copy constructor builds a separate model with new nested objects.
 * Derived getters and the boolean checks turn the raw integer and string codes, chiefly
 * accountState, online and gender, into enums and permission answers.
 */
package com.symedex.bildkontakte.data.models

import android.os.Bundle
import com.symedex.bildkontakte.utils.MutableBundleable
import com.google.gson.annotations.SerializedName
import de.velvetia.bildkontakte.R

/**
 * Equality and hashing rest on id alone, so sets and maps treat two instances with the same id as
 * one entry even when every other field differs.
 */
open class UserDataModel : MutableBundleable
{
	// Only 1 counts as premium in isPremium, and the copy constructor turns any other value into
	// 0.
	@SerializedName("premium")
	var premium: Int = 0
	
	@SerializedName("premiumTill")
	var premiumTill: Long = 0
	
	@SerializedName("openInvoice")
	var openInvoice: Int = 0
	
	@SerializedName("premiumNeeded")
	var premiumNeeded: Int = 0
	
	@SerializedName("needIdentityValidation")
	var needIdentityValidation: Int = 0
	
	// Compared against the ACCOUNT_STATE constants in the companion object by every permission
	// check below.
	@SerializedName("accountState")
	var accountState: Int = 0
	
	// isVip treats any nonzero value as VIP, unlike premium, where only exactly 1 counts.
	@SerializedName("vip")
	var vip: Int = 0
	
	@SerializedName("identityValidationPending")
	var isIdentityValidationPending: Boolean = false
	
	@SerializedName("photoCheckValidationPending")
	var isPhotoCheckValidationPending: Boolean = false
	
	@SerializedName("basicView")
	var isBasicView: Boolean = false
	
	@SerializedName("ageFrom")
	var ageFrom: Int = 0
	
	@SerializedName("ageTill")
	var ageTill: Int = 0
	
	@SerializedName("emailValidated")
	var emailValidated: Int = 0
	
	@SerializedName("profileDataFilled")
	var profileDataFilled: Int = 0
	
	@SerializedName("email")
	var email: String? = null
	
	@SerializedName("birthdate")
	var birthDate: Long = 0
	
	@SerializedName("deleted")
	var isDeleted: Boolean = false
	
	@SerializedName("nickname")
	var nickname: String? = null
	
	@SerializedName("nextUsernameChangeDate")
	var nextNicknameChangeDate: Long = 0
	
	@SerializedName("age")
	var age: Int = 0
	
	@SerializedName("gender")
	var gender: String? = null
	
	@SerializedName("id")
	var id: Int = 0
	
	@SerializedName("image")
	var image: String? = null
	
	@SerializedName("postCode")
	var postCode: String? = null
	
	@SerializedName("country")
	var country: String? = null
	
	@SerializedName("city")
	var city: String? = null
	
	@SerializedName("motto")
	var motto: String? = null
	
	@SerializedName("ignore")
	var isIgnore: Boolean = false
	
	@SerializedName("ignoresMe")
	var isIgnoresMe: Boolean = false
	
	@SerializedName("scammer")
	var isScammer: Boolean = false
	
	// Read from the JSON key wallOfFameActive but stored in bundles under firstRow.
	@SerializedName("wallOfFameActive")
	var isFirstRow: Boolean = false
	
	@SerializedName("searchGender")
	var searchGender: String? = null
	
	// Any nonzero value makes hasAuthenticityCheck return true.
	@SerializedName("echeck")
	var echeck: Int = 0
	
	@SerializedName("favorite")
	var isFavorite: Boolean = false
	
	// Numeric code that onlineState turns into an OnlineState constant.
	@SerializedName("online")
	var online: Int = 0
	
	@SerializedName("credits")
	var credits: Int = 0
	
	@SerializedName("badgeCounts")
	var badgeCounts: BadgeCount = BadgeCount()
	
	@SerializedName("conversationCount")
	var conversationCount: Int = 0
	
	@SerializedName("imageCount")
	var imageCount: Int = 0
	
	@SerializedName("gallery")
	var gallery: ArrayList<String>? = ArrayList()
	
	@SerializedName("conversation")
	var isConversation: Boolean = false
	
	@SerializedName("conversationState")
	var conversationState: String? = null
	
	// Starts as an empty list so the copy constructor can append to it; fromBundle replaces it
	// with null when the bundle holds no fullGallery entry.
	@SerializedName("fullGallery")
	var fullGallery: ArrayList<FullGallery>? = ArrayList()
	
	@SerializedName("search")
	var search: Search = Search()
	
	@SerializedName("private")
	var `private`: Private = Private()
	
	@SerializedName("aboutMe")
	var aboutMe: AboutMe = AboutMe()
	
	@SerializedName("geoId")
	var geoId: String? = null
	
	@SerializedName("decisionOwner")
	var decisionOwner: Int = 0
	
	@SerializedName("decisionPartner")
	var decisionParner: Int = 0  // sic
	
	// Searched by name in getTestGroupAssignment; a null list behaves like one with no matching
	// entry.
	@SerializedName("testGroups")
	var testGroups: ArrayList<TestGroupAssignment>? = ArrayList()
	
	// Bundled by enum constant name rather than by its value string, so renaming a constant
	// changes what fromBundle accepts.
	@SerializedName("messageRestriction")
	var messageRestriction: MessageRestriction = MessageRestriction.None
	
	// Recomputed on every access from the gender string, so it follows later changes to gender.
	val genderEnum: Gender?
		get() = Gender.from(gender)
	
	// Codes outside 0 to 4 fall through the when and yield OFFLINE, so online = 9 gives the same
	// result as 0.
	val onlineState: OnlineState
		get() {
			when (online)
			{
				0 -> return OnlineState.OFFLINE
				1 -> return OnlineState.ONLINE
				2 -> return OnlineState.INACTIVE
				3 -> return OnlineState.MOBILE_ONLINE
				4 -> return OnlineState.MOBILE_INACTIVE
			}
			return OnlineState.OFFLINE
		}
	
	// A motto of hello yields hello wrapped in double quotes; a null or empty motto yields an
	// empty string rather than two bare quotes.
	val mottoBetweenQuotes: String
		get() = if (motto != null && motto!!.isNotEmpty()) '"'.toString() + motto + '"'.toString() else ""
	
	constructor()
	
	// Builds the model from partnerModel.partner, then takes the two decision values from
	// partnerModel itself, overwriting whatever the partner carried.
	constructor(partnerModel: PartnerModel) : this(partnerModel.partner)
	{
		decisionOwner = partnerModel.decisionOwner
		decisionParner = partnerModel.decisionPartner
	}
	
	// Every other field keeps its default; since equals and hashCode use only id, such a model
	// compares equal to any full model with the same id.
	constructor(id: Int) : this()
	{
		this.id = id
	}
	
	// Copies scalars and strings directly, rebuilds BadgeCount, Search, Private, AboutMe and each
	// FullGallery entry as new objects, and shares the gallery list with the source.
	constructor(userDataModel: UserDataModel) : this()
	{
		// Normalizes through isPremium: a source premium of 1 stays 1, while 2 or -1 becomes 0.
		premium = (if (userDataModel.isPremium()) 1 else 0)
		premiumTill = userDataModel.premiumTill
		openInvoice = userDataModel.openInvoice
		premiumNeeded = userDataModel.premiumNeeded
		needIdentityValidation = userDataModel.needIdentityValidation
		accountState = userDataModel.accountState
		vip = userDataModel.vip
		isIdentityValidationPending = userDataModel.isIdentityValidationPending
		isPhotoCheckValidationPending = userDataModel.isPhotoCheckValidationPending
		isBasicView = userDataModel.isBasicView
		ageFrom = userDataModel.ageFrom
		ageTill = userDataModel.ageTill
		emailValidated = userDataModel.emailValidated
		profileDataFilled = userDataModel.profileDataFilled
		id = userDataModel.id
		email = userDataModel.email
		birthDate = userDataModel.birthDate
		isDeleted = userDataModel.isDeleted
		nickname = userDataModel.nickname
		age = userDataModel.age
		gender = userDataModel.gender
		image = userDataModel.image
		postCode = userDataModel.postCode
		country = userDataModel.country
		city = userDataModel.city
		motto = userDataModel.motto
		isIgnore = userDataModel.isIgnore
		isIgnoresMe = userDataModel.isIgnoresMe
		isScammer = userDataModel.isScammer
		isFirstRow = userDataModel.isFirstRow
		searchGender = userDataModel.searchGender
		echeck = userDataModel.echeck
		isFavorite = userDataModel.isFavorite
		online = userDataModel.online
		credits = userDataModel.credits
		
		// perform a deep copy
		val newBadgeCounts = userDataModel.badgeCounts
		badgeCounts = BadgeCount(newBadgeCounts)
		
		conversationCount = userDataModel.conversationCount
		
		// fullGallery of this new instance is still the empty list from its initializer, so the !!
		// below holds here; a null source list leaves it empty rather than null.
		val otherGallery = userDataModel.fullGallery
		if (otherGallery != null)
		{
			for (singleGallery in otherGallery)
			{
				fullGallery!!.add(FullGallery(singleGallery))
			}
		}
		
		imageCount = userDataModel.imageCount
		// The same list instance is assigned, so adding to one model's gallery shows up in the
		// other.
		gallery = userDataModel.gallery
		isConversation = userDataModel.isConversation
		conversationState = userDataModel.conversationState
		
		val otherSearch = userDataModel.search
		search = Search(otherSearch)
		
		val otherPrivate = userDataModel.`private`
		`private` = Private(otherPrivate)
		
		val otherAboutMe = userDataModel.aboutMe
		aboutMe = AboutMe(otherAboutMe)
		
		geoId = userDataModel.geoId
		decisionOwner = userDataModel.decisionOwner
		decisionParner = userDataModel.decisionParner
		
		// The testGroups list is copied into a new list; the assignments themselves are shared.
		testGroups = userDataModel.testGroups?.let { ArrayList(it) }
		messageRestriction = userDataModel.messageRestriction
	}
	
	// Stores each element's own bundle under its position as a string key, so a list of three goes
	// under 0, 1 and 2; readListBundle relies on this numbering having no gaps. A null list gives
	// null rather than an empty bundle.
	private fun <T : MutableBundleable> buildListBundle(list: List<T>?): Bundle?
	{
		if (list == null)
		{
			return null
		}
		
		val resultBundle = Bundle()
		
		val listSize = list.size
		for (index in 0 until listSize)
		{
			resultBundle.putBundle(index.toString(), list[index].toBundle())
		}
		
		return resultBundle
	}
	
	// Two models are equal when they are the same class and share an id, so a subclass instance
	// never equals a plain UserDataModel with the same id.
	override fun equals(other: Any?): Boolean
	{
		if (this === other)
		{
			return true
		}
		
		if (other == null || javaClass != other.javaClass)
		{
			return false
		}
		
		val other = other as UserDataModel?
		
		return if (id != other!!.id)
		{
			false
		}
		else true
	}
	
	// Expects a bundle made by toBundle: badgeCounts, search, aPrivate and aboutMe must be present
	// or the !! calls throw NullPointerException, while missing scalar keys just read as 0, false
	// or null.
	override fun fromBundle(bundle: Bundle)
	{
		premium = bundle.getInt("premium")
		premiumTill = bundle.getLong("premiumTill")
		openInvoice = bundle.getInt("openInvoice")
		premiumNeeded = bundle.getInt("premiumNeeded")
		needIdentityValidation = bundle.getInt("needIdentityValidation")
		accountState = bundle.getInt("accountState")
		vip = bundle.getInt("vip")
		isIdentityValidationPending = bundle.getBoolean("identityValidationPending")
		isPhotoCheckValidationPending = bundle.getBoolean("photoCheckValidationPending")
		isBasicView = bundle.getBoolean("basicView")
		ageFrom = bundle.getInt("ageFrom")
		ageTill = bundle.getInt("ageTill")
		emailValidated = bundle.getInt("emailValidated")
		profileDataFilled = bundle.getInt("profileDataFilled")
		id = bundle.getInt("id")
		email = bundle.getString("email")
		birthDate = bundle.getLong("birthDate")
		isDeleted = bundle.getBoolean("deleted")
		nickname = bundle.getString("nickname")
		age = bundle.getInt("age")
		gender = bundle.getString("gender")
		image = bundle.getString("image")
		postCode = bundle.getString("postCode")
		country = bundle.getString("country")
		city = bundle.getString("city")
		motto = bundle.getString("motto")
		isIgnore = bundle.getBoolean("ignore")
		isIgnoresMe = bundle.getBoolean("ignoresMe")
		// The bundle key firstRow differs from the JSON key and must match the key toBundle
		// writes.
		isFirstRow = bundle.getBoolean("firstRow")
		searchGender = bundle.getString("searchGender")
		echeck = bundle.getInt("echeck")
		isFavorite = bundle.getBoolean("favorite")
		online = bundle.getInt("online")
		credits = bundle.getInt("credits")
		
		// A new BadgeCount is filled instead of the current one, so any reference held to the
		// previous object keeps its old counts.
		badgeCounts = BadgeCount()
		badgeCounts.fromBundle(bundle.getBundle("badgeCounts")!!)
		fullGallery = readListBundle(bundle.getBundle("fullGallery"), FullGallery::class.java)
		
		imageCount = bundle.getInt("imageCount")
		gallery = bundle.getStringArrayList("gallery")
		isConversation = bundle.getBoolean("conversation")
		conversationState = bundle.getString("conversationState")
		
		search = Search()
		search.fromBundle(bundle.getBundle("search")!!)
		
		`private` = Private()
		// aPrivate is the bundle key for the private field on both the writing and the reading
		// side.
		`private`.fromBundle(bundle.getBundle("aPrivate")!!)
		
		aboutMe = AboutMe()
		aboutMe.fromBundle(bundle.getBundle("aboutMe")!!)
		
		geoId = bundle.getString("geoId")
		decisionOwner = bundle.getInt("decisionOwner")
		decisionParner = bundle.getInt("decisionParner")
		// valueOf matches the constant name such as None, not the value string none; a missing
		// entry falls back to None, but an unknown name makes valueOf throw
		// IllegalArgumentException.
		messageRestriction = MessageRestriction.valueOf(bundle.getString("messageRestriction") ?: MessageRestriction.None.name)
	}
	
	// Walks the keys 0, 1, 2 and onward and stops at the first missing one, so with keys 0 to 2
	// present it builds three objects and halts on 3. Each object comes from the no-argument
	// constructor of objectClass through reflection, so element classes need one. A null bundle
	// returns null.
	@Suppress("UNCHECKED_CAST")
	private fun <T : MutableBundleable> readListBundle(bundle: Bundle?, objectClass: Class<*>): ArrayList<T>?
	{
		if (bundle == null)
		{
			return null
		}
		
		var index = 0
		val res = ArrayList<T>()
		
		while (bundle.containsKey(index.toString()))
		{
			try
			{
				val newObj = objectClass.newInstance() as T
				newObj.fromBundle(bundle.getBundle(index.toString()))
				res.add(index, newObj)
			} catch (e: InstantiationException)
			{
				// Instantiation failures are only printed; the index still advances, so the loop
				// goes on to the next key.
				e.printStackTrace()
			} catch (e: IllegalAccessException)
			{
				e.printStackTrace()
			}
			
			index++
		}
		
		return res
	}
	
	// Kept consistent with equals, which also compares only id.
	override fun hashCode(): Int
	{
		return id
	}
	
	fun hasAuthenticityCheck(): Boolean
	{
		return echeck != 0
	}
	
	fun isActive(): Boolean
	{
		return accountState == UserDataModel.ACCOUNT_STATE_OK
	}
	
	// Same test as isActive: only state 0 qualifies, not the automatically activated state 4.
	fun isAllowedToEnterFirstRow(): Boolean
	{
		return accountState == UserDataModel.ACCOUNT_STATE_OK
	}
	
	// States 0, 2, 3 and 4 allow this, while the suspended states 1 and 7 do not; the reading,
	// viewing and voting checks below accept the same four states.
	fun isAllowedToPlayMatching(): Boolean
	{
		return accountState == UserDataModel.ACCOUNT_STATE_NOT_ACTIVATED_WITHOUT_PICTURE
				|| accountState == UserDataModel.ACCOUNT_STATE_NOT_ACTIVATED
				|| accountState == UserDataModel.ACCOUNT_STATE_OK || accountState == UserDataModel.ACCOUNT_STATE_AUTOMATICALLY_ACTIVATED
	}
	
	fun isAllowedToReadMessages(): Boolean
	{
		return accountState == UserDataModel.ACCOUNT_STATE_NOT_ACTIVATED_WITHOUT_PICTURE
				|| accountState == UserDataModel.ACCOUNT_STATE_NOT_ACTIVATED
				|| accountState == UserDataModel.ACCOUNT_STATE_OK || accountState == UserDataModel.ACCOUNT_STATE_AUTOMATICALLY_ACTIVATED
	}
	
	fun isAllowedToViewProfiles(): Boolean
	{
		return accountState == UserDataModel.ACCOUNT_STATE_NOT_ACTIVATED_WITHOUT_PICTURE || accountState == UserDataModel.ACCOUNT_STATE_NOT_ACTIVATED || accountState == UserDataModel.ACCOUNT_STATE_AUTOMATICALLY_ACTIVATED || accountState == UserDataModel.ACCOUNT_STATE_OK
	}
	
	fun isAllowedToVote(): Boolean
	{
		return accountState == UserDataModel.ACCOUNT_STATE_NOT_ACTIVATED_WITHOUT_PICTURE
				|| accountState == UserDataModel.ACCOUNT_STATE_NOT_ACTIVATED
				|| accountState == UserDataModel.ACCOUNT_STATE_OK || accountState == UserDataModel.ACCOUNT_STATE_AUTOMATICALLY_ACTIVATED
	}
	
	// Narrower than reading: only states 0 and 4 may write, so an account in state 2 or 3 can read
	// messages but not send them.
	fun isAllowedToWriteMessages(): Boolean
	{
		return accountState == UserDataModel.ACCOUNT_STATE_AUTOMATICALLY_ACTIVATED || accountState == UserDataModel.ACCOUNT_STATE_OK
	}
	
	fun isAutomaticallyActivated(): Boolean
	{
		return accountState == UserDataModel.ACCOUNT_STATE_AUTOMATICALLY_ACTIVATED
	}
	
	fun isCouple(): Boolean
	{
		val gender = genderEnum
		return gender == UserDataModel.Gender.Couple
	}
	
	fun isFemale(): Boolean
	{
		val gender = genderEnum
		return gender == UserDataModel.Gender.Female
	}
	
	// Call this before getTestGroupFor, which throws when no assignment has the given name.
	fun isInTest(name: String): Boolean
	{
		val testGroupAssignment = getTestGroupAssignment(name)
		return testGroupAssignment != null
	}
	
	fun isInactiveWithProfilePicture(): Boolean
	{
		return accountState == UserDataModel.ACCOUNT_STATE_NOT_ACTIVATED
	}
	
	fun isMale(): Boolean
	{
		val gender = genderEnum
		return gender == UserDataModel.Gender.Male
	}
	
	fun isMissingProfilePicture(): Boolean
	{
		return accountState == UserDataModel.ACCOUNT_STATE_NOT_ACTIVATED_WITHOUT_PICTURE
	}
	
	fun isPremium(): Boolean
	{
		return premium == 1
	}
	
	fun isProfileDataFilled(): Boolean
	{
		return profileDataFilled == 1
	}
	
	// Covers both suspension codes, 1 and 7.
	fun isSuspended(): Boolean
	{
		return accountState == UserDataModel.ACCOUNT_STATE_SUSPENDED || accountState == UserDataModel.ACCOUNT_STATE_SUSPENDED_OPEN_INVOICE
	}
	
	fun isVip(): Boolean
	{
		return vip != 0
	}
	
	// Writes every key fromBundle reads, using bundle-side names that differ from the JSON names
	// for birthDate, firstRow and aPrivate. Nested objects go in as sub-bundles, and fullGallery
	// goes through buildListBundle, which stores null for a null list.
	override fun toBundle(): Bundle
	{
		val resultBundle = Bundle()
		
		resultBundle.putInt("premium", premium)
		resultBundle.putLong("premiumTill", premiumTill)
		resultBundle.putInt("openInvoice", openInvoice)
		resultBundle.putInt("premiumNeeded", premiumNeeded)
		resultBundle.putInt("needIdentityValidation", needIdentityValidation)
		resultBundle.putInt("accountState", accountState)
		resultBundle.putInt("vip", vip)
		resultBundle.putBoolean("identityValidationPending", isIdentityValidationPending)
		resultBundle.putBoolean("photoCheckValidationPending", isPhotoCheckValidationPending)
		resultBundle.putBoolean("basicView", isBasicView)
		resultBundle.putInt("ageFrom", ageFrom)
		resultBundle.putInt("ageTill", ageTill)
		resultBundle.putInt("emailValidated", emailValidated)
		resultBundle.putInt("profileDataFilled", profileDataFilled)
		resultBundle.putInt("id", id)
		resultBundle.putString("email", email)
		resultBundle.putLong("birthDate", birthDate)
		resultBundle.putBoolean("deleted", isDeleted)
		resultBundle.putString("nickname", nickname)
		resultBundle.putInt("age", age)
		resultBundle.putString("gender", gender)
		resultBundle.putString("image", image)
		resultBundle.putString("postCode", postCode)
		resultBundle.putString("country", country)
		resultBundle.putString("city", city)
		resultBundle.putString("motto", motto)
		resultBundle.putBoolean("ignore", isIgnore)
		resultBundle.putBoolean("ignoresMe", isIgnoresMe)
		resultBundle.putBoolean("firstRow", isFirstRow)
		resultBundle.putString("searchGender", searchGender)
		resultBundle.putInt("echeck", echeck)
		resultBundle.putBoolean("favorite", isFavorite)
		resultBundle.putInt("online", online)
		resultBundle.putInt("credits", credits)
		
		resultBundle.putBundle("badgeCounts", badgeCounts.toBundle())
		resultBundle.putBundle("fullGallery", buildListBundle(fullGallery))
		resultBundle.putInt("imageCount", imageCount)
		resultBundle.putStringArrayList("gallery", gallery)
		resultBundle.putBoolean("conversation", isConversation)
		resultBundle.putString("conversationState", conversationState)
		resultBundle.putBundle("search", search.toBundle())
		resultBundle.putBundle("aPrivate", `private`.toBundle())
		resultBundle.putBundle("aboutMe", aboutMe.toBundle())
		resultBundle.putString("geoId", geoId)
		resultBundle.putInt("decisionOwner", decisionOwner)
		resultBundle.putInt("decisionParner", decisionParner)
		// Stored by constant name so that MessageRestriction.valueOf in fromBundle can read it
		// back.
		resultBundle.putString("messageRestriction", messageRestriction.name)
		
		return resultBundle
	}
	
	// Throws NullPointerException through !! when testGroups is null or holds no assignment with
	// this name; check isInTest first.
	fun getTestGroupFor(test: String): Int
	{
		val testGroupAssignment = getTestGroupAssignment(test)
		
		return testGroupAssignment!!.group
	}
	
	// Linear scan that returns the first assignment whose name equals name, so with duplicate
	// names the later entries are never reached.
	private fun getTestGroupAssignment(name: String): UserDataModel.TestGroupAssignment?
	{
		val testGroups = this.testGroups ?: return null
		
		for (test in testGroups)
		{
			if (test.name == name)
			{
				return test
			}
		}
		return null
	}
	
	// Counter set nested under the badgeCounts key; the copy constructor copies all four counts
	// into a new object.
	class BadgeCount : MutableBundleable
	{
		@SerializedName("unreadedMessages")
		var unreadedMessages = 0
		
		@SerializedName("openMatches")
		var openMatches = 0
		
		@SerializedName("matches")
		var matches = 0
		
		@SerializedName("profileVisitors")
		var profileVisitors = 0
		
		constructor()
		{
			unreadedMessages = 0
			openMatches = 0
			matches = 0
			profileVisitors = 0
		}
		
		constructor(badgeCount: UserDataModel.BadgeCount)
		{
			unreadedMessages = badgeCount.unreadedMessages
			openMatches = badgeCount.openMatches
			matches = badgeCount.matches
			profileVisitors = badgeCount.profileVisitors
		}
		
		override fun fromBundle(bundle: Bundle)
		{
			unreadedMessages = bundle.getInt("unreadedMessages")
			openMatches = bundle.getInt("openMatches")
			matches = bundle.getInt("matches")
			profileVisitors = bundle.getInt("profileVisitors")
		}
		
		override fun toBundle(): Bundle
		{
			val resultBundle = Bundle()
			
			resultBundle.putInt("unreadedMessages", unreadedMessages)
			resultBundle.putInt("openMatches", openMatches)
			resultBundle.putInt("matches", matches)
			resultBundle.putInt("profileVisitors", profileVisitors)
			
			return resultBundle
		}
	}
	
	// Its searchGender is a Char stored with putChar, separate from the String searchGender on the
	// outer model.
	class Search : MutableBundleable
	{
		@SerializedName("searchGender")
		var searchGender: Char = ' '
		
		@SerializedName("personOfDream")
		var personOfDream: String? = null
		
		@SerializedName("contactWish")
		var contactWish: Int = 0
		
		@SerializedName("ageFrom")
		var ageFrom: Int = 0
		
		@SerializedName("ageTill")
		var ageTill: Int = 0
		
		constructor()
		
		constructor(other: Search)
		{
			personOfDream = other.personOfDream
			contactWish = other.contactWish
			searchGender = other.searchGender
			ageFrom = other.ageFrom
			ageTill = other.ageTill
		}
		
		override fun fromBundle(bundle: Bundle)
		{
			personOfDream = bundle.getString("personOfDream")
			contactWish = bundle.getInt("contactWish")
			// A missing key reads as the zero char, not the space the field starts with.
			searchGender = bundle.getChar("searchGender")
			ageFrom = bundle.getInt("ageFrom")
			ageTill = bundle.getInt("ageTill")
		}
		
		override fun toBundle(): Bundle
		{
			val resultBundle = Bundle()
			
			resultBundle.putString("personOfDream", personOfDream)
			resultBundle.putInt("contactWish", contactWish)
			resultBundle.putChar("searchGender", searchGender)
			resultBundle.putInt("ageFrom", ageFrom)
			resultBundle.putInt("ageTill", ageTill)
			
			return resultBundle
		}
	}
	
	// The copy constructor shares the languages array with its source; every other field is an
	// immutable string or an int.
	class Private : MutableBundleable
	{
		@SerializedName("languages")
		var languages: Array<String>? = null
		
		@SerializedName("description")
		var description: String? = null
		
		@SerializedName("children")
		var children: Int = 0
		
		@SerializedName("numOfChildren")
		var numOfChildren: Int = 0
		
		@SerializedName("childrenWish")
		var childrenWish: Int = 0
		
		@SerializedName("numOfChildrenWish")
		var numOfChildrenWish: Int = 0
		
		@SerializedName("hobbys")
		var hobbys: String? = null
		
		@SerializedName("zodiacSign")
		var zodiacSign: String? = null
		
		@SerializedName("career")
		var career: String? = null
		
		@SerializedName("relationship")
		var relationship: Int = 0
		
		// JSON key like maps to bundle key pref, and the aversion field below likewise pairs the
		// JSON key dislike with the bundle key aversion.
		@SerializedName("like")
		var pref: String? = null
		
		@SerializedName("dislike")
		var aversion: String? = null
		
		@SerializedName("smoker")
		var smoker: Int = 0
		
		@SerializedName("aboutme")
		var aboutme: String? = null
		
		constructor()
		
		constructor(other: Private)
		{
			languages = other.languages
			description = other.description
			children = other.children
			numOfChildren = other.numOfChildren
			childrenWish = other.childrenWish
			numOfChildrenWish = other.numOfChildrenWish
			hobbys = other.hobbys
			zodiacSign = other.zodiacSign
			career = other.career
			relationship = other.relationship
			pref = other.pref
			aversion = other.aversion
			smoker = other.smoker
			aboutme = other.aboutme
		}
		
		override fun fromBundle(bundle: Bundle)
		{
			languages = bundle.getStringArray("languages")
			description = bundle.getString("description")
			children = bundle.getInt("children")
			numOfChildren = bundle.getInt("numOfChildren")
			childrenWish = bundle.getInt("childrenWish")
			numOfChildrenWish = bundle.getInt("numOfChildrenWish")
			hobbys = bundle.getString("hobbys")
			zodiacSign = bundle.getString("zodiacSign")
			career = bundle.getString("career")
			relationship = bundle.getInt("relationship")
			pref = bundle.getString("pref")
			aversion = bundle.getString("aversion")
			smoker = bundle.getInt("smoker")
			aboutme = bundle.getString("aboutme")
		}
		
		override fun toBundle(): Bundle
		{
			val resultBundle = Bundle()
			
			resultBundle.putStringArray("languages", languages)
			resultBundle.putString("description", description)
			resultBundle.putInt("children", children)
			resultBundle.putInt("numOfChildren", numOfChildren)
			resultBundle.putInt("childrenWish", childrenWish)
			resultBundle.putInt("numOfChildrenWish", numOfChildrenWish)
			resultBundle.putString("hobbys", hobbys)
			resultBundle.putString("zodiacSign", zodiacSign)
			resultBundle.putString("career", career)
			resultBundle.putInt("relationship", relationship)
			resultBundle.putString("pref", pref)
			resultBundle.putString("aversion", aversion)
			resultBundle.putInt("smoker", smoker)
			resultBundle.putString("aboutme", aboutme)
			
			return resultBundle
		}
	}
	
	// Each value equals the constant's position in declaration order, which from depends on.
	enum class Haircolor private constructor(val value: Int)
	{
		
		@SerializedName("0")
		Unspecified(0),
		
		@SerializedName("1")
		Blond(1),
		
		@SerializedName("2")
		DarkBlond(2),
		
		@SerializedName("3")
		Black(3),
		
		@SerializedName("4")
		Brunette(4),
		
		@SerializedName("5")
		Grey(5),
		
		@SerializedName("6")
		Whithe(6),
		
		@SerializedName("7")
		Red(7),
		
		@SerializedName("8")
		Bald(8),
		
		@SerializedName("9")
		Other(9);
		
		companion object
		{
			// Indexes values() by x, so from(3) gives Black, and an x outside 0 to 9 throws
			// ArrayIndexOutOfBoundsException. Inserting a constant anywhere but the end would
			// shift every later lookup.
			fun from(x: Int): UserDataModel.Haircolor
			{
				return UserDataModel.Haircolor.values()[x]
			}
		}
	}
	
	enum class Eyecolor private constructor(val value: Int)
	{
		
		@SerializedName("0")
		Unspecified(0),
		
		@SerializedName("1")
		Blue(1),
		
		@SerializedName("2")
		Green(2),
		
		@SerializedName("3")
		Brown(3),
		
		@SerializedName("4")
		BlueGrey(4),
		
		@SerializedName("5")
		GreyGreen(5),
		
		@SerializedName("6")
		BlueGreen(6),
		
		@SerializedName("7")
		GreenBrown(7),
		
		@SerializedName("8")
		Other(8);
		
		companion object
		{
			// Same position lookup as Haircolor.from: from(4) gives BlueGrey, and x must lie
			// between 0 and 8.
			fun from(x: Int): UserDataModel.Eyecolor
			{
				return UserDataModel.Eyecolor.values()[x]
			}
		}
	}
	
	// Eye and hair colour enter the bundle as their int value and come back through the enums'
	// from lookups, so a stored value reads back only while it stays within the enum's range.
	class AboutMe : MutableBundleable
	{
		@SerializedName("size")
		var size: Int = 0
		
		@SerializedName("weight")
		var weight: Int = 0
		
		@SerializedName("eyecolor")
		var eyeColor: UserDataModel.Eyecolor = Eyecolor.Unspecified
		
		@SerializedName("haircolor")
		var hairColor: UserDataModel.Haircolor = Haircolor.Unspecified
		
		@SerializedName("country")
		var country: String? = null
		
		@SerializedName("city")
		var city: String? = null
		
		// JSON key postalCode, bundle key zipCode.
		@SerializedName("postalCode")
		var zipCode: String? = null
		
		@SerializedName("n1Code")
		var n1Code: String? = null
		
		@SerializedName("n2Code")
		var n2Code: String? = null
		
		@SerializedName("figure")
		var figure: Int = 0
		
		constructor()
		{
		
		}
		
		constructor(other: AboutMe) : this()
		{
			size = other.size
			weight = other.weight
			eyeColor = other.eyeColor
			hairColor = other.hairColor
			country = other.country
			city = other.city
			zipCode = other.zipCode
			n1Code = other.n1Code
			n2Code = other.n2Code
			figure = other.figure
		}
		
		override fun fromBundle(bundle: Bundle)
		{
			size = bundle.getInt("size")
			weight = bundle.getInt("weight")
			figure = bundle.getInt("figure")
			eyeColor = UserDataModel.Eyecolor.from(bundle.getInt("eyeColor"))
			hairColor = UserDataModel.Haircolor.from(bundle.getInt("hairColor"))
			country = bundle.getString("country")
			city = bundle.getString("city")
			zipCode = bundle.getString("zipCode")
			n1Code = bundle.getString("n1Code")
			n2Code = bundle.getString("n2Code")
		}
		
		override fun toBundle(): Bundle?
		{
			val resultBundle = Bundle()
			
			resultBundle.putInt("size", size)
			resultBundle.putInt("weight", weight)
			resultBundle.putInt("figure", figure)
			resultBundle.putInt("eyeColor", eyeColor.value)
			resultBundle.putInt("hairColor", hairColor.value)
			
			resultBundle.putString("country", country)
			resultBundle.putString("city", city)
			resultBundle.putString("zipCode", zipCode)
			resultBundle.putString("n1Code", n1Code)
			resultBundle.putString("n2Code", n2Code)
			
			return resultBundle
		}
	}
	
	// One gallery entry; it keeps a no-argument constructor because readListBundle creates entries
	// by reflection.
	class FullGallery : MutableBundleable
	{
		@SerializedName("image")
		var image: String? = null
		
		@SerializedName("status")
		var status: Int = 0
		
		@SerializedName("description")
		var description: String? = null
		
		@SerializedName("main")
		var main: Int = 0
		
		constructor()
		{
			
		}
		
		constructor(other: FullGallery)
		{
			image = other.image
			status = other.status
			description = other.description
			main = other.main
		}
		
		override fun fromBundle(bundle: Bundle)
		{
			image = bundle.getString("image")
			status = bundle.getInt("status")
			description = bundle.getString("description")
			main = bundle.getInt("main")
		}
		
		override fun toBundle(): Bundle?
		{
			val resultBundle = Bundle()
			
			resultBundle.putString("image", image)
			resultBundle.putInt("status", status)
			resultBundle.putString("description", description)
			resultBundle.putInt("main", main)
			
			return resultBundle
		}
	}
	
	// Name and group pair looked up by getTestGroupAssignment and returned through
	// getTestGroupFor.
	class TestGroupAssignment
	{
		@SerializedName("name")
		var name: String? = null
		
		@SerializedName("group")
		var group: Int = 0
	}
	
	// Each state carries a primary drawable, an alternate drawable and a text resource; the two
	// mobile states use the same drawable for both.
	enum class OnlineState private constructor(private val drawableResourceId: Int, private val alternateDrawableResourceId: Int, private val textResourceId: Int)
	{
		OFFLINE(R.drawable.offline_status, R.drawable.icon_status_offline, R.string.user_main_status_offline),
		ONLINE(R.drawable.online_status, R.drawable.icon_status_online, R.string.user_main_status_online),
		INACTIVE(R.drawable.inactive_status, R.drawable.icon_status_inactive, R.string.user_main_status_inactive),
		MOBILE_ONLINE(R.drawable.icon_status_mobile_online, R.drawable.icon_status_mobile_online, R.string.user_main_status_mobile_online),
		MOBILE_INACTIVE(R.drawable.icon_status_mobile_inactive, R.drawable.icon_status_mobile_inactive, R.string.user_main_status_mobile_inactive);
		
		fun getDrawableResourceId(): Int
		{
			return this.drawableResourceId
		}
		
		fun getAlternateDrawableResourceId(): Int
		{
			return this.alternateDrawableResourceId
		}
		
		fun getTextResourceId(): Int
		{
			return this.textResourceId
		}
	}
	
	// Values are one-letter codes compared ignoring case, so a gender of M or m both give Male.
	enum class Gender private constructor(var value: String)
	{
		Male("m"),

		Female("w"),

		Couple("p");
		
		fun matches(value: String?): Boolean
		{
			// A null value matches no constant. Because Gender.from passes gender straight
			// through, genderEnum is null and isMale, isFemale and isCouple return false while
			// gender is null.
			return this.value.equals(value, ignoreCase = true)
		}
		
		companion object
		{
			// Returns null for any string that matches none of m, w and p, including null itself.
			fun from(value: String?): UserDataModel.Gender?
			{
				for (gender in values())
				{
					if (gender.matches(value))
					{
						return gender
					}
				}
				return null
			}
		}
	}
	
	// from looks up by the value string, whereas fromBundle uses valueOf on the constant name.
	enum class MessageRestriction private constructor(val value: String)
	{
		@SerializedName("none")
		None("none"),
		
		@SerializedName("chat_blocker")
		ChatBlocker("chat_blocker"),
		
		@SerializedName("messages_blocked")
		MessagesBlocked("messages_blocked");
		
		companion object
		{
			// Unknown strings give None instead of throwing: from with chat_blocker gives
			// ChatBlocker, while from with any unlisted string gives None.
			fun from(s: String): MessageRestriction
			{
				for (restriction in values())
				{
					if (restriction.value == s)
					{
						return restriction
					}
				}
				return MessageRestriction.None
			}
		}
	}
	
	// accountState codes used by the checks above; a code with no constant here makes every one of
	// those checks return false.
	companion object
	{
		val ACCOUNT_STATE_OK = 0
		val ACCOUNT_STATE_SUSPENDED = 1
		val ACCOUNT_STATE_NOT_ACTIVATED_WITHOUT_PICTURE = 2
		val ACCOUNT_STATE_NOT_ACTIVATED = 3
		val ACCOUNT_STATE_AUTOMATICALLY_ACTIVATED = 4
		val ACCOUNT_STATE_SUSPENDED_OPEN_INVOICE = 7
	}
}
