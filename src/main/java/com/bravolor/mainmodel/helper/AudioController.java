package com.bravolor.mainmodel.helper;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import app.core.Item;
import app.core.ToolbarItem;

/**
 * Toolbar entry 1: keeps the item for offline use (its content saved under files/downloads) or
 * removes it, and shows the state. The caller records the new state through its Callback.
 */
public class AudioController extends ToolbarItem {

    public interface Callback {
        void onDeleted();

        void onDownloaded();
    }

    public AudioController() {
        super(1);
    }

    public void setDownloaded(boolean downloaded) {
        active = downloaded;
    }

    /** Deletes the offline copy when isDownloaded, else saves one; reports on the main thread. */
    public void toggleDownload(boolean isDownloaded, int itemId, Context context, Callback callback) {
        if (context == null) return;
        // The application context outlives the screen that started the toggle.
        Context app = context.getApplicationContext();
        Handler main = new Handler(Looper.getMainLooper());
        // File and database work run off the main thread. The active state and the callback are
        // touched only on the main thread.
        new Thread(() -> {
            File file = new File(new File(app.getFilesDir(), "downloads"), itemId + ".html");
            if (isDownloaded) {
                // onDeleted follows whether or not a file existed.
                file.delete();
                main.post(() -> {
                    setDownloaded(false);
                    callback.onDeleted();
                });
                return;
            }
            Item item = DictionaryHelper.getInstance(app).getItem(itemId, false, false);
            // A missing item ends silently: no callback, and the state is unchanged.
            if (item == null) return;
            file.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(file)) {
                // Writes the stored bytes as they are, i.e. the item's UTF-8 HTML.
                out.write(item.contentBytes);
            } catch (IOException e) {
                // A failed write reports nothing and leaves the state unchanged.
                return;
            }
            main.post(() -> {
                setDownloaded(true);
                callback.onDownloaded();
            });
        }).start();
    }
}
