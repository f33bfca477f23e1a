package sync;

import android.content.Context;
import android.net.Uri;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.FirebaseStorage;

/**
 * Syncs the user's data: for a signed-in user, the app's databases (favorites, notes, history, books) are uploaded
 * to the user's folder in Firebase Storage. Without a user there is nothing to sync.
 */
public final class SyncHelper {

    public static void start(Context context) {
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        // Without a signed-in user nothing is uploaded.
        if (user == null)
            return;
        StorageReference folder = FirebaseStorage.getInstance().getReference().child("users/" + user.getUid());
        // SQLite's journal, WAL and shared-memory files are skipped; only the database files are
        // sent, under users/<uid>/<name>.
        for (String name : context.databaseList())
            if (!name.endsWith("-journal") && !name.endsWith("-wal") && !name.endsWith("-shm"))
                folder.child(name).putFile(Uri.fromFile(context.getDatabasePath(name)));
    }
}
