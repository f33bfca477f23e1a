// Stand-in for Firebase Cloud Storage (not available here): hands out the root reference only.
package com.google.firebase.storage;

public class FirebaseStorage {

    private static final FirebaseStorage INSTANCE = new FirebaseStorage();

    private final StorageReference root = new StorageReference();

    public static FirebaseStorage getInstance() {
        return INSTANCE;
    }

    public StorageReference getReference() {
        return root;
    }
}
