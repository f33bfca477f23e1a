// Stand-in for a Firebase Cloud Storage reference (the service is not available here): a path in a store kept in
// memory; putFile keeps the file's bytes under the reference's path.
package com.google.firebase.storage;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class StorageReference {

    static final Map<String, byte[]> STORE = new ConcurrentHashMap<>();

    private final String path;

    StorageReference() {
        this("");
    }

    private StorageReference(String path) {
        this.path = path;
    }

    public StorageReference child(String name) {
        return new StorageReference(path.isEmpty() ? name : path + "/" + name);
    }

    public Task<Void> putFile(Uri uri) {
        try {
            // This copies the file at once and returns a finished Task, not Firebase's UploadTask.
            STORE.put(path, Files.readAllBytes(new File(uri.getPath()).toPath()));
            return Tasks.forResult(null);
        } catch (IOException e) {
            return Tasks.forException(e);
        }
    }
}
