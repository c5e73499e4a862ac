/*
 * Shows a user profile from a UserDataModel as read-only labeled text. newInstance packs the model
 * into the fragment arguments. onCreateView inflates the layout and lets ButterKnife bind the
 * views, and onViewCreated rebuilds the model, fills every field and then applies fonts. Most
 * stored values are small integer codes or keys that are turned into text through parallel
 * string-array resources, so those arrays must stay aligned with the stored codes. Long free-text
 * fields are cut after layout by setMoreAtFinal, which adds a "more" link that opens the full text
 * in a popup, and the report view leads to reportUser.
 */
package com.symedex.bildkontakte.fragments;

import android.content.Intent;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import androidx.core.widget.TextViewCompat;
import androidx.fragment.app.Fragment;

import butterknife.ButterKnife;

import com.symedex.bildkontakte.BasePopUpActivity;
import com.symedex.bildkontakte.BildkontakteApp;
import com.symedex.bildkontakte.data.models.UserDataModel;
import com.symedex.bildkontakte.utils.FontUtils;
import com.symedex.bildkontakte.utils.LogUtils;
import com.symedex.bildkontakte.utils.StringUtils;
import com.symedex.bildkontakte.utils.Utils;

import de.velvetia.bildkontakte.R;
import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class UserInfoFragment extends Fragment {

    /**
     * Log tag for the Log.wtf and LogUtils calls in setMoreAtFinal.
     */
    private static final String TAG = UserInfoFragment.class.getSimpleName();
    /**
     * These view fields are package-private so that UserInfoFragment$$ViewInjector can assign and
     * clear them. They are null until onCreateView has run inject.
     */
    TextView motto;
    TextView height;
    TextView eye_color;
    TextView hair_color;
    TextView weight;
    TextView shape;
    /**
     * Only one of these two containers is visible at a time, and populateFields picks which one
     * from the weight and figure values.
     */
    View weightContainer;
    View shapeContainer;
    TextView city;
    TextView searchGender;

    TextView contactWish;

    TextView dreamPartner;
    TextView relationship;
    TextView profession;
    TextView hobbies;
    TextView children;
    TextView likes;
    TextView dislikes;
    TextView childrenWish;
    TextView asterisk;
    TextView smoker;
    TextView i_speak;
    TextView description;
    TextView about;

    /**
     * Root of the inflated layout, reused by applyFonts to find the label views that have no
     * fields of their own.
     */
    private View rootView;

    /**
     * Rebuilt from the arguments in onViewCreated, so it is null before that point. It is read by
     * populateFields and by reportUser.
     */
    private UserDataModel userData;

    /**
     * Country codes from R.array.country_values. A code's position here picks the display name at
     * the same position in R.array.create_profile_country.
     */
    private ArrayList<String> countryValues;


    /**
     * The model travels as the arguments Bundle, which the framework keeps when it recreates the
     * fragment, so onViewCreated can rebuild the model with fromBundle. userData must not be null,
     * since toBundle is called on it directly.
     */
    public static UserInfoFragment newInstance(UserDataModel userData) {
        UserInfoFragment fragment = new UserInfoFragment();

        Bundle args = userData.toBundle();

        fragment.setArguments(args);
        BildkontakteApp.logParcelable(fragment.getArguments());

        return fragment;
    }

    /**
     * Requires the bound views, userData and countryValues. Each block reads one part of the model
     * and writes one view. Several blocks leave a view untouched when the value is out of range or
     * equals a resource text.
     */
    private void populateFields() {
        // About me
        motto.setText(StringUtils.getCharSequenceOrDash(Html.fromHtml(userData.getMotto())));
        // Size is shown as the raw number, a space and the unit string; for example, 180 is shown
        // as "180 " followed by the unit.
        height.setText(userData.getAboutMe().getSize() + " " + getString(R.string.create_profile_size_scale));
        // The eye and hair color codes index their arrays directly, so a code past the end of
        // either array throws.
        eye_color.setText("" + getResources().getStringArray(R.array.create_profile_eyecolor)[userData.getAboutMe().getEyeColor().getValue() - 0]);
        hair_color.setText("" + getResources().getStringArray(R.array.create_profile_haircolor)[userData.getAboutMe().getHairColor().getValue() - 0]);

        final int weight = userData.getAboutMe().getWeight();
        final int shape = userData.getAboutMe().getFigure();
        // Weight is shown only when figure is 0 and weight is not. For example, figure 0 with
        // weight 70 shows "70 " plus the weight unit. Figure 0 with weight 0 shows shape entry 0
        // and hides the weight row.
        if (shape == 0 && weight != 0) {
            weightContainer.setVisibility(View.VISIBLE);
            shapeContainer.setVisibility(View.GONE);
            this.weight.setText(userData.getAboutMe().getWeight() + " " + getString(R.string.create_profile_weight_scale));
        }
        else {
            shapeContainer.setVisibility(View.VISIBLE);
            weightContainer.setVisibility(View.GONE);
            this.shape.setText(getResources().getStringArray(R.array.edit_profile_shape)[shape]);
        }


        Spanned cityAndCountry = null;
        // The default text is the city alone. It is replaced below only when a region name is
        // found.
        cityAndCountry = Html.fromHtml("" + StringUtils.getCharSequenceOrDash(userData.getAboutMe().getCity()));
        String regionName = Utils.getRegionForCode(
                userData.getAboutMe().getCountry(),
                userData.getAboutMe().getN1Code(),
                userData.getAboutMe().getN2Code());
        // With a region name the line becomes "<country name>: <city>, <region>". The country code
        // must be in countryValues, because indexOf returns -1 otherwise and the array lookup
        // throws.
        if(!regionName.isEmpty()) {
            String countryValue = userData.getAboutMe().getCountry();
            int countryIdx = countryValues.indexOf(countryValue);
            String countryName = getResources().getStringArray(R.array.create_profile_country)[countryIdx];
            cityAndCountry = Html.fromHtml(countryName + ": " + userData.getAboutMe().getCity() + ", " + regionName);
        }
        this.city.setText(cityAndCountry);


        String[] contactWishArray = getResources().getStringArray(R.array.create_profile_contact_wish);
        // Contact wish codes are 1-based: code 1 picks array entry 0. A code of 0 or a code past
        // the end of the array leaves the view unchanged.
        int contactWishIdx = userData.getSearch().getContactWish() - 1;
        if (contactWishIdx >= 0 && contactWishIdx < contactWishArray.length) {
            String contactWish = contactWishArray[contactWishIdx];
            this.contactWish.setText(contactWish);
        }


        String[] values = getResources().getStringArray(R.array.user_info_search_gender_values);
        List<String> genderValuesList = Arrays.asList(getResources().getStringArray(R.array.edit_profile_search_gender_values));
        String geeder = Character.toString(userData.getSearch().getSearchGender());
        // The position of the gender character in the edit-profile values, minus 1, picks the
        // display format. Found at position 2 gives values[1]. Position 0, or not found (-1, then
        // -2), leaves the view unchanged. The chosen format takes ageFrom and ageTill as its two
        // arguments.
        int Gender = genderValuesList.indexOf(geeder) - 1;
        if (Gender >= 0 && Gender < values.length) {
            searchGender.setText(String.format(values[Gender], userData.getSearch().getAgeFrom(), userData.getSearch().getAgeTill()));
        }

        // When the stored text equals the R.string.char_max_80 resource text, the view keeps its
        // layout text. The same rule holds for career, likes, dislikes and description, each with
        // its own resource.
        if (!userData.getSearch().getPersonOfDream().equals(getResources().getString(R.string.char_max_80))) {
            dreamPartner.setText(Html.fromHtml("" + StringUtils.getCharSequenceOrDash(userData.getSearch().getPersonOfDream())));
        }


        // Relationship and smoker codes index their arrays directly, starting at 0.
        relationship.setText("" + Arrays.asList(getResources().getStringArray(R.array.edit_profile_relationship)).get(userData.getPrivate().getRelationship()));
        if (!userData.getPrivate().getCareer().equals(getResources().getString(R.string.char_max_35))) {
            profession.setText(Html.fromHtml("" + StringUtils.getCharSequenceOrDash(userData.getPrivate().getCareer())));
        }

        // Hobbies uses a null check instead of the resource comparison used for the neighboring
        // fields.
        if (userData.getPrivate().getHobbys() != null) {
            hobbies.setText(Html.fromHtml("" + StringUtils.getCharSequenceOrDash(userData.getPrivate().getHobbys())));
        }
        // Children code 1 shows "yes", refined by the count. A count of 1 gives the one-child
        // text, 2 or more gives the count format, and 0 keeps "yes". Codes 5 and 9 have their own
        // texts, and any other code leaves the view unchanged.
        if (userData.getPrivate().getChildren() == 1) {
            children.setText(getResources().getString(R.string.yes));
            int childNum = userData.getPrivate().getNumOfChildren();
            if(childNum == 1) {
                children.setText(getResources().getString(R.string.my_profile_one_child));
            }
            if (childNum > 1) {
                children.setText(getResources().getString(R.string.my_profile_more_children, childNum));
            }
        }
        else if (userData.getPrivate().getChildren() == 5) {
            children.setText(getResources().getString(R.string.find_yourself));
        }
        else if(userData.getPrivate().getChildren() == 9) {
            children.setText(getResources().getString(R.string.no));
        }

        if (!userData.getPrivate().getPref().equals(getResources().getString(R.string.char_max_255))) {
            likes.setText(Html.fromHtml("" + StringUtils.getCharSequenceOrDash(userData.getPrivate().getPref())));
        }
        if (!userData.getPrivate().getAversion().equals(getResources().getString(R.string.char_max_255))) {
            dislikes.setText(StringUtils.getCharSequenceOrDash("" + Html.fromHtml(userData.getPrivate().getAversion())));
        }
        // Children wish code 1 shows "yes" unless a positive count replaces it with the count
        // format. Codes 2, 5 and 9 map to their own texts, and other codes change nothing.
        if (userData.getPrivate().getChildrenWish() == 1) {
            childrenWish.setText(getResources().getString(R.string.yes));
            int childNum = userData.getPrivate().getNumOfChildrenWish();
            if (childNum > 0) {
                childrenWish.setText(getResources().getString(R.string.my_profile_want_more_children, childNum));
            }
        }
        else if (userData.getPrivate().getChildrenWish() == 2) {
            childrenWish.setText(getResources().getString(R.string.undecided));
        }
        else if (userData.getPrivate().getChildrenWish() == 5) {
            childrenWish.setText(getResources().getString(R.string.find_yourself));
        }
        else if(userData.getPrivate().getChildrenWish() == 9) {
            childrenWish.setText(getResources().getString(R.string.i_dont_want_childern));
        }

        {
            // Zodiac keys and values are parallel arrays. The first key equal to the stored sign
            // picks the value at the same index, and an unknown sign is shown as stored.
            String[] zodiacKeys = getResources().getStringArray(R.array.user_info_asterisk_key);
            int idx = -1;
            for (int i = 0; i < zodiacKeys.length; i++) {
                if (zodiacKeys[i].equals(userData.getPrivate().getZodiacSign())) {
                    idx = i;
                    break;
                }
            }

            String sign = userData.getPrivate().getZodiacSign();
            if (idx != -1) {
                String[] zodiacVals = getResources().getStringArray(R.array.user_info_asterisk_val);
                sign = zodiacVals[idx];
            }

            asterisk.setText(StringUtils.getCharSequenceOrDash(sign));
        }

        smoker.setText("" + Arrays.asList(getResources().getStringArray(R.array.create_profile_smoker)).get(userData.getPrivate().getSmoker()));
        // The outer loop runs over the resource codes, so labels come out in resource order rather
        // than the user's order. Codes that are not in the resource are dropped, and a code the
        // user lists twice gives its label twice. For example, resource codes [a, b] with user
        // codes [b, a] give [label a, label b].
        ArrayList<String> languagesArray = new ArrayList<>(Arrays.asList(userData.getPrivate().getLanguages()));
        ArrayList<String> languagesString = new ArrayList<>();
        String[] lng = getResources().getStringArray(R.array.create_profile_language_values);
        String[] lnglbl = getResources().getStringArray(R.array.create_profile_language);
        for (int i = 0; i < lng.length; i++)
            for (String v : languagesArray) {
                if (v.equals(lng[i])) languagesString.add(lnglbl[i]);
            }
        String lngs = "";
        // Joins the labels with ", ", so [X, Y, Z] becomes "X, Y, Z". With no labels the result is
        // an empty string.
        if ((languagesString.size() > 0)) {
            for (int i = 0; i < languagesString.size() - 1; i++)
                lngs += languagesString.get(i) + ", ";
            lngs += languagesString.get(languagesString.size() - 1);
        }
        i_speak.setText(lngs);

        // The joined text is saved now because setMoreAtFinal may later replace the view text with
        // a shortened one, and the popup should receive the full list.
        String i_speak_str = i_speak.getText().toString();

        if (!userData.getPrivate().getDescription().equals(getResources().getString(R.string.char_max_1000))) {
            description.setText(Html.fromHtml(StringUtils.getCharSequenceOrDash(userData.getPrivate().getDescription()).toString()));
        }


        about.setText(StringUtils.getCharSequenceOrDash(Html.fromHtml(userData.getPrivate().getAboutme())));

        // Each call only registers a layout listener, so the cutting happens after the next layout
        // pass, once this method has returned. Except for i_speak, the popup text is the raw model
        // string, which may still contain HTML.
        setMoreAtFinal(about, true, getString(R.string.user_info_about_me), userData.getPrivate().getAboutme());
        setMoreAtFinal(description, true, getString(R.string.edit_profile_description), userData.getPrivate().getDescription());
        setMoreAtFinal(i_speak, true, getString(R.string.user_info_i_speak), i_speak_str);
        setMoreAtFinal(hobbies, true, getString(R.string.edit_profile_hobbies), userData.getPrivate().getHobbys());
        setMoreAtFinal(likes, true, getString(R.string.edit_profile_likes), userData.getPrivate().getPref());
        setMoreAtFinal(dislikes, true, getString(R.string.edit_profile_dislikes), userData.getPrivate().getAversion());


        // Posted after the fields are set, but before applyFonts runs and before any text is cut.
        EventBus.getDefault().post(new UserInfoChangedEvent());
    }

    /**
     * Label views that have no field are found by id in view and set to the medium face, while all
     * value views get the light face. Both happen before the first layout pass, so setMoreAtFinal
     * measures with these faces.
     */
    private void applyFonts(View view) {
        FontUtils.getInst().setRobotoMedium((TextView) ButterKnife.findById(view, R.id.user_info_about_me));
        FontUtils.getInst().setRobotoMedium((TextView) ButterKnife.findById(view, R.id.user_info_personal));
        FontUtils.getInst().setRobotoMedium((TextView) ButterKnife.findById(view, R.id.user_info_im_searching));

        FontUtils.getInst().setRobotoMedium((TextView) ButterKnife.findById(view, R.id.user_info_motto_field));
        FontUtils.getInst().setRobotoMedium((TextView) ButterKnife.findById(view, R.id.user_info_height_field));
        FontUtils.getInst().setRobotoMedium((TextView) ButterKnife.findById(view, R.id.user_info_eye_color_field));
        FontUtils.getInst().setRobotoMedium((TextView) ButterKnife.findById(view, R.id.user_info_hair_color_field));
        FontUtils.getInst().setRobotoMedium((TextView) ButterKnife.findById(view, R.id.user_info_weight_field));
        FontUtils.getInst().setRobotoMedium((TextView) ButterKnife.findById(view, R.id.user_info_shape_field));
        FontUtils.getInst().setRobotoMedium((TextView) ButterKnife.findById(view, R.id.user_info_city_field));
        FontUtils.getInst().setRobotoMedium((TextView) ButterKnife.findById(view, R.id.user_info_contact_wish_field));
        FontUtils.getInst().setRobotoMedium((TextView) ButterKnife.findById(view, R.id.user_info_search_gender_field));
        FontUtils.getInst().setRobotoMedium((TextView) ButterKnife.findById(view, R.id.user_info_dream_partner_field));
        FontUtils.getInst().setRobotoMedium((TextView) ButterKnife.findById(view, R.id.user_info_relationship_status_field));
        FontUtils.getInst().setRobotoMedium((TextView) ButterKnife.findById(view, R.id.user_info_profession_field));
        FontUtils.getInst().setRobotoMedium((TextView) ButterKnife.findById(view, R.id.user_info_hobbies_field));
        FontUtils.getInst().setRobotoMedium((TextView) ButterKnife.findById(view, R.id.user_info_children_field));
        FontUtils.getInst().setRobotoMedium((TextView) ButterKnife.findById(view, R.id.user_info_likes_field));
        FontUtils.getInst().setRobotoMedium((TextView) ButterKnife.findById(view, R.id.user_info_dislikes_field));
        FontUtils.getInst().setRobotoMedium((TextView) ButterKnife.findById(view, R.id.user_info_childrenWish_field));
        FontUtils.getInst().setRobotoMedium((TextView) ButterKnife.findById(view, R.id.user_info_smoker_field));
        FontUtils.getInst().setRobotoMedium((TextView) ButterKnife.findById(view, R.id.user_info_asterisk_field));
        FontUtils.getInst().setRobotoMedium((TextView) ButterKnife.findById(view, R.id.user_info_i_speak_field));
        FontUtils.getInst().setRobotoMedium((TextView) ButterKnife.findById(view, R.id.user_info_description_field));
        FontUtils.getInst().setRobotoMedium((TextView) ButterKnife.findById(view, R.id.user_info_about_field));

        FontUtils.getInst().setRobotoLight(motto);
        FontUtils.getInst().setRobotoLight(height);
        FontUtils.getInst().setRobotoLight(eye_color);
        FontUtils.getInst().setRobotoLight(hair_color);
        FontUtils.getInst().setRobotoLight(weight);
        FontUtils.getInst().setRobotoLight(shape);
        FontUtils.getInst().setRobotoLight(city);
        FontUtils.getInst().setRobotoLight(contactWish);
        FontUtils.getInst().setRobotoLight(searchGender);
        FontUtils.getInst().setRobotoLight(dreamPartner);
        FontUtils.getInst().setRobotoLight(relationship);
        FontUtils.getInst().setRobotoLight(profession);
        FontUtils.getInst().setRobotoLight(hobbies);
        FontUtils.getInst().setRobotoLight(children);
        FontUtils.getInst().setRobotoLight(likes);
        FontUtils.getInst().setRobotoLight(dislikes);
        FontUtils.getInst().setRobotoLight(childrenWish);
        FontUtils.getInst().setRobotoLight(asterisk);
        FontUtils.getInst().setRobotoLight(smoker);
        FontUtils.getInst().setRobotoLight(i_speak);
        FontUtils.getInst().setRobotoLight(description);
        FontUtils.getInst().setRobotoLight(about);
    }

    /**
     * After the next layout, if tv fills its maximum line count, this cuts the last visible line
     * at a word boundary so that a bold, link-colored " more" fits. When addHyperlink is true, it
     * also makes a tap open the full dialogTxt under dialogTitle in BasePopUpActivity.
     */
    private void setMoreAtFinal(TextView tv, boolean addHyperlink, String dialogTitle, String dialogTxt) {
        tv.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            // Set only after a run completes without throwing. A later callback that finds it set
            // just removes the listener again.
            protected Boolean layoutDone = false;


            // Measures on a copy of the view's paint, so changing the typeface leaves tv's own
            // paint alone. The returned width is that of the tight text bounds.
            private int measureTextWidth(TextView tv, Typeface typeface, String text) {
                TextPaint p = new TextPaint(tv.getPaint());
                p.setTypeface(typeface);

                Rect testSize = new Rect();
                p.getTextBounds(text, 0, text.length(), testSize);

                // reset acts on the copy only.
                p.reset();
                return testSize.width();
            }

            // Measures in a face rebuilt from the view's current typeface and style, matching how
            // the existing text is drawn.
            private int measureStyledTextWidth(TextView tv, String text) {
                return measureTextWidth(tv, Typeface.create(tv.getTypeface(), tv.getTypeface().getStyle()), text);
            }

            // Works on the last visible line, which is index maxLines - 1 in the layout. The width
            // budget is the view width minus the width of the bold " more"; for example, 600 px
            // with an 80 px link leaves 520 px. While the line measures at least 520, fitEnd moves
            // back to the last whitespace before it and the line is measured again. If there is no
            // whitespace past index 0, the loop stops and returns the last fitEnd, even if that
            // line is still too wide.
            private int findFittingLineEnd(TextView tv, Typeface typeface, String moreText) {
                int maxLines = TextViewCompat.getMaxLines(tv);
                int lineStart = tv.getLayout().getLineStart(maxLines - 1);
                int lineEnd = tv.getLayout().getLineEnd(maxLines - 1);
                int maxWidth = tv.getWidth() - measureTextWidth(tv, typeface, moreText);
                int fitEnd = lineEnd;
                String textFullString = tv.getText().toString();
                String lastLine = textFullString.substring(lineStart, lineEnd);

                while (measureStyledTextWidth(tv, lastLine) >= maxWidth) { // find the last whitespace character, and thats where we'll cut our text for the moreText to fit inside the TextView
                    int whitespaceIdx = findLastWhitespace(textFullString, lineStart, fitEnd - 1); // start looking for whitespace from lineStart to fitEnd, going backwards
                    if (whitespaceIdx > 0) {
                        fitEnd = whitespaceIdx;
                        lastLine = textFullString.substring(lineStart, fitEnd);
                    }
                    else {
                        break;
                    }
                }
                return fitEnd;
            }

            // Clamps start and end into the string, then scans backwards from end. It returns the
            // first whitespace index it finds, or -1 when there is none in [start, end].
            private int findLastWhitespace(String s, int start, int end) {
                start = (start < 0) ? 0 : start;
                end = (end >= s.length()) ? s.length() - 1 : end;
                char[] chars = s.toCharArray();
                int idx = end;
                while (idx >= start) {
                    if (Character.isWhitespace(chars[idx]))
                        return idx;
                    --idx;
                }
                return -1;
            }

            @Override
            public void onGlobalLayout() {
                if (layoutDone) {
                    Log.wtf(TAG, "setMoreAtFinal ViewTreeObserver was run but not removed - removing now");
                    tv.getViewTreeObserver().removeOnGlobalLayoutListener(this);// keeps this ViewTreeObserver from triggering more than once
                    return;
                }
                try {
                    // Removing the listener first means the body runs once, even if a later step
                    // throws. Such an exception is caught and leaves layoutDone false.
                    tv.getViewTreeObserver().removeOnGlobalLayoutListener(this);// keeps this ViewTreeObserver from triggering more than once

                    // Both tests amount to lineCount >= maxLines. For example, with a limit of 3
                    // lines, a text of 3 or more lines is cut and a 2-line text is left as is.
                    if (tv.getLineCount() > TextViewCompat.getMaxLines(tv) - 1
                            && tv.getLineCount() >= TextViewCompat.getMaxLines(tv)) {
                        // The leading space separates the link from the kept text.
                        String moreText = " " + getString(R.string.user_info_more);
                        Typeface boldTypeface = Typeface.create(tv.getTypeface(), Typeface.BOLD);

                        int fitEnd = findFittingLineEnd(tv, boldTypeface, moreText);

                        // The prefix is a subSequence of the current text, so any styling already
                        // in it is kept. Its length is fitEnd, which is where the appended link
                        // starts.
                        SpannableStringBuilder stringBuilder =
                                new SpannableStringBuilder()
                                        .append(tv.getText().subSequence(0, fitEnd))
                                        .append(StringUtils.color(Utils.getContext().getResources().getColor(R.color.link), moreText));
                        // Bolds exactly the appended link range, from fitEnd to fitEnd plus the
                        // link length.
                        stringBuilder.setSpan(new StyleSpan(Typeface.BOLD), fitEnd, fitEnd + moreText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                        tv.setText(stringBuilder);

                        if (addHyperlink) {
                            LogUtils.LOGI(TAG, "[setMoreAtFinal]: setClick...");
                            tv.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The fragment_type extra carries
                                    // R.id.fragment_type_extra_space, and the title and text go
                                    // under UserExtraSpaceFragment's key constants. The activity
                                    // is started with request code 0.
                                    Intent i = new Intent(BildkontakteApp.getContext(), BasePopUpActivity.class);
                                    i.putExtra("fragment_type", R.id.fragment_type_extra_space);
                                    i.putExtra(UserExtraSpaceFragment.extraTitleKey, dialogTitle);
                                    i.putExtra(UserExtraSpaceFragment.extraDescriptionKey, dialogTxt);
                                    startActivityForResult(i, 0);
                                }
                            });
                        }
                    }
                    layoutDone = true;
                }
                catch (Exception e) {
                }
            }


        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment returns the view and the container adds it.
        rootView = inflater.inflate(R.layout.fragment_user_info, container, false);


        // Runs UserInfoFragment$$ViewInjector.inject on this fragment, so every bound field is set
        // before onViewCreated. An id missing from the layout throws here.
        ButterKnife.inject(this, rootView);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // countryValues must be built before populateFields, which looks up country codes in it.
        countryValues = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.country_values)));
        userData = new UserDataModel();
        // Rebuilds the model from the Bundle made in newInstance, and does so on every view
        // creation.
        userData.fromBundle(getArguments());

        populateFields();
        // Fonts are set after the texts are filled.
        applyFonts(rootView);
    }

    /**
     * Invoked by the report view's click listener in the injector. It needs the fragment to be
     * attached to an activity, and it passes the shown user's id and nickname to the dialog.
     */
    void reportUser() {
        ReportUserDialogFragment.Companion.show(getActivity().getSupportFragmentManager(), userData.getId(), userData.getNickname());
    }

    /**
     * An empty marker event with no data, posted on the default EventBus each time populateFields
     * finishes.
     */
    public static class UserInfoChangedEvent {
    }
}
