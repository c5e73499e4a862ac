/*
 * Shows the signed-in member's profile as a form and lets each field be edited, keeping every
 * change in the local DetailedUser first. Changed fields are queued in pendingUpdates and sent in
 * the background when the screen is paused, or just before a reload fetches the profile again.
 * Spinners change the profile in place. Dialogs cover username, size, weight, languages and
 * birthdate, while text and location editors run in a pop-up activity whose result returns through
 * onActivityResult, using editorField and editorCallback set just before it starts. Loading hides
 * the form and clears the ready flag, so clicks do nothing until DetailsRequest has fetched the
 * profile. Username, e-mail and birthdate are saved by calls of their own and are never queued.
 */
package com.symedex.bildkontakte.fragments

import android.app.Activity
import android.app.AlertDialog
import android.app.DatePickerDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.LinearLayout
import android.widget.NumberPicker
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import com.google.android.material.textfield.TextInputEditText
import com.symedex.bildkontakte.BasePopUpActivity
import com.symedex.bildkontakte.BildkontakteApp
import com.symedex.bildkontakte.data.ApiCallback
import com.symedex.bildkontakte.data.Calls
import com.symedex.bildkontakte.data.ErrorType
import com.symedex.bildkontakte.data.ProfileHandler
import com.symedex.bildkontakte.data.SessionHandler
import com.symedex.bildkontakte.data.models.BaseModel
import com.symedex.bildkontakte.data.models.StateModel
import com.symedex.bildkontakte.utils.ApiExtras
import com.symedex.bildkontakte.utils.UIUtils
import com.symedex.bildkontakte.utils.Utils
import com.symedex.bildkontakte.utils.alert
import de.velvetia.bildkontakte.R
import de.velvetia.bildkontakteapi.ApiCallException
import de.velvetia.bildkontakteapi.ApiServerException
import de.velvetia.bildkontakteapi.CacheOption
import de.velvetia.bildkontakteapi.dto.ChangeEmail
import de.velvetia.bildkontakteapi.dto.DetailedUser
import org.jetbrains.anko.AlertBuilder
import org.jetbrains.anko.AnkoAsyncContext
import org.jetbrains.anko.alert
import org.jetbrains.anko.uiThread
import retrofit.RetrofitError
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.concurrent.ExecutionException

/**
 * Each instance keeps its own edit state (profile copy, queue, pending editor, cached views);
 * nothing here is shared between instances.
 */
public class ProfileEditFragment : Fragment() {

    /**
     * Fixed entries of the spinners and pickers. The children spinners list the counts 1 to
     * [maxChildren] first (position p means p + 1 children), then the answers without a count.
     */
    companion object {
        /**
         * Sets how many numbered entries both children spinners get, so every index constant below
         * shifts with it.
         */
        private const val maxChildren = 5
        /**
         * Position 5 of the children spinner is the "find yourself" entry, right after the counts
         * 1 to 5 at positions 0 to 4.
         */
        const val childrenDefaultIndex = maxChildren
        /**
         * Position 6 of the children spinner is the "no" entry, the last one.
         */
        const val childrenAltIndex = maxChildren + 1
        /**
         * Position 5 of the wish spinner is "find yourself", 6 is "undecided" and 7 is "don't
         * want", following the order of entries built in onViewCreated.
         */
        const val wishAltIndex = maxChildren
        const val wishDefaultIndex = maxChildren + 1
        const val wishThirdIndex = maxChildren + 2

        /**
         * Search gender codes in the order of R.array.profile_edit_search_gender; the "-" of
         * R.array.edit_profile_search_gender_values (no search gender) is not offered.
         */
        val genderCodes = arrayOf("m", "w", "p")

        /** The search age spinners: position p is age minSearchAge + p. */
        private const val minSearchAge = 18
        /**
         * Gives 82 age entries (18 to 99), so a stored age of 99 maps to position 81.
         */
        private const val maxSearchAge = 99

        /**
         * Bounds of the size picker; a stored size outside 80..250, such as 0, opens the picker at
         * defaultSize.
         */
        private const val minSize = 80
        private const val maxSize = 250
        private const val defaultSize = 160

        /** Picker values below 30 stand for "no weight" (WeightPickerConfirm stores them as 0). */
        private const val minWeight = 29
        /**
         * A stored weight outside 29..200, including the 0 that means no weight, opens the picker
         * at defaultWeight.
         */
        private const val maxWeight = 200
        private const val defaultWeight = 70

        /**
         * The two request codes tell onActivityResult whether the result carries text or a place.
         */
        private const val textEditorRequest = 1341
        private const val locationEditorRequest = 1342

        /**
         * Fields saved by calls of their own (changeUsername, ChangeEmail.update, changeBirthdate):
         * the profile update does not send them, so they are changed locally only.
         */
        private val separatelySavedFields = setOf(DetailedUser.Field.Username,
                DetailedUser.Field.Email, DetailedUser.Field.DateOfBirth)
    }

    /** Stored codes of the children answers (UserInfoFragment shows them). */
    enum class Children(val value: Int) { Yes(1), FindOut(5), No(9) }

    /**
     * Stored codes of the wish answers; FindOut and any unknown code select the wish spinner's
     * "find yourself" entry.
     */
    enum class DesireForChildren(val value: Int) { Yes(1), Undecided(2), FindOut(5), No(9) }

    /** A place picked in the zip search (SearchFragment returns geo id, city and postal code). */
    data class Location(val geoId: String, val city: String, val zipCode: String)

    /**
     * The profile being edited. Every load replaces it; the editors change it in place and queue
     * the changed field in [pendingUpdates].
     */
    @Volatile
    var detailedUser = DetailedUser()

    /**
     * Fields changed on this screen and not sent yet. They are sent when the screen is left
     * (onPause); access is synchronized on the set, since the sender runs in the background.
     */
    val pendingUpdates: MutableSet<DetailedUser.Field> = LinkedHashSet()

    /** False until the profile has been loaded and shown; the fields can't be edited before. */
    private var ready = false

    /**
     * Maps view ids to views of the current view hierarchy; onDestroyView clears it so a new
     * hierarchy is never served old views.
     */
    private val viewCache = SparseArray<View>()

    /** The editor opened in another screen (text input, zip search) and what its result is for. */
    private var editorField: DetailedUser.Field? = null
    /**
     * Only one outside editor can be pending: opening another replaces both values, and
     * onActivityResult clears them before using them.
     */
    private var editorCallback: ((Any) -> Unit)? = null

    /**
     * Fixed German day.month.year pattern, used for the birthdate and the next allowed username
     * change date.
     */
    private val dateFormat = SimpleDateFormat("dd.MM.yyyy", Locale.GERMANY)

    /**
     * Runs only after the server has accepted the name, through UsernameSuccessAction, so the form
     * never shows a name that wasn't saved.
     */
    private val usernameChanged: (String) -> Unit = { username ->
        detailedUser.nickname = username
        showValue(R.id.edit_profile_username, username)
    }

    /**
     * Month is 0-based as in Calendar, and clear() zeroes the time fields, so (1990, 0, 15) gives
     * midnight local time of 15 January 1990, stored in seconds.
     */
    private val birthdateChanged: (Int, Int, Int) -> Unit = { year, month, day ->
        val calendar = Calendar.getInstance()
        calendar.clear()
        calendar.set(year, month, day)
        detailedUser.birthdate = calendar.timeInMillis / 1000L
        showValue(R.id.edit_profile_birthdate, dateFormat.format(calendar.time))
    }

    /**
     * Only inflates the layout; all wiring waits for onViewCreated, when findViewCached can reach
     * the views.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
            inflater.inflate(R.layout.fragment_profile_edit, container, false)

    /**
     * Wires every spinner and click first and starts loading last, so the loaded values find
     * listeners ready to mark programmatic selections.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Each spinner callback runs its updater through changeFieldFor, which changes the profile
        // and queues the field in one step.
        setupSpinner(R.id.edit_profile_eye_color, resources.getStringArray(R.array.create_profile_eyecolor).toList()) { _, _, _, _ ->
            changeFieldFor(DetailedUser.Field.EyeColor, EyeColorUpdater(this))
        }
        setupSpinner(R.id.edit_profile_hair_color, resources.getStringArray(R.array.create_profile_haircolor).toList()) { _, _, _, _ ->
            changeFieldFor(DetailedUser.Field.HairColor, HairColorUpdater(this))
        }
        // Goes through onFigureSelected instead of changeFieldFor directly, because a stored
        // weight has to be confirmed away first.
        setupSpinner(R.id.figureSpinner, resources.getStringArray(R.array.edit_profile_shape).toList()) { _, _, _, _ ->
            onFigureSelected()
        }
        // The listener is built anew for every selection and called with the same arguments the
        // spinner passed in.
        setupSpinner(R.id.edit_profile_country, resources.getStringArray(R.array.create_profile_country).toList()) { parent, item, position, id ->
            CountrySelectedListener(requireActivity(), this)(parent, item, position, id)
            // The old city belongs to the old country: the new one is asked for at once.
            updateFieldFor(DetailedUser.Field.GeoId)
        }
        setupSpinner(R.id.edit_profile_relationship, resources.getStringArray(R.array.edit_profile_relationship).toList()) { _, _, _, _ ->
            changeFieldFor(DetailedUser.Field.Relationship, RelationshipUpdater(this))
        }
        // Entries are the counts 1 to maxChildren, then "find yourself", then "no", matching the
        // index constants in the companion.
        setupSpinner(R.id.edit_profile_children, childrenEntries(R.string.my_profile_more_children)
                + getString(R.string.find_yourself) + getString(R.string.no)) { _, _, _, _ ->
            changeFieldFor(DetailedUser.Field.Children, ChildrenUpdater(this))
        }
        // Entries are the counts, then "find yourself", "undecided" and "don't want", so positions
        // 5, 6 and 7 match wishAltIndex, wishDefaultIndex and wishThirdIndex.
        setupSpinner(R.id.edit_profile_children_wish, childrenEntries(R.string.my_profile_want_more_children)
                + getString(R.string.find_yourself) + getString(R.string.undecided)
                + getString(R.string.i_dont_want_childern)) { _, _, _, _ ->
            changeFieldFor(DetailedUser.Field.DesireForChildren, WishForChildrenUpdater(this))
        }
        setupSpinner(R.id.edit_profile_smoker, resources.getStringArray(R.array.create_profile_smoker).toList()) { _, _, _, _ ->
            changeFieldFor(DetailedUser.Field.Smoker, SmokerUpdater(this))
        }
        setupSpinner(R.id.searchGenderSpinner, resources.getStringArray(R.array.profile_edit_search_gender).toList()) { _, _, _, _ ->
            changeFieldFor(DetailedUser.Field.SearchGender, SearchGenderSelection(this))
        }
        // One list serves both age spinners, so position p means age 18 + p in each; position 7 is
        // 25.
        val ages = (minSearchAge..maxSearchAge).map { it.toString() }
        // The lambda reads detailedUser when it fires, so it always changes the profile loaded
        // last, not the one present at setup.
        setupSpinner(R.id.edit_profile_age_from, ages) { _, _, position, _ ->
            changeFieldFor(DetailedUser.Field.AgeFrom, AgeFromUpdate(detailedUser, minSearchAge, position))
        }
        setupSpinner(R.id.edit_profile_age_till, ages) { _, _, position, _ ->
            changeFieldFor(DetailedUser.Field.AgeTo, AgeTillUpdate(detailedUser, minSearchAge, position))
        }
        setupSpinner(R.id.contactWishSpinner, resources.getStringArray(R.array.create_profile_contact_wish).toList()) { _, _, _, _ ->
            changeFieldFor(DetailedUser.Field.ContactWish, ContactWishSelection(this))
        }

        // Every click is ignored until the profile has been shown (ready), so an editor never
        // opens on an empty DetailedUser.
        onClickEdit(R.id.edit_profile_username, DetailedUser.Field.Username)
        onClickEdit(R.id.edit_profile_birthdate, DetailedUser.Field.DateOfBirth)
        onClickEdit(R.id.edit_profile_motto, DetailedUser.Field.Motto)
        onClickEdit(R.id.edit_profile_about_me, DetailedUser.Field.AboutMe)
        onClickEdit(R.id.edit_profile_description_text, DetailedUser.Field.Description)
        onClickEdit(R.id.edit_profile_size, DetailedUser.Field.Size)
        onClickEdit(R.id.edit_profile_weight, DetailedUser.Field.Weight)
        // Postal code and city are one field: both open the same zip search and queue GeoId.
        onClickEdit(R.id.edit_profile_zipcode, DetailedUser.Field.GeoId)
        onClickEdit(R.id.edit_profile_city, DetailedUser.Field.GeoId)
        onClickEdit(R.id.edit_profile_career, DetailedUser.Field.Profession)
        onClickEdit(R.id.edit_profile_hobbies_text, DetailedUser.Field.Hobbies)
        onClickEdit(R.id.edit_profile_likes_text, DetailedUser.Field.Preferences)
        onClickEdit(R.id.edit_profile_dislikes_text, DetailedUser.Field.Dislikes)
        onClickEdit(R.id.edit_profile_languages, DetailedUser.Field.Languages)
        onClickEdit(R.id.edit_profile_dream_partner, DetailedUser.Field.DreamPartner)
        // A new e-mail address must be confirmed: the editor opens after that hint.
        findViewCached<View>(R.id.edit_profile_email).setOnClickListener {
            // Same ready check as onClickEdit, since this listener is set up separately.
            if (ready) {
                infoAlert(R.string.dialog_text_register_info_email, R.string.dialog_title_register_info_email,
                        EmailUpdateClick(this))
            }
        }
        // Retry runs the same path as the first load, which sends any queued changes before
        // fetching.
        findViewCached<View>(R.id.edit_profile_retry).setOnClickListener { reloadDataFor() }

        // Started on every new view, so the form is filled again after a view is recreated.
        reloadDataFor()
    }

    override fun onResume() {
        super.onResume()
        // Set on every resume, so the title comes back after another screen has changed the shared
        // action bar.
        Utils.getSupportActionBar(this)?.setTitle(R.string.profile_edit_title)
        BildkontakteApp.getInstance().trackScreenView("MeinProfil/Bearbeiten")
    }

    /**
     * Leaving the screen is when queued edits go to the server; nothing is sent while the user
     * stays here.
     */
    override fun onPause() {
        super.onPause()
        sendPendingUpdatesFor()
    }

    /**
     * The cached views belong to the destroyed hierarchy, and clicks must wait again for the next
     * load.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        viewCache.clear()
        ready = false
    }

    /**
     * Only the two editor request codes are handled; any other result is left to the parent call
     * above.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode != textEditorRequest && requestCode != locationEditorRequest) return

        val field = editorField
        val callback = editorCallback
        // Cleared before the result is checked, so a cancelled or empty result can't fire a stale
        // callback on a later editor's result.
        editorField = null
        editorCallback = null
        // Any missing piece drops the edit: nothing is changed or queued.
        if (field == null || callback == null || resultCode != Activity.RESULT_OK || data == null) return

        val value: Any = if (requestCode == textEditorRequest) {
            // Without text the edit is dropped; an empty text still counts as a value.
            data.getStringExtra("extra_text") ?: return
        } else {
            // A place needs its geo id; a missing city or postal code becomes empty and is shown
            // as "no entry".
            Location(data.getStringExtra("geo_id") ?: return, data.getStringExtra("city") ?: "",
                    data.getStringExtra("zip_code") ?: "")
        }
        // The callback changes the profile and the view, then the field is queued; for Email the
        // callback only asks for confirmation, and the field is not queued.
        changeFieldFor(field, ChangeListenerAction(callback, value))
    }

    /**
     * The view with this id in the fragment's view, looked up once per view.
     */
    @Suppress("UNCHECKED_CAST")
    fun <T : View> findViewCached(id: Int): T {
        // A looked-up view is stored, so later calls for the same id skip the search of the view
        // tree.
        var view = viewCache.get(id)
        if (view == null) {
            view = requireView().findViewById(id)
            viewCache.put(id, view)
        }
        return view as T
    }

    /**
     * Runs [action] (which changes [detailedUser]) and queues the field for the next update.
     */
    fun changeFieldFor(field: DetailedUser.Field, action: () -> Unit = EmptyAction) {
        // The action always runs, even for fields that are not queued, so their local value and
        // view still change.
        action()
        // Queueing these would send them with the profile update, which does not carry them.
        if (field in separatelySavedFields) return
        synchronized(pendingUpdates) {
            pendingUpdates.add(field)
        }
    }

    /**
     * Sends the queued fields in the background; a failed update queues them again
     * (PendingUpdatesSender).
     */
    fun sendPendingUpdatesFor() {
        // Copying and clearing under one lock means a field changed while the send runs lands in
        // the queue again and goes out with the next send.
        val fields = synchronized(pendingUpdates) {
            pendingUpdates.toList().also { pendingUpdates.clear() }
        }
        // With nothing queued no call is started.
        if (fields.isEmpty()) return
        // The sender gets its own copy of the list, so later queue changes don't alter what it
        // sends.
        ApiExtras.apiCall(this, SendUpdateErrorHandler, PendingUpdatesSender(this, fields))
    }

    /**
     * Loads the profile again, after the changes still queued have been sent.
     */
    fun reloadDataFor() {
        // Hides the form and blocks clicks while loading; RefreshUiAction is passed the fragment
        // to show the result.
        setReady(false)
        // Also called when no view exists (for example after a username change), so only the flag
        // and the request are handled then.
        view?.let {
            findViewCached<View>(R.id.edit_profile_error).visibility = View.GONE
            findViewCached<View>(R.id.edit_profile_retry).visibility = View.GONE
            findViewCached<View>(R.id.edit_profile_progress).visibility = View.VISIBLE
        }
        // Load failures reach ReloadErrorHandler instead of the form.
        ApiExtras.apiCall(this, ReloadErrorHandler, DetailsRequest(this))
    }

    /**
     * Called with the loaded profile; it only fills views and never queues, so showing values
     * causes no updates.
     */
    fun populateFieldsFor(user: DetailedUser) {
        if (view == null) return

        showValue(R.id.edit_profile_username, user.nickname)
        showValue(R.id.edit_profile_email, user.email)
        // Birthdate is in seconds, so it is scaled to milliseconds; 0 or less shows "no entry".
        showValue(R.id.edit_profile_birthdate,
                if (user.birthdate > 0) dateFormat.format(Date(user.birthdate * 1000L)) else null)
        showValue(R.id.edit_profile_motto, MottoGetter(user))
        showValue(R.id.edit_profile_about_me, AboutmeGetter(user))
        showValue(R.id.edit_profile_description_text, DescriptionGetter(user))
        // Size, weight and figure come from aboutMe; weight also decides whether its row is shown.
        showSize(user.aboutMe.size)
        selectSpinner(R.id.edit_profile_eye_color, user.aboutMe.eyecolor)
        selectSpinner(R.id.edit_profile_hair_color, user.aboutMe.haircolor)
        selectSpinner(R.id.figureSpinner, user.aboutMe.figure)
        showWeight(user.aboutMe.weight)
        // Country codes are mapped through country_values; a code not in that array gives -1, and
        // selectSpinner shows the first entry.
        selectSpinner(R.id.edit_profile_country,
                resources.getStringArray(R.array.country_values).indexOf(user.aboutMe.country))
        // City and postal code come from the profile's own fields, not from the geo id.
        updateLocationField(findViewCached(R.id.edit_profile_zipcode), user.aboutMe.postalCode)
        updateLocationField(findViewCached(R.id.edit_profile_city), user.aboutMe.city)
        selectSpinner(R.id.edit_profile_relationship, user.`private`.relationship)
        showValue(R.id.edit_profile_career, CareerGetter(user))
        showValue(R.id.edit_profile_hobbies_text, HobbysGetter(user))
        // numOfChildren 3 gives position 2, the "3 children" entry; a count of 0 is raised to
        // position 0 and 9 is cut to 4.
        selectSpinner(R.id.edit_profile_children, when (user.`private`.children) {
            Children.Yes.value -> (user.`private`.numOfChildren - 1).coerceIn(0, maxChildren - 1)
            Children.No.value -> childrenAltIndex
            else -> childrenDefaultIndex
        })
        // Same mapping for the wish: count n selects position n - 1 within 0..4, and FindOut or an
        // unknown code selects "find yourself".
        selectSpinner(R.id.edit_profile_children_wish, when (user.`private`.childrenWish) {
            DesireForChildren.Yes.value -> (user.`private`.numOfChildrenWish - 1).coerceIn(0, maxChildren - 1)
            DesireForChildren.Undecided.value -> wishDefaultIndex
            DesireForChildren.No.value -> wishThirdIndex
            else -> wishAltIndex
        })
        showValue(R.id.edit_profile_likes_text, LikeGetter(user))
        showValue(R.id.edit_profile_dislikes_text, DislikeGetter(user))
        selectSpinner(R.id.edit_profile_smoker, user.`private`.smoker)
        showValue(R.id.edit_profile_languages, languageNamesFor(user.`private`.languages))
        // The "-" code, or any code missing from genderCodes, gives -1 and so selects the first
        // entry.
        selectSpinner(R.id.searchGenderSpinner, genderCodes.indexOf(user.search.searchGender))
        // Ages outside 18..99 give positions outside the spinner, which selectSpinner turns into
        // position 0 (age 18).
        selectSpinner(R.id.edit_profile_age_from, user.search.ageFrom - minSearchAge)
        selectSpinner(R.id.edit_profile_age_till, user.search.ageTill - minSearchAge)
        // Contact wish codes start at 1, spinner positions at 0.
        selectSpinner(R.id.contactWishSpinner, user.search.contactWish - 1)
        showValue(R.id.edit_profile_dream_partner, PersonOfDreamGetter(user))
    }

    /**
     * The flag changes even without a view, so a later view starts with the right state.
     */
    fun setReady(ready: Boolean) {
        this.ready = ready
        if (view == null) return
        findViewCached<View>(R.id.edit_profile_content).visibility = if (ready) View.VISIBLE else View.GONE
    }

    /**
     * Only hides the spinner; error views and the form are handled by their callers.
     */
    fun hideLoadingFor() {
        if (view == null) return
        findViewCached<View>(R.id.edit_profile_progress).visibility = View.GONE
    }

    /**
     * Shows a city or postal code; null or empty shows "no entry".
     */
    fun updateLocationField(view: TextView, value: String?) {
        // Serves every text field of the form, not only the location fields, through showValue.
        view.text = if (value.isNullOrEmpty()) getString(R.string.profile_edit_empty_value) else value
    }

    /**
     * Opens the editor of a field: a dialog here, or the text input or zip search screen, whose
     * result arrives in onActivityResult. Fields shown in spinners are changed in place.
     */
    fun updateFieldFor(field: DetailedUser.Field) {
        // Spinner fields and any field without a case fall through to nothing.
        when (field) {
            DetailedUser.Field.Username -> openUsernameEditor(field)
            // The e-mail editor reuses its dialog title as hint, allows 100 characters, and only
            // leads to a confirmation dialog; the address isn't changed here.
            DetailedUser.Field.Email -> openTextEditor(field, R.string.dialog_title_register_info_email, { it.email },
                    R.string.dialog_title_register_info_email, 100) { email -> confirmEmailChange(email) }
            DetailedUser.Field.DateOfBirth -> openBirthdateEditor()
            DetailedUser.Field.Size -> openSizeEditor(field)
            DetailedUser.Field.Weight -> openWeightEditor(field)
            DetailedUser.Field.GeoId -> openLocationEditor(field)
            DetailedUser.Field.Languages -> openLanguagesEditor(field)
            DetailedUser.Field.Motto -> openTextEditor(field, R.string.profile_edit_motto, MottoGetter,
                    R.string.char_max_80, 80) { text ->
                detailedUser.motto = text
                showValue(R.id.edit_profile_motto, text)
            }
            DetailedUser.Field.AboutMe -> openTextEditor(field, R.string.user_info_about_me, AboutmeGetter,
                    R.string.char_max_1000, 1000) { text ->
                detailedUser.`private`.aboutme = text
                showValue(R.id.edit_profile_about_me, text)
            }
            DetailedUser.Field.Description -> openTextEditor(field, R.string.edit_profile_description, DescriptionGetter,
                    R.string.char_max_1000, 1000) { text ->
                detailedUser.`private`.description = text
                showValue(R.id.edit_profile_description_text, text)
            }
            DetailedUser.Field.Profession -> openTextEditor(field, R.string.profile_edit_career, CareerGetter,
                    R.string.char_max_35, 35) { text ->
                detailedUser.`private`.career = text
                showValue(R.id.edit_profile_career, text)
            }
            DetailedUser.Field.Hobbies -> openTextEditor(field, R.string.edit_profile_hobbies, HobbysGetter,
                    R.string.char_max_255, 255) { text ->
                detailedUser.`private`.hobbys = text
                showValue(R.id.edit_profile_hobbies_text, text)
            }
            DetailedUser.Field.Preferences -> openTextEditor(field, R.string.edit_profile_likes, LikeGetter,
                    R.string.char_max_255, 255) { text ->
                detailedUser.`private`.like = text
                showValue(R.id.edit_profile_likes_text, text)
            }
            DetailedUser.Field.Dislikes -> openTextEditor(field, R.string.edit_profile_dislikes, DislikeGetter,
                    R.string.char_max_255, 255) { text ->
                detailedUser.`private`.dislike = text
                showValue(R.id.edit_profile_dislikes_text, text)
            }
            DetailedUser.Field.DreamPartner -> openTextEditor(field, R.string.profile_edit_dream_partner, PersonOfDreamGetter,
                    R.string.char_max_80, 80) { text ->
                detailedUser.search.personOfDream = text
                showValue(R.id.edit_profile_dream_partner, text)
            }
            else -> Unit
        }
    }

    /**
     * Checks the name first (forbidden, taken: suggestions are offered); a free name is changed
     * once the user confirms it (UsernameCheckCallback).
     */
    fun changeUsernameFor(field: DetailedUser.Field, username: String, callback: (String) -> Unit) {
        // Errors go to onUsernameError; the check and change happen in UsernameCheckCallback with
        // the field and callback passed along.
        ApiExtras.apiCall(this, UsernameErrorHandler, UsernameCheckCallback(username, this, field, callback))
    }

    /**
     * With no onOk given the OK button only dismisses, through InfoAlertDismiss.
     */
    fun infoAlert(message: Int, title: Int, onOk: (DialogInterface) -> Unit = InfoAlertDismiss) {
        alert(message, title, InfoAlertBuilder(onOk))?.show()
    }

    /**
     * A plain info dialog with the default OK action.
     */
    fun showMessageDialog(message: Int, title: Int) = infoAlert(message, title)

    /**
     * The profile could not be loaded: the error text and the retry button replace the form.
     */
    fun onNetworkError(error: Throwable) {
        // With the view gone there is nothing to show, so the error is dropped.
        if (view == null) return
        hideLoadingFor()
        setReady(false)
        findViewCached<TextView>(R.id.edit_profile_error).apply {
            setText(R.string.profile_edit_load_error)
            visibility = View.VISIBLE
        }
        findViewCached<View>(R.id.edit_profile_retry).visibility = View.VISIBLE
    }

    /**
     * ApiCallException shows the server's error number, IO and server errors show the
     * no-connection hint, and everything else the generic error.
     */
    fun onApiErrorFor(error: Throwable) {
        when (val cause = causeOf(error)) {
            is ApiCallException -> Utils.errorAlert(cause.error.errno)
            is IOException, is ApiServerException -> UIUtils.showNoConnection(activity)
            else -> Utils.unknownErrorAlert()
        }
    }

    /**
     * Unwraps first, so an ExecutionException around the call is judged by its cause.
     */
    fun onEmailError(error: Throwable) {
        val cause = causeOf(error)
        // 10007: the server refuses the address.
        if (cause is ApiCallException && cause.error.errno == 10007) {
            // The package's EmailErrorHandler (the dialog callback), not the nested apiCall handler.
            infoAlert(R.string.doalog_text_email_invalid, R.string.doalog_title_email_invalid,
                    com.symedex.bildkontakte.fragments.EmailErrorHandler)
        } else {
            onApiErrorFor(cause)
        }
    }

    /**
     * Connection problems get the no-connection hint; any other failure shows the username error
     * dialog.
     */
    fun onUsernameError(error: Throwable) {
        val cause = causeOf(error)
        if (cause is IOException || cause is ApiServerException) {
            UIUtils.showNoConnection(activity)
        } else {
            alert(R.string.profile_edit_username_error_text, R.string.profile_edit_username_error_title,
                    UsernameErrorAlert)?.show()
        }
    }

    /** A failed Future reports the failure of its call as its cause. */
    private fun causeOf(error: Throwable): Throwable =
            if (error is ExecutionException && error.cause != null) error.cause!! else error

    /**
     * The spinner items are the given strings in order, so a position maps to an entry by list
     * index.
     */
    private fun setupSpinner(id: Int, entries: List<String>, action: (AdapterView<*>?, View?, Int, Long) -> Unit) {
        val spinner = findViewCached<Spinner>(id)
        spinner.adapter = ArrayAdapter(requireContext(), android.R.layout.simple_spinner_item, entries).apply {
            setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        }
        // The first selection callback comes from this setup, not from the user: it is swallowed.
        spinner.tag = false
        // The listener gets the spinner itself, so it can read and reset the tag that marks a
        // programmatic selection.
        spinner.onItemSelectedListener = SpinnerItemSelectedListener(spinner, SpinnerIgnoreSelection, action)
    }

    /**
     * Selects a stored value; an unknown one shows the first entry. A changed selection is marked
     * so that its callback is not taken for a change by the user.
     */
    private fun selectSpinner(id: Int, position: Int) {
        val spinner = findViewCached<Spinner>(id)
        // A position outside 0..count-1, such as -1 for a missing code, falls back to 0.
        val valid = if (position >= 0 && position < spinner.count) position else 0
        // Selecting the current position fires no callback, so marking only on a change keeps the
        // mark from swallowing the user's next real choice.
        if (spinner.selectedItemPosition != valid) {
            spinner.tag = false
            spinner.setSelection(valid, false)
        }
    }

    /**
     * Ties a view's click to the field editor; the field is fixed at setup.
     */
    private fun onClickEdit(id: Int, field: DetailedUser.Field) {
        findViewCached<View>(id).setOnClickListener {
            if (ready) updateFieldFor(field)
        }
    }

    /**
     * Null or empty values show the "no entry" text.
     */
    private fun showValue(id: Int, value: String?) = updateLocationField(findViewCached(id), value)

    /**
     * 175 shows as "175" plus the size unit; 0 or less shows "no entry".
     */
    private fun showSize(size: Int) =
            showValue(R.id.edit_profile_size, if (size > 0) "$size ${getString(R.string.create_profile_size_scale)}" else null)

    /** The weight is shown only while one is stored; a figure replaces it. */
    private fun showWeight(weight: Int) {
        // A weight of 0 hides the whole row and empties the value.
        findViewCached<View>(R.id.shapeWeightLayout).visibility = if (weight != 0) View.VISIBLE else View.GONE
        showValue(R.id.edit_profile_weight, if (weight != 0) "$weight ${getString(R.string.create_profile_weight_scale)}" else null)
    }

    /** "Ja, ein Kind", "Ja, 2 Kinder" … up to [maxChildren]. */
    private fun childrenEntries(moreChildren: Int): List<String> = (1..maxChildren).map {
        // The first entry uses its own string; the others fill the number into the given format,
        // so position p is p + 1 children.
        if (it == 1) getString(R.string.my_profile_one_child) else getString(moreChildren, it)
    }

    /**
     * Names follow the order of the resource array, not of the stored list; codes not in the array
     * are left out, and an empty list shows "no entry".
     */
    private fun languageNamesFor(languages: List<String>): String {
        val codes = resources.getStringArray(R.array.create_profile_language_values)
        val names = resources.getStringArray(R.array.create_profile_language)
        return codes.indices.filter { codes[it] in languages }.joinToString(", ") { names[it] }
    }

    /**
     * A figure replaces the weight: with a weight stored, the figure is saved (and the weight
     * removed) only when the user agrees.
     */
    private fun onFigureSelected() {
        // With a weight stored, the figure change waits for WeightRemovalAlert; with none it is
        // saved at once.
        if (detailedUser.aboutMe.weight != 0) {
            alert(R.string.body_type_remove_weight_alert_text, R.string.body_type_remove_weight_alert_title,
                    WeightRemovalAlert(HideShapeAndWeightAction(this)))?.show()
        } else {
            // Shape is queued like any other field.
            changeFieldFor(DetailedUser.Field.Shape, FigureSelection(this))
        }
    }

    /**
     * Opens the text input screen (InputTextFragment, type 3) with the current text.
     */
    private fun openTextEditor(field: DetailedUser.Field, title: Int, getter: (DetailedUser) -> String,
                               hint: Int, maxLength: Int, block: (String) -> Unit) {
        // All editor settings travel as extras; the pop-up activity returns the text under
        // "extra_text", read in onActivityResult.
        val intent = Intent(activity, BasePopUpActivity::class.java)
        intent.putExtra("fragment_type", R.id.fragment_type_text)
        intent.putExtra("extra_type", 3)
        intent.putExtra("extra_field", getString(title))
        intent.putExtra("extra_text", getter(detailedUser))
        intent.putExtra("extra_hint", getString(hint))
        intent.putExtra("extra_max_length", maxLength)
        intent.putExtra("extra_from_profile_edit", true)
        // Set before starting, so the result can be matched to this field and this block.
        editorField = field
        editorCallback = OpenEditorCallback(block)
        startActivityForResult(intent, textEditorRequest)
    }

    /**
     * Opens the zip search for the profile's country; the picked place sets geo id, city and
     * postal code.
     */
    private fun openLocationEditor(field: DetailedUser.Field) {
        // The zip search returns geo_id, city and zip_code, read in onActivityResult.
        val intent = Intent(activity, BasePopUpActivity::class.java)
        intent.putExtra("fragment_type", R.id.fragment_type_search)
        intent.putExtra("search_type", "type_zip")
        // The search is limited to the country stored at the time of opening, which is why a
        // country change opens this editor right after.
        intent.putExtra("search_country_code", detailedUser.aboutMe.country)
        editorField = field
        // Geo id, city and postal code are set together, so the queued GeoId update carries a
        // consistent place.
        editorCallback = OpenLocationEditorCallback { location ->
            detailedUser.aboutMe.geoId = location.geoId
            detailedUser.aboutMe.city = location.city
            detailedUser.aboutMe.postalCode = location.zipCode
            updateLocationField(findViewCached(R.id.edit_profile_zipcode), location.zipCode)
            updateLocationField(findViewCached(R.id.edit_profile_city), location.city)
        }
        startActivityForResult(intent, locationEditorRequest)
    }

    private fun openUsernameEditor(field: DetailedUser.Field) {
        // nextUsernameChangeDate is in seconds; a date in the past or 0 lets the editor open.
        val nextChange = detailedUser.nextUsernameChangeDate * 1000L
        if (nextChange > System.currentTimeMillis()) {
            alert(getString(R.string.profile_edit_username_not_changeable_yet_alert_text, dateFormat.format(Date(nextChange))),
                    getString(R.string.profile_edit_username_not_changeable_yet_alert_title),
                    UsernameNotChangeableAlert)?.show()
            return
        }
        val context = requireContext()
        // 16 dp in pixels: at density 2.0 this is 32 px, used on the left, top and right.
        val padding = (16 * resources.displayMetrics.density).toInt()
        val text = TextInputEditText(context)
        text.setSingleLine()
        text.setText(detailedUser.nickname)
        val layout = LinearLayout(context)
        layout.orientation = LinearLayout.VERTICAL
        layout.setPadding(padding, padding, padding, 0)
        layout.addView(text, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT))
        // The dialog gets the field and usernameChanged, so the entered name goes through the
        // check before the form changes.
        alert(UsernameEditorDialog(layout, this, field, text, usernameChanged))?.show()
    }

    /**
     * The size is chosen in whole units between 80 and 250 in a number-picker dialog.
     */
    private fun openSizeEditor(field: DetailedUser.Field) {
        val layout = LayoutInflater.from(activity).inflate(R.layout.dialog_number_picker, null)
        val picker = layout.findViewById<NumberPicker>(R.id.numberPicker1)
        // Blocking descendant focus stops the picker's inner text field from taking focus, so the
        // value is set only by scrolling.
        picker.descendantFocusability = NumberPicker.FOCUS_BLOCK_DESCENDANTS
        picker.minValue = minSize
        picker.maxValue = maxSize
        picker.wrapSelectorWheel = false
        val size = detailedUser.aboutMe.size
        // wrapSelectorWheel is off, so the picker stops at 80 and 250 instead of wrapping around.
        picker.value = if (size in minSize..maxSize) size else defaultSize
        alert {
            titleResource = R.string.create_profile_size
            customView = layout
            positiveButton(R.string.dialog_ok, SizeEditorConfirm(picker, this@ProfileEditFragment, field) { value ->
                detailedUser.aboutMe.size = value
                showSize(value)
            })
            negativeButton(R.string.dialog_cancel, SizeEditorCancel)
        }?.show()
    }

    /**
     * Weight works like size, except that the lowest picker value stands for no weight.
     */
    private fun openWeightEditor(field: DetailedUser.Field) {
        val layout = LayoutInflater.from(activity).inflate(R.layout.dialog_number_picker, null)
        val picker = layout.findViewById<NumberPicker>(R.id.numberPicker1)
        picker.descendantFocusability = NumberPicker.FOCUS_BLOCK_DESCENDANTS
        // 29 lies below every real weight, so the picker's first position can mean "no entry".
        picker.minValue = minWeight
        picker.maxValue = maxWeight
        picker.wrapSelectorWheel = false
        val noWeight = getString(R.string.profile_edit_empty_value)
        val unit = getString(R.string.create_profile_weight_scale)
        // Values under 30 show "no entry", the others show value and unit, for example "70" plus
        // the weight unit.
        picker.setFormatter { value -> if (value < 30) noWeight else "$value $unit" }
        val weight = detailedUser.aboutMe.weight
        // A stored 0 (no weight) opens the picker at 70, not at its "no entry" position.
        picker.value = if (weight in minWeight..maxWeight) weight else defaultWeight
        alert {
            titleResource = R.string.profile_edit_weight
            customView = layout
            positiveButton(R.string.dialog_ok, WeightPickerConfirm(picker, this@ProfileEditFragment, field) { value ->
                detailedUser.aboutMe.weight = value
                showWeight(value)
            })
            negativeButton(R.string.dialog_cancel, WeightEditorCancelClick)
        }?.show()
    }

    /**
     * Members are at least 18, so later dates can't be picked. The new date is saved through
     * changeBirthdate and shown once the server has taken it.
     */
    private fun openBirthdateEditor() {
        // Without a stored birthdate the picker starts on today 18 years back, the latest date
        // allowed.
        val calendar = Calendar.getInstance()
        if (detailedUser.birthdate > 0) {
            calendar.timeInMillis = detailedUser.birthdate * 1000L
        } else {
            calendar.add(Calendar.YEAR, -minSearchAge)
        }
        // The picked date is sent at once through changeBirthdate; the month is 0-based, so (1990,
        // 0, 5) is sent as "1990-01-05".
        val dialog = DatePickerDialog(requireActivity(), R.style.BirthDateDatePickerDialogTheme,
                DatePickerDialog.OnDateSetListener { _, year, month, day ->
                    val birthday = String.format(Locale.US, "%04d-%02d-%02d", year, month + 1, day)
                    // The form changes only when the callback reports success, through
                    // BirthdateSuccessAction and birthdateChanged.
                    Calls.changeBirthdate(birthday, BirthdateChangeCallback(this,
                            BirthdateSuccessAction(birthdateChanged, year, month, day)))
                },
                calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH))
        // The latest allowed date is computed anew from today, not from the stored birthdate.
        val latest = Calendar.getInstance()
        latest.add(Calendar.YEAR, -minSearchAge)
        dialog.datePicker.maxDate = latest.timeInMillis
        dialog.show()
    }

    /**
     * The dialog lists names from create_profile_language with codes at the same index in
     * create_profile_language_values.
     */
    private fun openLanguagesEditor(field: DetailedUser.Field) {
        val codes = resources.getStringArray(R.array.create_profile_language_values)
        val names = resources.getStringArray(R.array.create_profile_language)
        // Pre-checks the codes the profile has; the array is changed by the clicks and read on OK.
        val checked = BooleanArray(codes.size) { codes[it] in detailedUser.`private`.languages }
        AlertDialog.Builder(requireActivity())
                .setTitle(R.string.user_info_i_speak)
                .setMultiChoiceItems(names, checked) { _, which, isChecked -> checked[which] = isChecked }
                .setPositiveButton(R.string.dialog_ok) { _, _ ->
                    val languages = codes.filterIndexed { index, _ -> checked[index] }
                    // The new list is built from the resource codes, so stored codes missing from
                    // the array are dropped on OK; cancel changes nothing.
                    changeFieldFor(field) {
                        detailedUser.`private`.languages = languages.toMutableList()
                        showValue(R.id.edit_profile_languages, languageNamesFor(languages))
                    }
                }
                .setNegativeButton(R.string.dialog_cancel, null)
                .show()
    }

    /**
     * Asks before the change request is sent (EmailChangeClick); the address changes once the
     * user has confirmed it from the e-mail.
     */
    private fun confirmEmailChange(newEmail: String) {
        // Without an activity no dialog can be built, and the change is dropped.
        val activity = activity ?: return
        activity.alert(getString(R.string.profile_edit_change_email_confirm_text, newEmail),
                getString(R.string.edit_profile_change_email_dialog_top)) {
            // The builder is passed on, so the change request can run with it as its receiver.
            positiveButton(R.string.yes, EmailChangeClick(this, this@ProfileEditFragment, newEmail))
            negativeButton(R.string.no, EmptyDialogClick)
        }.show()
    }

    /**
     * Sends what is still queued, then loads the own profile; the form is refreshed on the UI
     * thread (RefreshUiAction).
     */
    private class DetailsRequest(val fragment: ProfileEditFragment) : (AnkoAsyncContext<ProfileEditFragment>) -> Unit {
        /**
         * Runs off the UI thread, so only the final refresh touches views.
         */
        override fun invoke(context: AnkoAsyncContext<ProfileEditFragment>) {
            // Drained under the same lock as sendPendingUpdatesFor, so each queued field is taken
            // by exactly one of them.
            val fields = synchronized(fragment.pendingUpdates) {
                fragment.pendingUpdates.toList().also { fragment.pendingUpdates.clear() }
            }
            if (fields.isNotEmpty()) {
                // Invoked directly on this thread before the load starts, so the fetched profile
                // is read after these changes were sent.
                PendingUpdatesSender(fragment, fields)(context)
            }
            val session = SessionHandler.getInstance().session
            // get() blocks this background thread until the profile has arrived.
            fragment.detailedUser = DetailedUser.get(session, ProfileHandler.getInstance().userId, CacheOption.NoCache).get()
            // Views may only be changed on the UI thread; the loaded profile is already in
            // detailedUser.
            context.uiThread(RefreshUiAction(fragment))
        }
    }

    /**
     * Reports the result of changeBirthdate; onChanged runs only on a success state.
     */
    private class BirthdateChangeCallback(val fragment: ProfileEditFragment,
                                          val onChanged: () -> Unit) : ApiCallback<StateModel> {
        /**
         * A null model or a false state both show the generic error and leave the form as it is.
         */
        override fun onSuccess(model: StateModel?, fromCache: Boolean) {
            if (model != null && model.state) {
                fragment.changeFieldFor(DetailedUser.Field.DateOfBirth, onChanged)
            } else {
                Utils.unknownErrorAlert()
            }
        }

        /**
         * With an error model its number picks the message; without one the generic error is
         * shown.
         */
        override fun onDataError(errorType: ErrorType?, data: BaseModel<StateModel>?) {
            if (data == null) {
                Utils.unknownErrorAlert()
            } else {
                Utils.errorAlert(data.errorNumber)
            }
        }

        /**
         * Transport failures show the generic error; the type and error are not looked at.
         */
        override fun onError(type: ErrorType?, error: RetrofitError?, data: StateModel?) {
            Utils.unknownErrorAlert()
        }
    }

    /**
     * The getters serve both populateFieldsFor and openTextEditor, so the form and the editor
     * start from the same profile value.
     */
    private object HobbysGetter : (DetailedUser) -> String {
        override fun invoke(user: DetailedUser): String {
            return user.`private`.hobbys
        }
    }

    private object PersonOfDreamGetter : (DetailedUser) -> String {
        override fun invoke(user: DetailedUser): String {
            return user.search.personOfDream
        }
    }

    private object MottoGetter : (DetailedUser) -> String {
        override fun invoke(user: DetailedUser): String {
            return user.motto
        }
    }

    /**
     * Default for changeFieldFor when only the field has to be queued.
     */
    private object EmptyAction : () -> Unit {
        override fun invoke() { }
    }

    private object AboutmeGetter : (DetailedUser) -> String {
        override fun invoke(user: DetailedUser): String {
            return user.`private`.aboutme
        }
    }

    /**
     * Carries the picked date (month 0-based) until the server has accepted it.
     */
    private class BirthdateSuccessAction(val callback: (year: Int, month: Int, day: Int) -> Unit, val year: Int, val month: Int, val day: Int) : () -> Unit {
        override fun invoke() {
            callback(year, month, day)
        }
    }

    /**
     * Routes errors of the e-mail change call to onEmailError; the alert builder is not used.
     */
    private class EmailErrorHandler(val fragment: ProfileEditFragment) : (AlertBuilder<out DialogInterface>, Throwable) -> Unit {

        override fun invoke(alert: AlertBuilder<out DialogInterface>, error: Throwable) {
            showError(alert, error)
        }

        private fun showError(alert: AlertBuilder<out DialogInterface>, error: Throwable) {
            fragment.onEmailError(error)
        }

    }

    /**
     * Runs when the user says yes to the new address; the dialog itself is not used.
     */
    private class EmailChangeClick(val builder: AlertBuilder<DialogInterface>,
                                   val fragment: ProfileEditFragment, val newEmail: String) : (DialogInterface) -> Unit {

        /**
         * The request runs in the background with the builder as receiver; errors reach
         * onEmailError.
         */
        override fun invoke(dialog: DialogInterface) {
            val errorHandler = EmailErrorHandler(fragment)
            val request = EmailChangeRequest(newEmail, fragment)
            ApiExtras.apiCall(builder, errorHandler, request)
        }

    }

    /**
     * Runs on the UI thread with the server's answer to the change request.
     */
    private class EmailChangeResultDialog(val email: ChangeEmail,
                                          val fragment: ProfileEditFragment) : (AlertBuilder<DialogInterface>) -> Unit {
        override fun invoke(builder: AlertBuilder<DialogInterface>) {
            // Only an accepted request shows the hint; a false state shows nothing.
            if (email.state) {
                fragment.showMessageDialog(R.string.edit_profile_change_email_dialog_message, R.string.edit_profile_change_email_dialog_top)
            }
        }
    }

    /**
     * Sends the new address on a background thread; nothing in the profile is changed here.
     */
    private class EmailChangeRequest(val newEmail: String,
                                     val fragment: ProfileEditFragment) : (AnkoAsyncContext<AlertBuilder<DialogInterface>>) -> Unit {
        override fun invoke(context: AnkoAsyncContext<AlertBuilder<DialogInterface>>) {
            val session = SessionHandler.getInstance().session
            val call = ChangeEmail.update(session, newEmail)
            // get() blocks this background thread until the server has answered; a failure goes to
            // EmailErrorHandler.
            val email = call.get()
            // The result dialog is posted through uiThread instead of being shown directly,
            // because this block is not on the thread that builds dialogs.
            context.uiThread(EmailChangeResultDialog(email, fragment))
        }
    }

    /**
     * Opens the e-mail editor once the info alert about confirming the address is accepted.
     */
    private class EmailUpdateClick(val fragment: ProfileEditFragment) : (DialogInterface) -> Unit {
        override fun invoke(dialog: DialogInterface) {
            fragment.updateFieldFor(DetailedUser.Field.Email)
        }
    }

    /**
     * Reports the result of the username change; on success the name is set locally and the
     * profile is loaded again.
     */
    class UsernameChangeCallback(val fragment: ProfileEditFragment, val field: DetailedUser.Field,
                                         val callback: (username: String) -> Unit, val username: String) : ApiCallback<StateModel> {
        override fun onSuccess(model: StateModel?, fromCache: Boolean) {
            // The name is applied only on a true state; Username is not queued, because
            // changeFieldFor skips it.
            if (model!!.state) {
                fragment.changeFieldFor(field, UsernameSuccessAction(callback, username))
                // The toast needs a current activity; when there is none, neither toast nor reload
                // happens.
                val app = BildkontakteApp.getInstance().currentActivity
                app?.let{ app ->
                    Toast.makeText(app, R.string.profile_edit_username_success_toast, Toast.LENGTH_LONG).show()
                    val activity = fragment.activity
                    // The reload is skipped while the fragment's activity is missing or finishing.
                    if (activity != null && !activity.isFinishing) {
                        fragment.reloadDataFor()
                    }
                }
            } else {
                // A false state shows the same dialog as a failed name check.
                fragment.alert(R.string.profile_edit_username_error_text, R.string.profile_edit_username_error_title, UsernameErrorAlert)?.show()
            }
        }

        /**
         * Same handling as BirthdateChangeCallback: the server's error number if present, else the
         * generic error.
         */
        override fun onDataError(errorType: ErrorType?, data: BaseModel<StateModel>?) {
            if (data == null) {
                Utils.unknownErrorAlert()
            } else {
                Utils.errorAlert(data.errorNumber)
            }
        }

        override fun onError(type: ErrorType?, error: RetrofitError?, data: StateModel?) {
            Utils.unknownErrorAlert()
        }
    }

    private class UsernameSuccessAction(val callback: (username: String) -> Unit, val username: String) : () -> Unit {
        override fun invoke() {
            callback(username)
        }
    }

    /**
     * Gives the username error dialog one button that only closes it.
     */
    private object UsernameErrorAlert : (AlertBuilder<out DialogInterface>) -> Unit {
        override fun invoke(builder: AlertBuilder<out DialogInterface>) {
            builder.positiveButton(R.string.profile_edit_username_error_button, EmptyDialogClick)
        }
    }

    /**
     * Passes the fragment on, so the failed name check is handled by onUsernameError.
     */
    private object UsernameErrorHandler : (ProfileEditFragment, Throwable) -> Unit {

        override fun invoke(fragment: ProfileEditFragment, error: Throwable) {
            showError(fragment, error)
        }

        private fun showError(fragment: ProfileEditFragment, error: Throwable) {
            fragment.onUsernameError(error)
        }
    }

    /**
     * Used where a dialog button only has to close its dialog.
     */
    private object EmptyDialogClick : (DialogInterface) -> Unit {
        override fun invoke(dialog: DialogInterface) {

        }
    }

    /**
     * Gives the profession text, which is both shown and edited as Profession.
     */
    private object CareerGetter : (DetailedUser) -> String {
        override fun invoke(user: DetailedUser): String {
            return user.`private`.career
        }
    }

    private object LikeGetter : (DetailedUser) -> String {
        override fun invoke(user: DetailedUser): String {
            return user.`private`.like
        }
    }

    private object DescriptionGetter : (DetailedUser) -> String {
        override fun invoke(user: DetailedUser): String {
            return user.`private`.description
        }
    }

    private object DislikeGetter : (DetailedUser) -> String {
        override fun invoke(user: DetailedUser): String {
            return user.`private`.dislike
        }
    }
}
