/*
 * Stand-in for nispok Snackbar's ActionClickListener (com.nispok.snackbar.listeners), because the served
 * com.nispok:snackbar 2.11.0 calls the old android.support library (absent here) every time a snackbar
 * is shown. Called when the snackbar's action is clicked.
 */
package com.nispok.snackbar.listeners;

import com.nispok.snackbar.Snackbar;

public interface ActionClickListener {
    void onActionClicked(Snackbar snackbar);
}
