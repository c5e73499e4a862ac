/*
 * Checks a proposed username in the background, then shows one of three dialogs on the UI thread.
 * The blocking SuggestedUsernames lookup picks the dialog: an info alert for a forbidden name, a
 * list of suggestions for a taken name, or a yes/no confirmation that starts Calls.changeUsername.
 * Picking a suggestion passes it to the fragment's changeUsernameFor and closes the list dialog.
 */
package com.symedex.bildkontakte.fragments

import android.content.DialogInterface
import android.view.LayoutInflater
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.ProgressBar
import android.widget.TextView
import com.symedex.bildkontakte.data.Calls
import com.symedex.bildkontakte.data.SessionHandler
import com.symedex.bildkontakte.utils.alert
import de.velvetia.bildkontakte.R
import de.velvetia.bildkontakteapi.dto.DetailedUser
import de.velvetia.bildkontakteapi.dto.SuggestedUsernames
import org.jetbrains.anko.AnkoAsyncContext
import org.jetbrains.anko.uiThread

class UsernameCheckCallback(private val username: String, private val fragment: ProfileEditFragment,
                            private val field: DetailedUser.Field,
                            private val block: (String) -> Unit) : (AnkoAsyncContext<ProfileEditFragment>)
-> Unit {
  companion object {
    /**
     * Handles a tap in the suggestion list. A position outside the array is ignored; otherwise the
     * chosen name goes to changeUsernameFor, and the dialog is dismissed if one was shown.
     */
    private fun onSuggestionClicked(suggestions: Array<String>, fragment: ProfileEditFragment,
                                    field: DetailedUser.Field,
                                    changeBlock: (String) -> Unit, dialog: DialogInterface?,
                                    parent: AdapterView<*>?, item: View?, position: Int, id: Long) {
      if (position >= 0 && position < suggestions.size) {
        fragment.changeUsernameFor(field, suggestions[position], changeBlock)
        dialog?.dismiss()
      }
    }
  }

  override fun invoke(apiCall: AnkoAsyncContext<ProfileEditFragment>) {
    val session = SessionHandler.getInstance().session
    // get() waits for the lookup to finish, so this must run off the UI thread; all dialogs are
    // built inside uiThread below.
    val usernames: SuggestedUsernames = SuggestedUsernames.get(session, username).get()
    apiCall.uiThread {
      // Forbidden is checked first, so it wins even if userExists is also set.
      if (usernames.usernameForbidden)
        fragment.infoAlert(R.string.dialog_text_register_info_username,
            R.string.dialog_title_register_info_username)
      else if (usernames.userExists) {
        // The same array backs the adapter and the click handler, so a list position indexes it
        // directly.
        val suggestions: Array<String> = usernames.nicknameSuggestions.toTypedArray()
        val layout = LayoutInflater.from(fragment.getActivity()).inflate(R.layout.ui_dialog_selector, null)
        val list = layout.findViewById(R.id.ui_dialog_list) as ListView
        val text = layout.findViewById(R.id.ui_dialog_text) as TextView
        val progress = layout.findViewById(R.id.progress) as ProgressBar
        val builder = fragment.alert {
          text.setText(R.string.dialog_text_register_username_used)
          titleResource = R.string.dialog_title_register_username_used
          customView = layout

          positiveButton(R.string.dialog_cancel) {
          }
        }
        // The shown dialog is kept so that a suggestion tap can dismiss it; it is null when alert
        // returned no builder.
        val di = builder?.show()
        // The suggestions are already loaded, so the spinner is hidden before the list is filled.
        progress.visibility = View.GONE
        list.adapter = ArrayAdapter<String>(fragment.getContext()!!, R.layout.ui_dialog_item,
            suggestions)
        // Choosing a suggestion runs it through the same check, and a free name through the
        // confirmation.
        list.onItemClickListener = AdapterView.OnItemClickListener { adapterView: AdapterView<*>?, itemView: View?, position: Int, id: Long ->
          onSuggestionClicked(suggestions, fragment, field, block, di, adapterView,
              itemView, position, id)
        }
      } else {
        val title = fragment.getResources().getText(R.string.profile_edit_username_confirm_title).toString()
        // The format gets a fixed number and then the username, so the resource's placeholders
        // must follow that order.
        val message = String.format(fragment.getResources().
            getText(R.string.profile_edit_username_confirm_text).toString(),
            3L, username)
        val builder = fragment.alert(message, title) {
          positiveButton(R.string.profile_edit_username_confirm_yes) {
            // Only the yes button starts the rename; ChangeUsernameResult handles its outcome.
            Calls.changeUsername(username, ChangeUsernameResult(fragment, field, block, username))
          }
          negativeButton(R.string.profile_edit_username_confirm_no) {
          }
        }
        builder?.show()
      }
    }
  }
}
