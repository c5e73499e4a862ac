/*
 * Stand-in for nispok Snackbar (com.nispok.snackbar.Snackbar), because the served com.nispok:snackbar
 * 2.11.0 calls the old android.support library (absent here) every time a snackbar is shown. It
 * collects the settings the app makes and shows them with material's
 * com.google.android.material.snackbar.Snackbar (SnackbarManager.show). Only the members the app calls.
 */
package com.nispok.snackbar;

import android.content.Context;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.nispok.snackbar.listeners.ActionClickListener;

public class Snackbar {

    public enum SnackbarDuration {
        LENGTH_SHORT(com.google.android.material.snackbar.Snackbar.LENGTH_SHORT);

        final int materialDuration;

        SnackbarDuration(int materialDuration) {
            this.materialDuration = materialDuration;
        }
    }

    private final Context context;
    private CharSequence text = "";
    private SnackbarDuration duration = SnackbarDuration.LENGTH_SHORT;
    private CharSequence actionLabel;
    private int actionColorResource;
    private ActionClickListener actionListener;

    private Snackbar(Context context) {
        this.context = context;
    }

    public static Snackbar with(Context context) {
        return new Snackbar(context);
    }

    public Snackbar text(CharSequence text) {
        this.text = text;
        return this;
    }

    public Snackbar duration(SnackbarDuration duration) {
        this.duration = duration;
        return this;
    }

    public Snackbar actionLabel(CharSequence actionLabel) {
        this.actionLabel = actionLabel;
        return this;
    }

    public Snackbar actionColorResource(int colorResource) {
        this.actionColorResource = colorResource;
        return this;
    }

    public Snackbar actionListener(ActionClickListener listener) {
        this.actionListener = listener;
        return this;
    }

    /**
     * Shows this snackbar at the bottom of the given view's window content; an action is shown
     * only when it has a label. Must run on the main thread.
     */
    void showOn(View view) {
        com.google.android.material.snackbar.Snackbar snackbar =
                com.google.android.material.snackbar.Snackbar.make(view, text, duration.materialDuration);
        if (actionLabel != null) {
            snackbar.setAction(actionLabel, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (actionListener != null) {
                        actionListener.onActionClicked(Snackbar.this);
                    }
                }
            });
            if (actionColorResource != 0) {
                snackbar.setActionTextColor(ContextCompat.getColor(context, actionColorResource));
            }
        }
        snackbar.show();
    }
}
