/*
 * Bundles a payload object, an int layer type and a Bundle of arguments, each assigned once by the
 * constructor.
 */
package com.symedex.bildkontakte.data.events;

import android.os.Bundle;

public class SpecialDetailLayerEvent {
    private Object data;
    private int layerType;
    private Bundle args;

    public SpecialDetailLayerEvent(Object data, int layerType, Bundle args) {
        this.data = data;
        this.layerType = layerType;
        this.args = args;
    }


    public Bundle getArgs() {
        return args;
    }

    public int getLayerType() {
        return layerType;
    }
}
