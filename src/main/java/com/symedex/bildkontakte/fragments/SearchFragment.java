/*
 * A city search screen whose hosting activity returns the chosen location through its intent.
 * Searching runs only when the starting intent asked for "type_zip" and supplied a country code.
 * Each edit that leaves two or more characters calls Calls.findLocation and fills the list.
 * Tapping a row copies the location into the activity result and finishes the activity. Without a
 * country code, typing only toggles the clear button and taps are ignored.
 */
package com.symedex.bildkontakte.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;

import butterknife.ButterKnife;

import com.symedex.bildkontakte.adapters.SearchCityAdapter;
import com.symedex.bildkontakte.data.ApiCallback;
import com.symedex.bildkontakte.data.Calls;
import com.symedex.bildkontakte.data.ErrorType;
import com.symedex.bildkontakte.data.models.BaseModel;
import com.symedex.bildkontakte.data.models.LocationsModel;
import com.symedex.bildkontakte.utils.FontUtils;
import com.symedex.bildkontakte.utils.UIUtils;
import com.symedex.bildkontakte.utils.Utils;

import de.velvetia.bildkontakte.R;

import java.util.List;

import retrofit.RetrofitError;

public class SearchFragment extends Fragment {
    EditText input;
    View clear;
    View progress;
    ListView list;
    /**
     * Non-null only when the intent carried search_type "type_zip" and a search_country_code. It
     * gates both the lookups in afterInput and the result in setResult.
     */
    private String countryCode;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_search, container, false);
        ButterKnife.inject(this, v);
        FontUtils.getInst().setRobotoLight(input);

        // only search for city so far...
        if (getActivity().getIntent().getExtras() != null && ! getActivity().getIntent().getExtras().isEmpty()) {
            Bundle extras = getActivity().getIntent().getExtras();
            String searchType = extras.getString("search_type", null);
            if (searchType != null && searchType.equals("type_zip")) {
                // Opens the keyboard right away for zip searches.
                getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

                countryCode = extras.getString("search_country_code", null);
                if (countryCode != null) {
                    setCityHint(countryCode);
                }
            }
        }

        return v;
    }

    private void setCityHint(String countryCode) {
        input.setHint(R.string.search_hint_city);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.reset(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Hides the keyboard whenever the screen is left, including when it is covered by another
        // screen.
        hideKeyboard();
    }

    @Override
    public void onResume() {
        super.onResume();
        ActionBar ab = Utils.getSupportActionBar(this);
        ab.setTitle(R.string.search_title);
    }

    void afterInput(Editable s) {
        // The clear button is shown exactly while the field has text.
        if (s.length() > 0) {
            clear.setVisibility(View.VISIBLE);
        } else {
            clear.setVisibility(View.GONE);
        }

        if (countryCode == null) {
            return;
        }

        // For example, "B" neither searches nor clears the list, "Be" starts a lookup, and
        // deleting back to "" hides the list.
        if (s.length() >= 2) {
            showProgress();
            Calls.findLocation(input.getText().toString(), countryCode, new ApiCallback<LocationsModel>() {
                @Override
                public void onSuccess(LocationsModel data, boolean fromCache) {
                    showList();
                    // The response can arrive after onDestroyView has nulled the fields, so the
                    // list is checked here and showList checks both views.
                    if (list == null){
                        return;
                    }
                    List<LocationsModel.Location> locations = data.locations;
                    if (locations == null || locations.isEmpty()) {
                        list.setAdapter(null);
                        list.setVisibility(View.GONE);
                    } else {
                        list.setAdapter(new SearchCityAdapter(data));
                        list.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onDataError(ErrorType errorType, BaseModel<LocationsModel> data) {}

                @Override
                public void onError(ErrorType errorType, RetrofitError retrofitError, LocationsModel data) {
                    switch (errorType) {
                        case NO_CONNECTION:
                            // Only a missing connection is reported; every other error is ignored.
                            UIUtils.showNoConnection(getActivity());
                            break;
                        default:
                            break;
                    }
                }
            });
        } else if (s.length() <= 0) {
            list.setAdapter(null);
            list.setVisibility(View.GONE);
        }
    }

    private void showProgress() {
        progress.setVisibility(View.VISIBLE);
        list.setVisibility(View.GONE);
    }

    private void showList() {
        if (progress != null) {
            progress.setVisibility(View.GONE);
        }
        if (list != null) {
            list.setVisibility(View.VISIBLE);
        }
    }

    void clear() {
        // Setting empty text triggers afterInput, which hides the clear button and the list.
        input.setText("");
    }

    void setResult(int position) {
        if (countryCode == null) {
            return;
        }

        // The adapter is the SearchCityAdapter set in onSuccess, and the position comes from the
        // tapped row.
        LocationsModel.Location l = (LocationsModel.Location) list.getAdapter().getItem(position);
        // Reuses the activity's own starting intent as the result, so its original extras are
        // returned along with the location fields.
        Intent i = getActivity().getIntent();
        i.putExtra("geo_id", l.geoId);
        i.putExtra("city", l.city);
        i.putExtra("city_district", l.district);
        i.putExtra("zip_code", l.zipCode);
        getActivity().setResult(Activity.RESULT_OK, i);
        // The keyboard is hidden before finish, while the input's window token is still valid.
        hideKeyboard();
        getActivity().finish();
    }

    private void hideKeyboard() {
        InputMethodManager mgr = (InputMethodManager)
                getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        mgr.hideSoftInputFromWindow(input.getWindowToken(), 0);
    }
}
