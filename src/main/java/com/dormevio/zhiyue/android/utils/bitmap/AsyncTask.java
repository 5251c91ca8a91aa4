package com.dormevio.zhiyue.android.utils.bitmap;

/**
 * The platform AsyncTask under the name the app's code uses.
 */
public abstract class AsyncTask<Params, Progress, Result> extends android.os.AsyncTask<Params, Progress, Result> {
}
