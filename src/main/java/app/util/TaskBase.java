package app.util;

import android.os.AsyncTask;

/** A background task: doInBackground on a worker thread, onPostExecute on the main thread. */
public abstract class TaskBase<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {
}
