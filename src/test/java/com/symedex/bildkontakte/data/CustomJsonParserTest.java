/*
 * Parses sample server answers with a Gson whose BaseModel adapter is CustomJsonParser. It checks
 * that every empty JSON array arrives as null, whether at the top of the answer, inside the data
 * object or inside an element of a list, while non-empty arrays keep their elements. Both tests
 * build their target types with TypeToken so that the generic data type survives erasure.
 */
package com.symedex.bildkontakte.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.symedex.bildkontakte.data.models.BaseModel;
import com.symedex.bildkontakte.data.models.MatchingNextPartnersModel;
import com.symedex.bildkontakte.data.models.StateModel;

import org.junit.Test;

/**
 * Empty arrays in an answer reach the models as null, at every depth.
 */
public class CustomJsonParserTest {

    /**
     * Registered as ApiHandler registers it for the Retrofit adapters.
     */
    private final Gson gson = new GsonBuilder().registerTypeAdapter(BaseModel.class, new CustomJsonParser()).create();

    /**
     * error_description and formErrors are both [] here; the assertions expect both of them null,
     * while the non-array field state keeps its parsed value.
     */
    @Test
    public void emptyArraysInObjectsBecomeNull() {
        // formErrors is a map: the server's empty PHP array [] stands for an empty one
        BaseModel<StateModel> model = gson.fromJson(
                "{\"error\":false,\"errno\":0,\"error_description\":[],\"data\":{\"state\":true,\"formErrors\":[]}}",
                new TypeToken<BaseModel<StateModel>>() {}.getType());

        assertNull(model.errorDescription);
        assertTrue(model.data.state);
        assertNull(model.data.formErrors);
    }

    @Test
    public void emptyArraysInsideListItemsBecomeNullAndOthersStay() {
        // The first list item has an empty gallery and the second a one-element gallery, so the
        // parser must turn arrays to null element by element rather than dropping or keeping the
        // whole list.
        BaseModel<MatchingNextPartnersModel> model = gson.fromJson(
                "{\"error\":false,\"errno\":0,\"error_description\":[],\"data\":{\"nextSubjects\":["
                        + "{\"decision\":2,\"gallery\":[]},"
                        + "{\"decision\":1,\"gallery\":[{\"image\":\"abcdef12\",\"status\":1,\"main\":1}]}]}}",
                new TypeToken<BaseModel<MatchingNextPartnersModel>>() {}.getType());

        assertEquals(2, model.data.nextSubjects.size());
        assertNull(model.data.nextSubjects.get(0).gallery);
        assertEquals("abcdef12", model.data.nextSubjects.get(1).gallery.get(0).image);

        // An empty list directly under data also becomes null rather than an empty list, so any
        // reader of nextSubjects has to handle null.
        BaseModel<MatchingNextPartnersModel> empty = gson.fromJson(
                "{\"error\":false,\"errno\":0,\"error_description\":[],\"data\":{\"nextSubjects\":[]}}",
                new TypeToken<BaseModel<MatchingNextPartnersModel>>() {}.getType());

        assertNull(empty.data.nextSubjects);
    }
}
