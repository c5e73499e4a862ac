/*
 * Declares the HTTP routes as Retrofit method signatures. Each parameter becomes a header, a form
 * field, a query parameter or a path segment, and each method returns a Call that sends nothing
 * until it is executed or enqueued. Authed and Public share no state and impose no order on calls.
 * The paged lists take a limit and an offset, so a caller can fetch them page by page.
 */
package de.velvetia.bildkontakteapi

import de.velvetia.bildkontakteapi.dto.Banners
import de.velvetia.bildkontakteapi.dto.ChangeEmail
import de.velvetia.bildkontakteapi.dto.CurrentUser
import de.velvetia.bildkontakteapi.dto.DetailedUser
import de.velvetia.bildkontakteapi.dto.EmailExistsState
import de.velvetia.bildkontakteapi.dto.FavoritesList
import de.velvetia.bildkontakteapi.dto.IgnoreList
import de.velvetia.bildkontakteapi.dto.MatchPartners
import de.velvetia.bildkontakteapi.dto.MatchSubjectList
import de.velvetia.bildkontakteapi.dto.MatchWantToMeetList
import de.velvetia.bildkontakteapi.dto.MatchWantToMeetMeList
import de.velvetia.bildkontakteapi.dto.ProductPayload
import de.velvetia.bildkontakteapi.dto.ProfileVisitors
import de.velvetia.bildkontakteapi.dto.ResponseFrame
import de.velvetia.bildkontakteapi.dto.SearchResult
import de.velvetia.bildkontakteapi.dto.State
import de.velvetia.bildkontakteapi.dto.SuggestedUsernames
import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.QueryMap

/**
 * The Retrofit interfaces of the API, built by [Calls]. Every member takes the [CacheOption] string as
 * its first argument (sent as Cache-Control) and answers a [ResponseFrame]. The routes are the ones
 * the older client in com.symedex.bildkontakte.data.calls uses for the same data; paths are relative
 * to the base url. [Calls] adds appVersion to every call, the bearer token to [Authed] calls and
 * client_id to [Public] calls.
 */
interface BildkontakteApi {

	/**
	 * Calls made for the logged-in user.
	 */
	interface Authed {
		/**
		 * The route only reads the current user, yet it is a form-encoded POST: the two booleans
		 * travel in the body as the strings true or false, not in the query.
		 */
		@FormUrlEncoded
		@POST("api/currentUser/")
		fun getCurrentUser(@Header("Cache-Control") cache: String,
				@Field("backgroundOperation") backgroundOperation: Boolean,
				@Field("hideStatus") hideStatus: Boolean): Call<ResponseFrame<CurrentUser>>

		/**
		 * All three ints go into the query string in parameter order; for example, limit 20,
		 * offset 0 and variant 1 produce limit=20&offset=0&variant=1.
		 */
		@GET("api/profileVisitors/")
		fun visitors(@Header("Cache-Control") cache: String, @Query("limit") limit: Int,
				@Query("offset") offset: Int, @Query("variant") variant: Int): Call<ResponseFrame<ProfileVisitors>>

		/**
		 * Uses the same query shape as visitors (limit, offset, variant) on the matching route,
		 * and answers a MatchPartners frame.
		 */
		@GET("api/matching/matches/")
		fun getMatchPartners(@Header("Cache-Control") cache: String, @Query("limit") limit: Int,
				@Query("offset") offset: Int, @Query("variant") variant: Int): Call<ResponseFrame<MatchPartners>>

		/**
		 * Takes no argument but the cache value. With IfChanged, a cached banner list can be
		 * served again after the server confirms it.
		 */
		@GET("api/banners/")
		fun getBanners(@Header("Cache-Control") cache: String): Call<ResponseFrame<Banners>>

		/**
		 * Both addresses are sent exactly as given under bracketed form keys, which Retrofit
		 * url-encodes. Nothing here compares the two addresses before sending.
		 */
		@FormUrlEncoded
		@POST("api/changeEmail/")
		fun changeEmail(@Header("Cache-Control") cache: String,
				@Field("emailChange[email][newEmail]") newEmail: String,
				@Field("emailChange[email][newEmailRepetition]") newEmailRepetition: String): Call<ResponseFrame<ChangeEmail>>

		/**
		 * A null argument leaves its field out, so only the given parts of the profile change. The
		 * languages keys are already the form keys (userInfoProfile[languages][i]).
		 */
		@FormUrlEncoded
		@POST("api/userInfo/changeProfileData/")
		fun updateProfile(@Header("Cache-Control") cache: String,
				@Field("userInfoProfile[nickname]") username: String?,
				@Field("userInfoProfile[haircolor]") hairColor: Int?,
				@Field("userInfoProfile[eyecolor]") eyeColor: Int?,
				@Field("userInfoProfile[smoker]") smoker: Int?,
				@Field("userInfoProfile[weight]") weight: Int?,
				@Field("userInfoProfile[figure]") shape: Int?,
				@Field("userInfoProfile[size]") size: Int?,
				@Field("userInfoProfile[searchGender]") searchGender: String?,
				@Field("userInfoProfile[children]") children: Int?,
				@Field("userInfoProfile[numOfChildren]") numOfChildren: Int?,
				@Field("userInfoProfile[ageFrom]") ageFrom: Int?,
				@Field("userInfoProfile[ageTill]") ageTill: Int?,
				@Field("userInfoProfile[contactWish]") contactWish: Int?,
				@FieldMap languages: Map<String, String>,
				@Field("userInfoProfile[relationship]") relationship: Int?,
				@Field("userInfoProfile[childrenWish]") desireForChildren: Int?,
				@Field("userInfoProfile[numOfChildrenWish]") numOfChildrenWish: Int?,
				@Field("userInfoProfile[motto]") motto: String?,
				@Field("userInfoProfile[personOfDream]") dreamPartner: String?,
				@Field("userInfoProfile[hobbys]") hobbies: String?,
				@Field("userInfoProfile[career]") profession: String?,
				@Field("userInfoProfile[like]") desiresOrLikes: String?,
				@Field("userInfoProfile[dislike]") disliked: String?,
				@Field("userInfoProfile[aboutme]") aboutMeText: String?,
				@Field("userInfoProfile[description]") description: String?,
				@Field("userInfoProfile[geoId]") geoId: String?): Call<ResponseFrame<State>>

		/**
		 * The profile id goes into the query, so id 42 adds id=42 to the url.
		 */
		@GET("api/userInfo/")
		fun getUserDetails(@Header("Cache-Control") cache: String, @Query("id") id: Int): Call<ResponseFrame<DetailedUser>>

		/**
		 * Paged by limit and offset only; unlike visitors and getMatchPartners, there is no
		 * variant parameter.
		 */
		@GET("api/favorites/list/")
		fun getFavorites(@Header("Cache-Control") cache: String, @Query("limit") limit: Int,
				@Query("offset") offset: Int): Call<ResponseFrame<FavoritesList>>

		/**
		 * The same two-parameter paging as getFavorites, on the ignore list route.
		 */
		@GET("api/ignore/list/")
		fun getIgnoreList(@Header("Cache-Control") cache: String, @Query("limit") limit: Int,
				@Query("offset") offset: Int): Call<ResponseFrame<IgnoreList>>

		/**
		 * Unlike the other paged routes, limit and offset travel in a form-encoded POST body
		 * rather than in the query string.
		 */
		@FormUrlEncoded
		@POST("api/matching/nextPartners/")
		fun getMatchSubjects(@Header("Cache-Control") cache: String, @Field("limit") limit: Int,
				@Field("offset") offset: Int): Call<ResponseFrame<MatchSubjectList>>

		/**
		 * The same query paging as getFavorites, answered with a MatchWantToMeetList frame.
		 */
		@GET("api/matching/wantToMeet/")
		fun getWantToMeet(@Header("Cache-Control") cache: String, @Query("limit") limit: Int,
				@Query("offset") offset: Int): Call<ResponseFrame<MatchWantToMeetList>>

		/**
		 * The same paging as getWantToMeet on the wantToMeetMe route, answered with its own list
		 * type.
		 */
		@GET("api/matching/wantToMeetMe/")
		fun getWantToMeetMe(@Header("Cache-Control") cache: String, @Query("limit") limit: Int,
				@Query("offset") offset: Int): Call<ResponseFrame<MatchWantToMeetMeList>>

		/**
		 * Both strings are non-null Kotlin types, so a caller cannot leave either field out the
		 * way updateProfile leaves out nulls.
		 */
		@FormUrlEncoded
		@POST("api/android/inapp/productPayload/")
		fun createProductPayload(@Header("Cache-Control") cache: String, @Field("productId") productId: String,
				@Field("reason") reason: String): Call<ResponseFrame<ProductPayload>>

		/**
		 * Note offset before limit. A null criterion is left out; the languages keys are already
		 * the query keys (userSearch[languages][i]).
		 */
		@GET("api/search/")
		fun search(@Header("Cache-Control") cache: String,
				@Query("offset") offset: Int,
				@Query("limit") limit: Int,
				@Query("userSearch[nickname]") nickname: String?,
				@Query("userSearch[ageFrom]") ageFrom: Int?,
				@Query("userSearch[ageTo]") ageTo: Int?,
				@Query("userSearch[haircolor]") haircolor: Int?,
				@Query("userSearch[eyecolor]") eyecolor: Int?,
				@Query("userSearch[smoker]") smoker: Int?,
				@Query("userSearch[weightFrom]") weightFrom: Int?,
				@Query("userSearch[weightTo]") weightTo: Int?,
				@Query("userSearch[postalCode]") postalCode: String?,
				@Query("userSearch[distance]") distance: Int?,
				@Query("userSearch[country]") country: String?,
				@Query("userSearch[gender]") gender: String?,
				@Query("userSearch[searchGender]") searchGender: String?,
				@Query("userSearch[n1code]") n1code: String?,
				@Query("userSearch[n2code]") n2code: String?,
				@Query("userSearch[sizeFrom]") sizeFrom: Int?,
				@Query("userSearch[sizeTo]") sizeTo: Int?,
				@Query("userSearch[children]") children: Int?,
				@Query("userSearch[numOfChildren]") numOfChildren: Int?,
				@Query("userSearch[contactWish]") contactWish: Int?,
				@Query("userSearch[sign]") sign: String?,
				@Query("userSearch[echeck]") echeck: Int?,
				@Query("userSearch[webcam]") webcam: Int?,
				@Query("userSearch[online]") online: Boolean?,
				@QueryMap languages: Map<String, String>,
				@Query("userSearch[relationship]") relationship: Int?,
				@Query("userSearch[latitude]") latitude: Double?,
				@Query("userSearch[longitude]") longitude: Double?): Call<ResponseFrame<SearchResult>>

		/**
		 * The same criteria as [search], on the route of the widened search.
		 */
		@GET("api/extendedSearch/")
		fun extendedSearch(@Header("Cache-Control") cache: String,
				@Query("offset") offset: Int,
				@Query("limit") limit: Int,
				@Query("userSearch[nickname]") nickname: String?,
				@Query("userSearch[ageFrom]") ageFrom: Int?,
				@Query("userSearch[ageTo]") ageTo: Int?,
				@Query("userSearch[haircolor]") haircolor: Int?,
				@Query("userSearch[eyecolor]") eyecolor: Int?,
				@Query("userSearch[smoker]") smoker: Int?,
				@Query("userSearch[weightFrom]") weightFrom: Int?,
				@Query("userSearch[weightTo]") weightTo: Int?,
				@Query("userSearch[postalCode]") postalCode: String?,
				@Query("userSearch[distance]") distance: Int?,
				@Query("userSearch[country]") country: String?,
				@Query("userSearch[gender]") gender: String?,
				@Query("userSearch[searchGender]") searchGender: String?,
				@Query("userSearch[n1code]") n1code: String?,
				@Query("userSearch[n2code]") n2code: String?,
				@Query("userSearch[sizeFrom]") sizeFrom: Int?,
				@Query("userSearch[sizeTo]") sizeTo: Int?,
				@Query("userSearch[children]") children: Int?,
				@Query("userSearch[numOfChildren]") numOfChildren: Int?,
				@Query("userSearch[contactWish]") contactWish: Int?,
				@Query("userSearch[sign]") sign: String?,
				@Query("userSearch[echeck]") echeck: Int?,
				@Query("userSearch[webcam]") webcam: Int?,
				@Query("userSearch[online]") online: Boolean?,
				@QueryMap languages: Map<String, String>,
				@Query("userSearch[relationship]") relationship: Int?,
				@Query("userSearch[latitude]") latitude: Double?,
				@Query("userSearch[longitude]") longitude: Double?): Call<ResponseFrame<SearchResult>>
	}

	/**
	 * Calls made without a login.
	 */
	interface Public {
		/**
		 * The address goes into the form body rather than the url, so it does not appear in the
		 * query string.
		 */
		@FormUrlEncoded
		@POST("api/emailExists/")
		fun emailExists(@Header("Cache-Control") cache: String, @Field("email") email: String): Call<ResponseFrame<EmailExistsState>>

		/**
		 * The username is placed into the path and url-encoded by Retrofit, so a space or a slash
		 * is escaped rather than splitting the path. The request carries no form fields.
		 */
		@POST("api/suggestNickname/{username}/")
		fun suggest(@Header("Cache-Control") cache: String, @Path("username") username: String): Call<ResponseFrame<SuggestedUsernames>>
	}
}
