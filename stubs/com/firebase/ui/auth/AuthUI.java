// Stand-in for FirebaseUI Auth's entry point (the library and its sign-in service are not available
// here), with the member names the app calls. Sign-out completes at once; the sign-in intent opens
// SignInActivity, which comes back cancelled.
package com.firebase.ui.auth;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.auth.FirebaseAuth;

import java.util.ArrayList;
import java.util.List;

public class AuthUI {

    private static final AuthUI INSTANCE = new AuthUI();

    public static AuthUI getInstance() {
        return INSTANCE;
    }

    /** Signs the current user out. */
    public Task<Void> signOut(Context context) {
        FirebaseAuth.getInstance().signOut();
        return Tasks.forResult(null);
    }

    public SignInIntentBuilder createSignInIntentBuilder() {
        return new SignInIntentBuilder();
    }

    /** Builds the sign-in request: the identity providers offered and the theme. */
    public static class SignInIntentBuilder {

        private final ArrayList<String> providers = new ArrayList<>();
        private int theme;

        public SignInIntentBuilder setAvailableProviders(List<IdpConfig> configs) {
            providers.clear();
            for (IdpConfig config : configs)
                providers.add(config.providerId);
            return this;
        }

        public SignInIntentBuilder setTheme(int themeRes) {
            theme = themeRes;
            return this;
        }

        public Intent build() {
            return new Intent()
                    .putStringArrayListExtra(SignInActivity.EXTRA_PROVIDERS, providers)
                    .putExtra(SignInActivity.EXTRA_THEME, theme);
        }
    }

    /** One identity provider offered by the sign-in screen. */
    public static class IdpConfig {

        final String providerId;

        IdpConfig(String providerId) {
            this.providerId = providerId;
        }

        public static class e_2 {
            public IdpConfig build() {
                return new IdpConfig("e_2");
            }
        }

        public static class c_2 {
            public IdpConfig build() {
                return new IdpConfig("c_2");
            }
        }
    }
}
