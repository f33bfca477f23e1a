// Stand-in for a Firebase Cloud Storage reference (not available here); no member of it is called.
package com.google.firebase.storage;

public class StorageReference {

    StorageReference() {
    }
}
