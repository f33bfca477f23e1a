// Stand-in for FirebaseUI Auth's sign-in screen. There is no sign-in service here, so it finishes at
// once with RESULT_CANCELED and an error saying so.
package com.firebase.ui.auth;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class SignInActivity extends Activity {

    static final String EXTRA_PROVIDERS = "sign_in_providers";
    static final String EXTRA_THEME = "sign_in_theme";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED, new Intent().putExtra(IdpResponse.EXTRA_ERROR, "no sign-in service available"));
        finish();
    }
}
