// Stand-in for the payment SDK's country picker (not available): a dialog listing R.array.CountryFlags
// ("calling code,ISO code"); a pick is handed to the hosting activity's MobileArts_CountrySelect.
package com.ma.paymentsdk;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import com.ma.paymentsdk.interfaces.MobileArts_CountrySelect;

public class SelectCountry extends DialogFragment {

    public static SelectCountry newInstance(int num) {
        SelectCountry dialog = new SelectCountry();
        Bundle args = new Bundle();
        args.putInt("num", num);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final String[] countries = getResources().getStringArray(R.array.CountryFlags);
        return new AlertDialog.Builder(getActivity())
                .setItems(countries, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String[] parts = countries[which].split(",");
                        ((MobileArts_CountrySelect) getActivity()).onCountrySelected(parts[1], parts[0]);
                    }
                })
                .create();
    }
}
