package com.rennelia.sharefile.fmanager.media;

import android.os.AsyncTask;

/**
 * Base of the thumbnail loaders. Loaders are started with
 * executeOnExecutor(MediaAsync.THREAD_POOL_EXECUTOR, path) so they run in parallel.
 */
public abstract class MediaAsync<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {
}
