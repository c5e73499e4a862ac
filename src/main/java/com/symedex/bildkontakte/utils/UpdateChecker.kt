/*
 * Asks the server which app versions are allowed and reports the result through an
 * UpdateTaskCallback, and separately decides when to open UpdateCheckActivity.
 * checkLatestAppVersion records the time of the request in lastCheck. It parses each allowed
 * version into an AppVersion, keeps those above the local version, and checks whether any of them
 * can run on this device's API level. Only then does it pick exactly one callback method.
 * doUpdateCheck reads lastCheck to space out checks, so the time of the last request is the only
 * state shared between the two paths. One instance is shared through the lazy companion property.
 */
package com.symedex.bildkontakte.utils

import android.app.Activity
import android.content.Intent
import android.os.Build
import com.symedex.bildkontakte.activities.UpdateCheckActivity
import com.symedex.bildkontakte.data.ApiCallback
import com.symedex.bildkontakte.data.Calls
import com.symedex.bildkontakte.data.ErrorType
import com.symedex.bildkontakte.data.models.BaseModel
import com.symedex.bildkontakte.data.models.LastAllowedVersionModel
import retrofit.RetrofitError
import kotlin.math.max

class UpdateChecker private constructor() {

    /**
     * Exactly one of these methods is called per response; incompatible is true when newer
     * versions exist but none of them supports the device's API level.
     */
    interface UpdateTaskCallback {

        fun onError()

        fun onUpdateAvailable(incompatible: Boolean)

        fun onForcedUpdate(incompatible: Boolean, days: Int)

        fun onNoUpdateAvailable()

    }

    /**
     * Epoch milliseconds of the last checkLatestAppVersion call; it starts at 0, so the first
     * doUpdateCheck always passes the time condition.
     */
    private var lastCheck: Long = 0

    /**
     * Passes SKIP_MAIN_ACTIVITY_CREATION as true so the opened activity can tell it was started
     * from here.
     */
    private fun startUpdateCheckActivity(activity: Activity) {
        val intent = Intent(activity, UpdateCheckActivity::class.java)
        intent.putExtra("SKIP_MAIN_ACTIVITY_CREATION", true)
        activity.startActivity(intent)
    }

    fun checkLatestAppVersion(callback: UpdateTaskCallback) {
        // Set before the request is sent, so failed or unanswered requests also count toward the
        // minimum interval.
        lastCheck = System.currentTimeMillis()
        Calls.checkLatestAppVersion2(object : ApiCallback<LastAllowedVersionModel> {
            public override fun onSuccess(response: LastAllowedVersionModel, fromCache: Boolean) {
                val localVersion = AppVersion("1.17.1", 0)
                val allowedVersions = response.versions.map { AppVersion(it.app, it.os) }
                // Only versions strictly greater than the local one count; minApiLevel is ignored
                // by compareTo, so an equal x.y.z is never newer.
                val newerVersions = allowedVersions.filter { it > localVersion }
                val newerVersionsCompatible =
                    newerVersions.filter { it.minApiLevel <= Build.VERSION.SDK_INT }
                val newerVersionCompatible = newerVersionsCompatible.firstOrNull()
                // Example: the only newer version is 1.18.0 with minApiLevel 26 on an SDK 24
                // device, so the compatible list is empty and this is true.
                val oldVersionOnly = !newerVersions.isEmpty() && newerVersionCompatible == null
                val daysTillForced = if (response.forceTill > 0) {
                    // forceTill is in epoch seconds; integer division floors, so 200000 s ahead
                    // gives 2 days, and a past deadline is clamped to 0.
                    max(0, ((response.forceTill - System.currentTimeMillis() / 1000) / 60 / 60 / 24).toInt())
                } else 0
                // A forced update takes precedence over a plain available update.
                if (response.forceUpdate) {
                    callback.onForcedUpdate(oldVersionOnly, daysTillForced)
                } else if (response.updateAvailable) {
                    callback.onUpdateAvailable(oldVersionOnly)
                } else {
                    callback.onNoUpdateAvailable()
                }
            }

            public override fun onDataError(type: ErrorType, data: BaseModel<LastAllowedVersionModel>) {
                LogUtils.LOGE("checkLatestAppVersion", "de: " + data.errorNumber)
                callback.onError()
            }

            public override fun onError(
                type: ErrorType,
                error: RetrofitError,
                response: LastAllowedVersionModel?
            ) {
                LogUtils.LOGE("checkLatestAppVersion", "error: $type")
                callback.onError()
            }
        })
    }

    fun doUpdateCheck(activity: Activity) {
        // Only opens the check screen when Utils.appInForeground() returns false and at least
        // MIN_TIME_BETWEEN_CHECKS ms have passed since the last request; this method never updates
        // lastCheck itself.
        if (!Utils.appInForeground() && lastCheck + MIN_TIME_BETWEEN_CHECKS <= System.currentTimeMillis()) {
            startUpdateCheckActivity(activity)
        }
    }

    /**
     * The API level is stored with the version but takes no part in ordering.
     */
    class AppVersion(val major: Int, val minor: Int, val revision: Int, val minApiLevel: Int) : Comparable<AppVersion> {

        constructor(versionString: String, minApiLevel: Int) : this(parseVersionString(versionString), minApiLevel)

        private constructor(versionFields: Array<Int>, minApiLevel: Int) : this(versionFields[0], versionFields[1], versionFields[2], minApiLevel)

        companion object {


            private fun parseVersionString(versionString: String): Array<Int> {
                val regex = Regex("(\\d+)\\.(\\d+)\\.(\\d+)")
                // containsMatchIn accepts surrounding text, so "v2.3.4-beta" parses as 2, 3, 4
                // from the first match; digit runs too large for Int throw NumberFormatException
                // in toInt.
                require (regex.containsMatchIn(versionString)) {
                    "Invalid version string '$versionString' - must match x.y.z with x, y and z being integers"
                }
                    val groups = regex.find(versionString)?.groups
                        ?: throw IllegalArgumentException("Invalid version string '$versionString' - must match x.y.z with x, y and z being integers")
                    // Group 0 is the whole match and is dropped, which leaves exactly three
                    // groups; all three are mandatory in the pattern, so the !! holds.
                    return groups.drop(1).map { it!!.value.toInt() }.toTypedArray()
            }
        }

        /**
         * Lexicographic on major, then minor, then revision; for example, 1.17.1 vs 1.18.0 returns
         * -1 at the minor step.
         */
        override fun compareTo(other: AppVersion): Int {
            if (this.major < other.major) {
                return -1
            } else if (this.major > other.major) {
                return 1
            } else {
                if (this.minor < other.minor) {
                    return -1
                } else if (this.minor > other.minor) {
                    return 1
                } else {
                    if (this.revision < other.revision) {
                        return -1
                    } else if (this.revision > other.revision) {
                        return 1
                    }
                }
            }
            return 0
        }
    }

    companion object {
        const val MIN_TIME_BETWEEN_CHECKS = 1000 * 60 * 60 // 1 hour

        /**
         * The lazy delegate is synchronized by default, so every caller shares one lastCheck.
         */
        val instance: UpdateChecker by lazy { UpdateChecker() }
    }

}
