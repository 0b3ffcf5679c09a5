package io.nn.neun

import android.os.AsyncTask

// doInBackground runs off the main thread, onPostExecute on it.
abstract class BackgroundTask<Params, Result> : AsyncTask<Params, Void, Result>()
