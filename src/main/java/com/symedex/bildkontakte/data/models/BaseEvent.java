/*
 * Event holder pairing any object with an integer type and optional Bundle extras, with no setters
 * for its fields. The three-argument constructor also passes the extras to
 * BildkontakteApp.logParcelable. With the two-argument constructor, getExtras returns null.
 */
package com.symedex.bildkontakte.data.models;

import android.os.Bundle;

import com.symedex.bildkontakte.BildkontakteApp;

public class BaseEvent {
    private Object baseObject;
    private int type;
    private Bundle extras;

    public BaseEvent(Object baseObject, int type) {
        this.baseObject = baseObject;
        this.type = type;
    }

    public BaseEvent(Object baseObject, int type, Bundle extras) {
        this.baseObject = baseObject;
        this.type = type;
        this.extras = extras;
        BildkontakteApp.logParcelable(extras);
    }

    public Object getBaseObject() {
        return baseObject;
    }

    public Bundle getExtras() {
        return extras;
    }

    public int getType() {
        return type;
    }
}
