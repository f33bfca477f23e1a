// Stand-in for FirebaseUI Auth's sign-in result (the library is not available here).
package com.firebase.ui.auth.data.model;

import com.firebase.ui.auth.IdpResponse;

public class FirebaseAuthUIAuthenticationResult {

    private final Integer resultCode;
    private final IdpResponse idpResponse;

    public FirebaseAuthUIAuthenticationResult(Integer resultCode, IdpResponse idpResponse) {
        this.resultCode = resultCode;
        this.idpResponse = idpResponse;
    }

    public IdpResponse getIdpResponse() {
        return idpResponse;
    }

    public Integer getResultCode() {
        return resultCode;
    }
}
