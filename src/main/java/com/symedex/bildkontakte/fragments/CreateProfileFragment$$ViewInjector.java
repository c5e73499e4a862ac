/*
 * Binds the registration form's views into the fields of a CreateProfileFragment, wires their
 * listeners to the fragment's handler methods, and clears those fields again. inject is given the
 * inflated root through ButterKnife.inject in onViewCreated. It looks up each view by resource id,
 * casts it to the field's widget type and stores it. It then attaches click, focus, selection or
 * touch listeners that forward to fragment methods such as submitProfile, onFieldFocusChange,
 * onSpinnerItemSelected, onSpinnerTouch, openZipSearch, onErrorIconClick and showInfoDialog.
 * reset, reached through ButterKnife.reset in onDestroyView, sets the bound fields back to null,
 * so fragment code may use them only between the two calls.
 */
package com.symedex.bildkontakte.fragments;

import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import de.velvetia.bildkontakte.R;

/**
 * It writes the fragment's package-private fields directly, which works only because it is
 * declared in the same package as the fragment.
 */
public class CreateProfileFragment$$ViewInjector
{
    /**
     * source is the object the finder searches, here the fragment's root view. findRequiredView
     * throws when an id is not found, and the quoted description only feeds that error message.
     * Every id listed here must therefore exist in the inflated layout, or injection stops at the
     * first missing one.
     */
    public static void inject(ButterKnife.Finder finder, final CreateProfileFragment fragment, Object source)
    {
        // The scroll view is only stored here; scrollToFirstError later scrolls it to the first
        // visible error icon.
        fragment.scrollView = (ScrollView) finder.findRequiredView(source, R.id.create_profile_scrollview, "field 'scrollView'");
        // One local is reused for every view that needs both a field and a listener, so each block
        // must finish with it before the next lookup reassigns it.
        View view;
        // The view is looked up untyped first so the same reference can be cast into the Button
        // field and also receive the listener.
        view = finder.findRequiredView(source, R.id.create_profile_next, "field 'createProfileButton' and method 'createProfile'");
        {
            fragment.createProfileButton = (Button) view;
            // ButterKnife's DebouncingOnClickListener forwards to doClick but suppresses a click
            // that follows another one too quickly, so a fast double tap does not start two
            // submissions.
            view.setOnClickListener(new DebouncingOnClickListener()
            {
                @Override public void doClick(
                        View p0
                                )
                {
                    // submitProfile runs validateForm itself; when validation fails it only shows
                    // error icons and a dialog.
                    fragment.submitProfile();
                }
            });
        }
        // The terms and privacy containers, checkboxes and texts are only stored here;
        // onViewCreated installs their link text and the checked listeners that enable the submit
        // button.
        fragment.agbContainer = (LinearLayout) finder.findRequiredView(source, R.id.create_profile_agb_container, "field 'agbContainer'");
        fragment.agbCheckbox = (CheckBox) finder.findRequiredView(source, R.id.create_profile_agb, "field 'agbCheckbox'");
        fragment.agbTextview = (TextView) finder.findRequiredView(source, R.id.create_profile_agb_text, "field 'agbTextview'");
        fragment.privacyContainer = (LinearLayout) finder.findRequiredView(source, R.id.create_profile_privacy_container, "field 'privacyContainer'");
        fragment.privacyCheckbox = (CheckBox) finder.findRequiredView(source, R.id.create_profile_privacy, "field 'privacyCheckbox'");
        fragment.privacyTextview = (TextView) finder.findRequiredView(source, R.id.create_profile_privacy_text, "field 'privacyTextview'");
        // The visibility of facebookLayout decides in trackFieldChange whether username and email
        // edits are tracked at all.
        fragment.facebookLayout = (LinearLayout) finder.findRequiredView(source, R.id.create_profile_facebook_layout, "field 'facebookLayout'");
        // Username and email get focus listeners rather than click listeners. Gaining focus
        // records the field for change tracking, and losing it hides the soft keyboard.
        view = finder.findRequiredView(source, R.id.create_profile_username_edittext, "field 'username' and method 'fieldsClicked'");
        {
            // The cast to EditText lets the fragment read the typed username in trackFieldChange
            // and in the username suggestion dialog.
            fragment.username = (EditText) view;
            view.setOnFocusChangeListener(new View.OnFocusChangeListener()
            {
                @Override public void onFocusChange(
                        View p0, boolean p1
                                )
                {
                    // p1 is hasFocus; both edit texts share one handler, which tells them apart by
                    // view id.
                    fragment.onFieldFocusChange(p0,p1);
                }
            });
        }
        view = finder.findRequiredView(source, R.id.create_profile_email_edittext, "field 'email' and method 'fieldsClicked'");
        {
            // Email uses the same focus handler as username; onFieldFocusChange sets
            // focusedFieldIndex to 1 for it.
            fragment.email = (EditText) view;
            view.setOnFocusChangeListener(new View.OnFocusChangeListener()
            {
                @Override public void onFocusChange(
                        View p0, boolean p1
                                )
                {
                    fragment.onFieldFocusChange(p0,p1);
                }
            });
        }
        // Every selection spinner gets the same pair of listeners. One is an item-selected
        // listener that reports the change; the other is a touch listener that requests focus and
        // logs the opening of the spinner.
        view = finder.findRequiredView(source, R.id.create_profile_gender_spinner, "field 'gender', method 'spinnersChanged', and method 'spinnersSelected'");
        {
            fragment.gender = (Spinner) view;
            ((AdapterView<?>) view).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
            {
                @Override public void onItemSelected(
                        AdapterView<?> p0, View p1, int p2, long p3
                                )
                {
                    // Only the AdapterView is passed on. The handler identifies the spinner by its
                    // id, so the position and row id arguments are not used.
                    fragment.onSpinnerItemSelected(p0);
                }
                // Nothing happens when the selection is cleared, so a spinner's tag and tracking
                // state stay as they were.
                @Override public void onNothingSelected(
                        AdapterView<?> p0
                                )
                {
                }
            });
            // The touch listener sits on the spinner view itself, in addition to its item-selected
            // listener.
            view.setOnTouchListener(new View.OnTouchListener()
            {
                @Override
                public boolean onTouch(
                        View p0, MotionEvent p1
                                )
                {
                    // The handler's return value decides whether the touch is consumed; it returns
                    // false, so the spinner still opens its dropdown.
                    return fragment.onSpinnerTouch(p0,p1);
                }
            });
        }
        // submitProfile reads this spinner's position both to choose the search value sent to the
        // server and to store the user's search gender.
        view = finder.findRequiredView(source, R.id.create_profile_search_gender_spinner, "field 'searchGender', method 'spinnersChanged', and method 'spinnersSelected'");
        {
            fragment.searchGender = (Spinner) view;
            ((AdapterView<?>) view).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
            {
                @Override public void onItemSelected(
                        AdapterView<?> p0, View p1, int p2, long p3
                                )
                {
                    fragment.onSpinnerItemSelected(p0);
                }
                @Override public void onNothingSelected(
                        AdapterView<?> p0
                                )
                {
                }
            });
            view.setOnTouchListener(new View.OnTouchListener()
            {
                @Override
                public boolean onTouch(
                        View p0, MotionEvent p1
                                )
                {
                    return fragment.onSpinnerTouch(p0,p1);
                }
            });
        }
        // ageFrom and ageTo are bound without content; setupAgeSpinners later gives them adapters
        // of ages, and the selections it sets are forwarded through this listener like user
        // choices.
        view = finder.findRequiredView(source, R.id.create_profile_age_from_spinner, "field 'ageFrom', method 'spinnersChanged', and method 'spinnersSelected'");
        {
            fragment.ageFrom = (Spinner) view;
            ((AdapterView<?>) view).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
            {
                @Override public void onItemSelected(
                        AdapterView<?> p0, View p1, int p2, long p3
                                )
                {
                    fragment.onSpinnerItemSelected(p0);
                }
                @Override public void onNothingSelected(
                        AdapterView<?> p0
                                )
                {
                }
            });
            view.setOnTouchListener(new View.OnTouchListener()
            {
                @Override
                public boolean onTouch(
                        View p0, MotionEvent p1
                                )
                {
                    return fragment.onSpinnerTouch(p0,p1);
                }
            });
        }
        // validateForm compares ageTo with ageFrom and flags the age error when the lower bound's
        // position is greater.
        view = finder.findRequiredView(source, R.id.create_profile_age_to_spinner, "field 'ageTo', method 'spinnersChanged', and method 'spinnersSelected'");
        {
            fragment.ageTo = (Spinner) view;
            ((AdapterView<?>) view).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
            {
                @Override public void onItemSelected(
                        AdapterView<?> p0, View p1, int p2, long p3
                                )
                {
                    fragment.onSpinnerItemSelected(p0);
                }
                @Override public void onNothingSelected(
                        AdapterView<?> p0
                                )
                {
                }
            });
            view.setOnTouchListener(new View.OnTouchListener()
            {
                @Override
                public boolean onTouch(
                        View p0, MotionEvent p1
                                )
                {
                    return fragment.onSpinnerTouch(p0,p1);
                }
            });
        }
        // The size error icon is stored without a listener here; validateForm attaches one each
        // time it runs.
        fragment.errorSize = finder.findRequiredView(source, R.id.create_profile_size_error, "field 'errorSize'");
        // size is bound as a TextView that is filled from the size picker, not typed into.
        fragment.size = (TextView) finder.findRequiredView(source, R.id.create_profile_size_edittext, "field 'size'");
        // Tapping the birth date text opens the date picker; the field holds the formatted date
        // whose emptiness validateForm checks.
        view = finder.findRequiredView(source, R.id.create_profile_birthdate_tv, "field 'birthDate' and method 'onBirthDateClick'");
        {
            fragment.birthDate = (TextView) view;
            view.setOnClickListener(new DebouncingOnClickListener()
            {
                @Override public void doClick(
                        View p0
                                )
                {
                    fragment.showBirthDatePicker();
                }
            });
        }
        // sizeUM receives the unit text once a size has been chosen or restored.
        fragment.sizeUM = (TextView) finder.findRequiredView(source, R.id.size_unit_measure, "field 'sizeUM'");
        // Hair color, eye color and smoker spinners are bound the same way; submitProfile turns
        // their positions into numbers sent to the server.
        view = finder.findRequiredView(source, R.id.create_profile_haircolor_spinner, "field 'hairColor', method 'spinnersChanged', and method 'spinnersSelected'");
        {
            fragment.hairColor = (Spinner) view;
            ((AdapterView<?>) view).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
            {
                @Override public void onItemSelected(
                        AdapterView<?> p0, View p1, int p2, long p3
                                )
                {
                    fragment.onSpinnerItemSelected(p0);
                }
                @Override public void onNothingSelected(
                        AdapterView<?> p0
                                )
                {
                }
            });
            view.setOnTouchListener(new View.OnTouchListener()
            {
                @Override
                public boolean onTouch(
                        View p0, MotionEvent p1
                                )
                {
                    return fragment.onSpinnerTouch(p0,p1);
                }
            });
        }
        view = finder.findRequiredView(source, R.id.create_profile_eyecolor_spinner, "field 'eyeColor', method 'spinnersChanged', and method 'spinnersSelected'");
        {
            fragment.eyeColor = (Spinner) view;
            ((AdapterView<?>) view).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
            {
                @Override public void onItemSelected(
                        AdapterView<?> p0, View p1, int p2, long p3
                                )
                {
                    fragment.onSpinnerItemSelected(p0);
                }
                @Override public void onNothingSelected(
                        AdapterView<?> p0
                                )
                {
                }
            });
            view.setOnTouchListener(new View.OnTouchListener()
            {
                @Override
                public boolean onTouch(
                        View p0, MotionEvent p1
                                )
                {
                    return fragment.onSpinnerTouch(p0,p1);
                }
            });
        }
        view = finder.findRequiredView(source, R.id.create_profile_smoker_spinner, "field 'smoker', method 'spinnersChanged', and method 'spinnersSelected'");
        {
            fragment.smoker = (Spinner) view;
            ((AdapterView<?>) view).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
            {
                @Override public void onItemSelected(
                        AdapterView<?> p0, View p1, int p2, long p3
                                )
                {
                    fragment.onSpinnerItemSelected(p0);
                }
                @Override public void onNothingSelected(
                        AdapterView<?> p0
                                )
                {
                }
            });
            view.setOnTouchListener(new View.OnTouchListener()
            {
                @Override
                public boolean onTouch(
                        View p0, MotionEvent p1
                                )
                {
                    return fragment.onSpinnerTouch(p0,p1);
                }
            });
        }
        // The country spinner is the one selection spinner whose item-selected listener does extra
        // work beyond tracking.
        view = finder.findRequiredView(source, R.id.create_profile_country_spinner, "field 'country', method 'spinnersChanged', method 'onCountrySelected', and method 'spinnersSelected'");
        {
            fragment.country = (Spinner) view;
            ((AdapterView<?>) view).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
            {
                @Override public void onItemSelected(
                        AdapterView<?> p0, View p1, int p2, long p3
                                )
                {
                    // The shared tracking handler runs first. Then updateZipAndCityFromCountry
                    // restores the saved zip and city only if the selected country matches the
                    // stored draft country, and blanks them otherwise.
                    fragment.onSpinnerItemSelected(p0);
                    fragment.updateZipAndCityFromCountry();
                }
                @Override public void onNothingSelected(
                        AdapterView<?> p0
                                )
                {
                }
            });
            view.setOnTouchListener(new View.OnTouchListener()
            {
                @Override
                public boolean onTouch(
                        View p0, MotionEvent p1
                                )
                {
                    return fragment.onSpinnerTouch(p0,p1);
                }
            });
        }
        // Zip and city share one click handler, which opens the postal code search for the
        // selected country; its result fills both fields.
        view = finder.findRequiredView(source, R.id.create_profile_zip_tv, "field 'zip' and method 'zipClick'");
        {
            fragment.zip = (TextView) view;
            view.setOnClickListener(new DebouncingOnClickListener()
            {
                @Override public void doClick(
                        View p0
                                )
                {
                    fragment.openZipSearch(p0);
                }
            });
        }
        // The city text opens the same zip search as the zip text; openZipSearch uses the id only
        // to pick the tracking label.
        view = finder.findRequiredView(source, R.id.create_profile_city_tv, "field 'city' and method 'zipClick'");
        {
            fragment.city = (TextView) view;
            view.setOnClickListener(new DebouncingOnClickListener()
            {
                @Override public void doClick(
                        View p0
                                )
                {
                    fragment.openZipSearch(p0);
                }
            });
        }
        // Error icons forward clicks to onErrorIconClick, which picks a dialog by the icon's id;
        // handleServerErrors and validateForm may replace these listeners later.
        view = finder.findRequiredView(source, R.id.create_profile_username_error, "field 'errorUsername' and method 'error'");
        {
            fragment.errorUsername = view;
            // handleServerErrors swaps this listener for the username suggestion dialog or for the
            // info dialog, depending on the server's error code.
            view.setOnClickListener(new DebouncingOnClickListener()
            {
                @Override public void doClick(
                        View p0
                                )
                {
                    fragment.onErrorIconClick(p0);
                }
            });
        }
        view = finder.findRequiredView(source, R.id.create_profile_email_error, "field 'errorEmail' and method 'error'");
        {
            fragment.errorEmail = view;
            view.setOnClickListener(new DebouncingOnClickListener()
            {
                @Override public void doClick(
                        View p0
                                )
                {
                    fragment.onErrorIconClick(p0);
                }
            });
        }
        view = finder.findRequiredView(source, R.id.create_profile_gender_error, "field 'errorGender' and method 'error'");
        {
            fragment.errorGender = view;
            view.setOnClickListener(new DebouncingOnClickListener()
            {
                @Override public void doClick(
                        View p0
                                )
                {
                    fragment.onErrorIconClick(p0);
                }
            });
        }
        view = finder.findRequiredView(source, R.id.create_profile_search_gender_error, "field 'errorSearchGender' and method 'error'");
        {
            fragment.errorSearchGender = view;
            view.setOnClickListener(new DebouncingOnClickListener()
            {
                @Override public void doClick(
                        View p0
                                )
                {
                    fragment.onErrorIconClick(p0);
                }
            });
        }
        view = finder.findRequiredView(source, R.id.create_profile_age_error, "field 'errorAge' and method 'error'");
        {
            fragment.errorAge = view;
            view.setOnClickListener(new DebouncingOnClickListener()
            {
                @Override public void doClick(
                        View p0
                                )
                {
                    fragment.onErrorIconClick(p0);
                }
            });
        }
        // The birth date error icon gets no listener here; validateForm attaches one.
        fragment.errorBirthDate = finder.findRequiredView(source, R.id.create_profile_birthdate_error, "field 'errorBirthDate'");
        view = finder.findRequiredView(source, R.id.create_profile_haircolor_error, "field 'errorHairColor' and method 'error'");
        {
            fragment.errorHairColor = view;
            view.setOnClickListener(new DebouncingOnClickListener()
            {
                @Override public void doClick(
                        View p0
                                )
                {
                    fragment.onErrorIconClick(p0);
                }
            });
        }
        view = finder.findRequiredView(source, R.id.create_profile_eyecolor_error, "field 'errorEyeColor' and method 'error'");
        {
            fragment.errorEyeColor = view;
            view.setOnClickListener(new DebouncingOnClickListener()
            {
                @Override public void doClick(
                        View p0
                                )
                {
                    fragment.onErrorIconClick(p0);
                }
            });
        }
        view = finder.findRequiredView(source, R.id.create_profile_smoker_error, "field 'errorSmoker' and method 'error'");
        {
            fragment.errorSmoker = view;
            view.setOnClickListener(new DebouncingOnClickListener()
            {
                @Override public void doClick(
                        View p0
                                )
                {
                    fragment.onErrorIconClick(p0);
                }
            });
        }
        view = finder.findRequiredView(source, R.id.create_profile_country_error, "field 'errorCountry' and method 'error'");
        {
            fragment.errorCountry = view;
            view.setOnClickListener(new DebouncingOnClickListener()
            {
                @Override public void doClick(
                        View p0
                                )
                {
                    fragment.onErrorIconClick(p0);
                }
            });
        }
        view = finder.findRequiredView(source, R.id.create_profile_zip_error, "field 'errorZip' and method 'error'");
        {
            fragment.errorZip = view;
            view.setOnClickListener(new DebouncingOnClickListener()
            {
                @Override public void doClick(
                        View p0
                                )
                {
                    fragment.onErrorIconClick(p0);
                }
            });
        }
        view = finder.findRequiredView(source, R.id.create_profile_city_error, "field 'errorCity' and method 'error'");
        {
            fragment.errorCity = view;
            view.setOnClickListener(new DebouncingOnClickListener()
            {
                @Override public void doClick(
                        View p0
                                )
                {
                    fragment.onErrorIconClick(p0);
                }
            });
        }
        // showProgress and hideProgress swap progress with the submit button while the
        // registration call runs.
        fragment.progress = finder.findRequiredView(source, R.id.progress, "field 'progress'");
        // Info icons open an explanation dialog, which showInfoDialog chooses by the icon's id.
        view = finder.findRequiredView(source, R.id.create_profile_username_info, "field 'infoUsername' and method 'info'");
        {
            fragment.infoUsername = view;
            view.setOnClickListener(new DebouncingOnClickListener()
            {
                @Override public void doClick(
                        View p0
                                )
                {
                    fragment.showInfoDialog(p0);
                }
            });
        }
        // handleServerErrors hides the email info icon when it shows the email error icon, and
        // validateForm shows it again.
        view = finder.findRequiredView(source, R.id.create_profile_email_info, "field 'infoEmail' and method 'info'");
        {
            fragment.infoEmail = view;
            view.setOnClickListener(new DebouncingOnClickListener()
            {
                @Override public void doClick(
                        View p0
                                )
                {
                    fragment.showInfoDialog(p0);
                }
            });
        }
        fragment.emailLayout = (LinearLayout) finder.findRequiredView(source, R.id.create_profile_email_layout, "field 'emailLayout'");
        // The size row is bound only for its click and has no field, so reset has nothing to clear
        // for it.
        view = finder.findRequiredView(source, R.id.size_layout, "method 'setSize'");
        {
            view.setOnClickListener(new DebouncingOnClickListener()
            {
                @Override public void doClick(
                        View p0
                                )
                {
                    fragment.showSizePicker();
                }
            });
        }
    }
    /**
     * Only the field references are cleared; listeners set by inject stay on the views. After this
     * runs, any fragment code touching these fields would hit null, so such code must run only
     * while the view exists.
     */
    public static void reset(CreateProfileFragment fragment)
    {
        fragment.scrollView = null;
        fragment.createProfileButton = null;
        fragment.agbContainer = null;
        fragment.agbCheckbox = null;
        fragment.agbTextview = null;
        fragment.privacyContainer = null;
        fragment.privacyCheckbox = null;
        fragment.privacyTextview = null;
        fragment.facebookLayout = null;
        fragment.username = null;
        fragment.email = null;
        fragment.gender = null;
        fragment.searchGender = null;
        fragment.ageFrom = null;
        fragment.ageTo = null;
        fragment.errorSize = null;
        fragment.size = null;
        fragment.birthDate = null;
        fragment.sizeUM = null;
        fragment.hairColor = null;
        fragment.eyeColor = null;
        fragment.smoker = null;
        fragment.country = null;
        fragment.zip = null;
        fragment.city = null;
        fragment.errorUsername = null;
        fragment.errorEmail = null;
        fragment.errorGender = null;
        fragment.errorSearchGender = null;
        fragment.errorAge = null;
        fragment.errorBirthDate = null;
        fragment.errorHairColor = null;
        fragment.errorEyeColor = null;
        fragment.errorSmoker = null;
        fragment.errorCountry = null;
        fragment.errorZip = null;
        fragment.errorCity = null;
        fragment.progress = null;
        fragment.infoUsername = null;
        fragment.infoEmail = null;
        fragment.emailLayout = null;
    }
}
