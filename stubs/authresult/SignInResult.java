// Stand-in for FirebaseUI Auth's sign-in result (the library is not available here).
package authresult;

import com.firebase.ui.auth.IdpResponse;

public class SignInResult {

    private final IdpResponse response;
    private final Integer resultCode;

    public SignInResult(IdpResponse response, Integer resultCode) {
        this.response = response;
        this.resultCode = resultCode;
    }

    public IdpResponse getResponse() {
        return response;
    }

    public Integer getResultCode() {
        return resultCode;
    }
}
