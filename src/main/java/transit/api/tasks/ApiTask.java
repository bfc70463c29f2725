package transit.api.tasks;

import android.os.AsyncTask;

/**
 * A request to the transit web services, run off the main thread and reported to its callback
 * there: onStart before it, onResult with the answer (null after an error), onCancel instead when
 * it is cancelled.
 */
public abstract class ApiTask<T> extends AsyncTask<Void, Void, T> {
    private final Callback<T> callback;

    public interface Callback<T> {
        void onStart();

        void onCancel();

        void onResult(T result);
    }

    protected ApiTask(Callback<T> callback) {
        this.callback = callback;
    }

    protected abstract T request() throws Exception;

    @Override
    protected void onPreExecute() {
        callback.onStart();
    }

    @Override
    protected T doInBackground(Void... voids) {
        try {
            return request();
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    protected void onCancelled() {
        callback.onCancel();
    }

    @Override
    protected void onPostExecute(T result) {
        callback.onResult(result);
    }
}
