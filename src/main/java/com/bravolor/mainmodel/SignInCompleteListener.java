/*
 * Completion listener for the sign-out started in MainActivity.onSignOutConfirmed; whether or not
 * the task succeeded, it shows the sign-out toast and refreshes the drawer header through the
 * activity's package-private bridge.
 */
package com.bravolor.mainmodel;

import android.widget.Toast;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import com.bravolor.mainmodel.R;

class SignInCompleteListener implements OnCompleteListener {

    final MainActivity activity;

    SignInCompleteListener(MainActivity
                                   activity) {

        this.activity = activity;

    }


    @Override
    public void onComplete(Task task) {

        Toast.makeText(activity, R.string.sign_out_success,
                Toast.LENGTH_SHORT).show();

        MainActivity.refreshNavHeaderFromOutside(activity);

    }
}
