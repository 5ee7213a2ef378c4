/*
 * Shows the fixed text City not found with an OK button whose listener is null, so pressing it
 * only closes the dialog.
 */
package com.telrirex.techno.apps.weather.forecast.update.widget;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

/**
 * Tells that no city matches the typed name.
 */
public class CityNotFoundDialogFragment extends DialogFragment {
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setMessage("City not found")
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
