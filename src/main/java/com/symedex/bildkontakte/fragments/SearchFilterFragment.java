/*
 * Builds the search filter form, fills it from the filter chosen in loadFilter, and writes the
 * spinner choices back into a copy of that filter in applyFilter. Each spinner position maps to a
 * value through a parallel resource array (genders, countries, radii) or, for ages, through
 * MIN_AGE. The place is not a spinner: a lookup screen sets it, and its result lands in
 * onActivityResult. The field filter is shared state: showFilter sets it, the country listener and
 * the place lookup change its place fields, and applyFilter replaces it with the saved copy.
 */
package com.symedex.bildkontakte.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.symedex.bildkontakte.BasePopUpActivity;
import com.symedex.bildkontakte.BildkontakteApp;
import com.symedex.bildkontakte.data.ApiCallback;
import com.symedex.bildkontakte.data.ErrorType;
import com.symedex.bildkontakte.data.ProfileHandler;
import com.symedex.bildkontakte.data.SessionHandler;
import com.symedex.bildkontakte.data.models.BaseModel;
import com.symedex.bildkontakte.data.models.SearchFilterModel;
import com.symedex.bildkontakte.data.models.UserDataModel;
import com.symedex.bildkontakte.data.repositories.RepositoryManager;
import com.symedex.bildkontakte.utils.FontUtils;
import com.symedex.bildkontakte.utils.UIUtils;
import com.symedex.bildkontakte.utils.UserUtils;
import com.symedex.bildkontakte.utils.Utils;
import com.symedex.bildkontakte.validators.SearchFilterValidator;

import de.velvetia.bildkontakte.R;
import de.greenrobot.event.EventBus;
import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import java.util.Arrays;

import retrofit.RetrofitError;

/**
 * The filter tab of the search container (BaseTabContainerFragment type 1): edits the stored
 * SearchFilterModel (own and searched gender, age range, country, place and radius). "Suchen" validates the
 * edited filter with SearchFilterValidator, saves it through the repository and tells
 * SearchProfilesFragment with an UpdateSearchFilterEvent, which searches again when it differs from
 * the shown one. Without a stored valid filter, editing starts from the one built from the profile;
 * in free mode, without a profile, from the stored filter or an empty one.
 */
public class SearchFilterFragment extends Fragment {

    /** Request code of the place lookup (SearchFragment in BasePopUpActivity). */
    private static final int REQUEST_PLACE = 1338;

    /**
     * The age spinners hold every age from MIN_AGE to MAX_AGE, so an age's position is the age
     * minus MIN_AGE; using the validator's bounds keeps any shown age valid.
     */
    private static final int MIN_AGE = SearchFilterValidator.MIN_AGE;
    private static final int MAX_AGE = SearchFilterValidator.MAX_AGE;

    /**
     * These views are set in onViewCreated and nulled in onDestroyView; showFilter and
     * onActivityResult check for null because answers can arrive after the view is gone.
     */
    Spinner myGender;
    Spinner gender;
    Spinner ageFrom;
    Spinner ageTo;
    Spinner country;
    TextView place;
    Spinner radius;

    /** The filter being edited; null until loaded. */
    private SearchFilterModel filter;

    /** The registration's gender values: "-" first, then one for each entry of the spinner. */
    private String[] myGenderValues;
    /**
     * Parallel to the spinners' entries: position i of the gender, country and radius spinners
     * selects genderValues[i], countryValues[i] and radiusValues[i].
     */
    private String[] genderValues;
    private String[] countryValues;
    private int[] radiusValues;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_search_filter, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        myGender = (Spinner) view.findViewById(R.id.search_filter_my_gender);
        gender = (Spinner) view.findViewById(R.id.search_filter_gender);
        ageFrom = (Spinner) view.findViewById(R.id.search_filter_age_from);
        ageTo = (Spinner) view.findViewById(R.id.search_filter_age_to);
        country = (Spinner) view.findViewById(R.id.search_filter_country);
        place = (TextView) view.findViewById(R.id.search_filter_place);
        radius = (Spinner) view.findViewById(R.id.search_filter_radius);
        Button apply = (Button) view.findViewById(R.id.search_filter_apply);

        FontUtils.getInst().setRobotoMedium((TextView) view.findViewById(R.id.search_filter_my_gender_label));
        FontUtils.getInst().setRobotoMedium((TextView) view.findViewById(R.id.search_filter_gender_label));
        FontUtils.getInst().setRobotoMedium((TextView) view.findViewById(R.id.search_filter_age_label));
        FontUtils.getInst().setRobotoMedium((TextView) view.findViewById(R.id.search_filter_country_label));
        FontUtils.getInst().setRobotoMedium((TextView) view.findViewById(R.id.search_filter_place_label));
        FontUtils.getInst().setRobotoMedium((TextView) view.findViewById(R.id.search_filter_radius_label));
        FontUtils.getInst().setRobotoLight((TextView) view.findViewById(R.id.search_filter_age_till));
        FontUtils.getInst().setRobotoLight(place);
        FontUtils.getInst().setRobotoMedium(apply);

        // The value arrays must match the order of the display arrays set below, because spinner
        // positions are used as indexes into them; myGenderValues has one extra leading entry.
        myGenderValues = getResources().getStringArray(R.array.create_profile_gender_values);
        genderValues = getResources().getStringArray(R.array.search_filter_gender_values);
        countryValues = getResources().getStringArray(R.array.country_values_new);
        radiusValues = getResources().getIntArray(R.array.search_filter_radius_values);

        setAdapter(myGender, getResources().getStringArray(R.array.create_profile_gender));
        setAdapter(gender, getResources().getStringArray(R.array.search_filter_gender));
        // ages[0] is MIN_AGE and the last entry is MAX_AGE. Boxed Integers let applyFilter read
        // the selected item back as the age itself.
        Integer[] ages = new Integer[MAX_AGE - MIN_AGE + 1];
        for (int x = 0; x < ages.length; ++x) {
            ages[x] = x + MIN_AGE;
        }
        setAdapter(ageFrom, ages);
        setAdapter(ageTo, ages);
        setAdapter(country, getResources().getStringArray(R.array.create_profile_country_new));
        setAdapter(radius, getResources().getStringArray(R.array.search_filter_radius));

        place.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPlaceSearch();
            }
        });
        apply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                applyFilter();
            }
        });

        // Called last, once every spinner has its adapter, since showFilter sets selections on
        // them.
        loadFilter();
    }

    /**
     * One layout is used for the closed spinner and another for its drop-down; ArrayAdapter shows
     * each item through toString.
     */
    private <T> void setAdapter(Spinner spinner, T[] items) {
        ArrayAdapter<T> adapter = new ArrayAdapter<>(getActivity(), R.layout.ui_spinner_item_preselecred, items);
        adapter.setDropDownViewResource(R.layout.spinner_gravity_right);
        spinner.setAdapter(adapter);
    }

    /**
     * The stored filter when it is valid, otherwise the one ProfileHandler builds from the user
     * data, as SearchProfilesFragment searches with.
     */
    private void loadFilter() {
        // A stored filter that fails validation is not shown; in free mode it is still used as the
        // starting point below.
        SearchFilterModel stored = RepositoryManager.getInstance().get(SearchFilterModel.class).find(null);
        if (stored != null && new SearchFilterValidator().isValid(stored)) {
            showFilter(stored);
            return;
        }
        if (SessionHandler.getInstance().isFreeMode()) {
            // ProfileHandler never answers in free mode: there is no profile to start from.
            showFilter(stored != null ? stored : new SearchFilterModel());
            return;
        }
        // If this request fails, filter stays null, so the form shows its defaults and applyFilter
        // does nothing.
        ProfileHandler.getInstance().fetchUserData(false, new ApiCallback<UserDataModel>() {
            @Override
            public void onSuccess(UserDataModel userData, boolean fromCache) {
                showFilter(ProfileHandler.getInstance().createSearchFilter(userData));
            }

            @Override
            public void onError(ErrorType errorType, RetrofitError error, UserDataModel data) {
                if (errorType == ErrorType.NO_CONNECTION) {
                    UIUtils.showNoConnection(getActivity());
                } else {
                    Utils.unknownErrorAlert(getContext());
                }
            }

            @Override
            public void onDataError(ErrorType errorType, BaseModel<UserDataModel> errorModel) {
                Utils.errorAlert(errorModel.errorNumber);
            }
        });
    }

    private void showFilter(SearchFilterModel model) {
        // The answer may come after the view is gone.
        if (model == null || gender == null) {
            return;
        }
        // Kept as the base for applyFilter's copy and for the place fields.
        filter = model;

        // A filter without the own gender (a free visitor's first one) takes the last one chosen.
        String me = model.getMyGender() != 0 ? String.valueOf(model.getMyGender()) : UserUtils.getMyGenderSearch();
        // myGenderValues has the extra "-" at index 0, so the value at index k is spinner position
        // k - 1. A value at index 2 selects position 1; "-" (index 0) or an unknown value (indexOf
        // -1) falls back to position 0.
        myGender.setSelection(Math.max(Arrays.asList(myGenderValues).indexOf(me.toLowerCase()) - 1, 0));
        // genderValues line up with the spinner directly; an unknown gender selects the first
        // entry.
        int genderIndex = Arrays.asList(genderValues).indexOf(String.valueOf(model.getGender()).toLowerCase());
        gender.setSelection(Math.max(genderIndex, 0));
        // Ages outside the range are clamped first so the position stays inside the adapter; an
        // age below MIN_AGE shows MIN_AGE at position 0.
        ageFrom.setSelection(clampAge(model.getAgeFrom()) - MIN_AGE);
        ageTo.setSelection(clampAge(model.getAgeTo()) - MIN_AGE);
        int countryIndex = Arrays.asList(countryValues).indexOf(model.getCountry());
        // A missing or unknown country selects the default position from resources.
        country.setSelection(countryIndex >= 0 ? countryIndex
                : getResources().getInteger(R.integer.create_profile_country_preselection_index));
        int radiusIndex = 0;
        // Without an exact match the first radius is shown; if the same value appears twice, the
        // last match wins because the loop does not stop.
        for (int i = 0; i < radiusValues.length; i++) {
            if (radiusValues[i] == model.getRadius()) {
                radiusIndex = i;
            }
        }
        radius.setSelection(radiusIndex);
        showPlace();

        // A place belongs to its country: choosing another country asks for a new place. The
        // selection made above reports the filter's own country and keeps the place.
        country.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // If the filter's country is not in the list, the default country selected above
                // differs from it, so a report of that selection already clears the place.
                if (filter != null && !countryValues[position].equals(filter.getCountry())) {
                    filter.setCountry(countryValues[position]);
                    clearPlace();
                    showPlace();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * Keeps an age inside MIN_AGE to MAX_AGE; e.g. MAX_AGE + 5 becomes MAX_AGE.
     */
    private static int clampAge(int age) {
        return Math.min(Math.max(age, MIN_AGE), MAX_AGE);
    }

    /**
     * Resets all place fields together, so no zip, city, geo id, coordinates or location flag of
     * the old place stay with a new country; lat and lon are set to -1.
     */
    private void clearPlace() {
        filter.setGeoId(null);
        filter.setZipCode(null);
        filter.setCity(null);
        filter.setGotLocation(false);
        filter.setLat(-1);
        filter.setLon(-1);
    }

    /** "12345 Ort", or the hint when no place is chosen. */
    private void showPlace() {
        // Zip and city are joined by one space only when both exist: a city "Ort" alone gives
        // "Ort", and neither gives an empty text.
        String zip = filter.getZipCode();
        String city = filter.getCity();
        StringBuilder text = new StringBuilder();
        if (!TextUtils.isEmpty(zip)) {
            text.append(zip);
        }
        if (!TextUtils.isEmpty(city)) {
            if (text.length() > 0) {
                text.append(' ');
            }
            text.append(city);
        }
        place.setText(text.toString());
    }

    /** Same lookup as in the registration: the result arrives in onActivityResult. */
    private void openPlaceSearch() {
        // The lookup cannot run without a network, so the notice is shown instead of opening it.
        if (!Utils.isNetworkAvailable()) {
            UIUtils.showNoConnection(getActivity());
            return;
        }
        Intent intent = new Intent(BildkontakteApp.getContext(), BasePopUpActivity.class);
        intent.putExtra("fragment_type", R.id.fragment_type_search);
        intent.putExtra("search_type", "type_zip");
        // The lookup searches in the country currently selected in the spinner, which may differ
        // from the one stored in filter.
        intent.putExtra("search_country_code", countryValues[country.getSelectedItemPosition()]);
        startActivityForResult(intent, REQUEST_PLACE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Anything other than a completed place lookup is ignored, and so is a result that arrives
        // after the view is gone or before a filter was loaded.
        if (requestCode != REQUEST_PLACE || resultCode != Activity.RESULT_OK || data == null
                || filter == null || place == null) {
            return;
        }
        // Cleared first so the coordinates and location flag of an earlier place do not survive;
        // the lookup only returns geo id, zip and city.
        clearPlace();
        // The lookup's country becomes the filter's, so the country listener later finds both
        // equal and keeps the new place.
        filter.setCountry(countryValues[country.getSelectedItemPosition()]);
        filter.setGeoId(data.getStringExtra("geo_id"));
        filter.setZipCode(data.getStringExtra("zip_code"));
        filter.setCity(data.getStringExtra("city"));
        showPlace();
    }

    /**
     * Saves the edited filter when it is valid and closes the filter screen, so the results show
     * again; an invalid filter is not saved.
     */
    void applyFilter() {
        // Nothing is saved until a filter has been loaded.
        if (filter == null) {
            return;
        }
        // The edits go into a copy made through a bundle round trip, so filter stays unchanged
        // when validation fails.
        SearchFilterModel edited = new SearchFilterModel();
        edited.fromBundle(filter.toBundle());
        // Position + 1 skips the leading "-" of myGenderValues, the inverse of showFilter's - 1:
        // position 0 reads index 1. Only the first character is stored.
        String me = myGenderValues[myGender.getSelectedItemPosition() + 1];
        edited.setMyGender(me.charAt(0));
        edited.setGender(genderValues[gender.getSelectedItemPosition()].charAt(0));
        edited.setAgeFrom((Integer) ageFrom.getSelectedItem());
        edited.setAgeTo((Integer) ageTo.getSelectedItem());
        // The country is taken from the spinner again, in case it changed after the last place
        // lookup.
        edited.setCountry(countryValues[country.getSelectedItemPosition()]);
        edited.setRadius(radiusValues[radius.getSelectedItemPosition()]);

        if (!new SearchFilterValidator().isValid(edited)) {
            Crouton.showText(getActivity(), R.string.search_filter_invalid, Style.ALERT);
            return;
        }

        BildkontakteApp.getApplicationInstance().trackLegacyEvent("Button", "Click", "Suche/Suchfilter/Suchen");
        // Saved before the event is posted, since the event itself carries no filter.
        RepositoryManager.getInstance().get(SearchFilterModel.class).save(edited);
        // The chosen own gender is also kept on its own; showFilter falls back to it when a filter
        // has none.
        UserUtils.setMyGenderSearch(me);
        // The saved copy becomes the base for later edits in this view.
        filter = edited;
        // Sticky, so the results screen gets it when it registers again on resume.
        EventBus.getDefault().postSticky(new SearchProfilesFragment.UpdateSearchFilterEvent());

        UIUtils.closeKeyboard(getActivity());
        // Back leaves the filter screen, so the results show again.
        getActivity().onBackPressed();
    }

    @Override
    public void onDestroyView() {
        // Only the views are dropped; filter and the value arrays stay until onViewCreated sets
        // them again.
        super.onDestroyView();
        myGender = null;
        gender = null;
        ageFrom = null;
        ageTo = null;
        country = null;
        place = null;
        radius = null;
    }
}
