// Stand-in for Firebase Authentication's signed-in user (the service is not available here).
package com.google.firebase.auth;

public class FirebaseUser {

    private final String displayName;
    private final String email;

    public FirebaseUser(String displayName, String email) {
        this.displayName = displayName;
        this.email = email;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getEmail() {
        return email;
    }

    public String getUid() {
        // This throws on a null email, unlike Firebase, whose uid does not depend on the email.
        return Integer.toHexString(email.hashCode());
    }
}
