package de.velvetia.bildkontakteapi

import com.squareup.moshi.KotlinJsonAdapterFactory
import com.squareup.moshi.Moshi
import okhttp3.Cache
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory
import java.io.File
import java.util.concurrent.TimeUnit

/**
 * Provides access to the Retrofit API interface [BildkontakteApi]. Returning two different objects - one fully
 * public and the other one that calls with the session token automatically already appended as well. This class 
 * creates Retrofit instances with OkHttpClients. Especially the setup of the [OkHttpClient.Builder] is important
 * here. We add a [SetupInterceptor] that will be called with a [RequestSetup]. The [RequestSetup] determines what 
 * values to add as headers and query parameters to every call. For every request a new [RequestSetup] is created
 * and passed to [requestSetup], which is provided by the current [Session] so it can manage the session values.
 * The clients are rebuilt whenever the base url or the log level changes.
 */
class Calls(cacheDirectory: String, cacheSize: Long, private var baseUrl: String,
		private val timeout: Long,
		val requestSetup: (RequestSetup) -> Unit) {
	companion object {
		private val moshi = Moshi.Builder()
				.add(KotlinJsonAdapterFactory())
				.build()
	}

	/**
	 * Both clients share this one cache, so a rebuild after a base url or log level change keeps
	 * cached responses.
	 */
	private val cache = Cache(File(cacheDirectory), cacheSize)
	private var logLevel = LogLevel.None
	private val publicSetup = RequestSetup(false)
	private val authedSetup = RequestSetup(true)

	/**
	 * Replaced on every rebuild, so callers should read this property again rather than holding on
	 * to an old instance.
	 */
	lateinit var Authed: BildkontakteApi.Authed
		private set
	lateinit var Public: BildkontakteApi.Public
		private set

	/**
	 * The names the dto classes call the two clients by: [authed] and [api] give [Authed],
	 * [publicApi] and [usernames] give [Public]. Each reads the property anew, so callers get the
	 * current client after a rebuild.
	 */
	fun authed(): BildkontakteApi.Authed = Authed

	fun api(): BildkontakteApi.Authed = authed()

	fun publicApi(): BildkontakteApi.Public = Public

	fun usernames(): BildkontakteApi.Public = publicApi()

	/**
	 * Runs after the property initializers, so the cache exists before the first clients are
	 * built.
	 */
	init {
		setBaseUrl(baseUrl)
	}

	fun setBaseUrl(value: String) {
		baseUrl = value
		buildCalls()
	}

	fun setLogLevel(value: LogLevel) {
		logLevel = value
		buildCalls()
	}

	/**
	 * The authed and public clients differ only in the flag passed to SetupInterceptor, which
	 * decides what setupCall adds to each request.
	 */
	private fun buildCalls() {
		val authedHttpClientBuilder = OkHttpClient.Builder()
				.cache(cache)
				.connectTimeout(timeout, TimeUnit.SECONDS)
				.readTimeout(timeout, TimeUnit.SECONDS)
				.addInterceptor(SetupInterceptor(true, this))

		// The logging interceptor is added after the setup interceptor, so logged requests already
		// carry the added headers and query parameters.
		if (logLevel != LogLevel.None) authedHttpClientBuilder.addInterceptor(HttpLoggingInterceptor().apply {
			level = when (logLevel) {
				LogLevel.Basic -> HttpLoggingInterceptor.Level.BASIC
				LogLevel.Full -> HttpLoggingInterceptor.Level.BODY
				else -> HttpLoggingInterceptor.Level.NONE
			}
		})

		Authed = Retrofit.Builder()
				.client(authedHttpClientBuilder.build())
				.baseUrl(baseUrl)
				.addConverterFactory(MoshiConverterFactory.create(moshi))
				.build()
				.create(BildkontakteApi.Authed::class.java)

		val publicHttpClientBuilder = OkHttpClient.Builder()
				.cache(cache)
				.connectTimeout(timeout, TimeUnit.SECONDS)
				.readTimeout(timeout, TimeUnit.SECONDS)
				.addInterceptor(SetupInterceptor(false, this))

		// Same logging setup as the authed client; None adds no interceptor at all.
		if (logLevel != LogLevel.None) publicHttpClientBuilder.addInterceptor(HttpLoggingInterceptor().apply {
			level = when (logLevel) {
				LogLevel.Basic -> HttpLoggingInterceptor.Level.BASIC
				LogLevel.Full -> HttpLoggingInterceptor.Level.BODY
				else -> HttpLoggingInterceptor.Level.NONE
			}
		})

		Public = Retrofit.Builder()
				.client(publicHttpClientBuilder.build())
				.baseUrl(baseUrl)
				.addConverterFactory(MoshiConverterFactory.create(moshi))
				.build()
				.create(BildkontakteApi.Public::class.java)
	}
}
