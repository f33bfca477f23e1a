// Stand-in for FirebaseUI Auth's sign-in activity-result contract (the library is not available here):
// starts the sign-in screen with the built request and turns its answer into a SignInResult.
package authcontract;

import android.content.Context;
import android.content.Intent;

import androidx.activity.result.contract.ActivityResultContract;

import com.firebase.ui.auth.IdpResponse;
import com.firebase.ui.auth.SignInActivity;

import authresult.SignInResult;

public class SignInContract extends ActivityResultContract<Intent, SignInResult> {

    @Override
    public Intent createIntent(Context context, Intent input) {
        return new Intent(input).setClass(context, SignInActivity.class);
    }

    @Override
    public SignInResult parseResult(int resultCode, Intent intent) {
        return new SignInResult(IdpResponse.fromResultIntent(intent), resultCode);
    }
}
