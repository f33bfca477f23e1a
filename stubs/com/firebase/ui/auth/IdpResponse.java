// Stand-in for FirebaseUI Auth's sign-in response (the library is not available here): carries the
// error the sign-in screen reported.
package com.firebase.ui.auth;

import android.content.Intent;

public class IdpResponse {

    static final String EXTRA_ERROR = "sign_in_error";

    private final Exception error;

    private IdpResponse(Exception error) {
        this.error = error;
    }

    /** The response in a sign-in result, or null when the result carries none. */
    public static IdpResponse fromResultIntent(Intent data) {
        if (data == null || !data.hasExtra(EXTRA_ERROR))
            return null;
        return new IdpResponse(new Exception(data.getStringExtra(EXTRA_ERROR)));
    }

    public Exception getError() {
        return error;
    }
}
