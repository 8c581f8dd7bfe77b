/*
 * Downloads one URL to a named file on external storage in the background, showing a progress
 * dialog and holding a partial wake lock while it runs. onPreExecute takes the lock and shows the
 * dialog. doInBackground streams the body to disk and publishes percentages to onProgressUpdate.
 * onPostExecute or onCancelled then releases the lock and dismisses the dialog. doInBackground
 * returns null for success or an error text, and onPostExecute turns that into a listener call, so
 * setListener must be called before execute.
 */
package com.elrefen.roshan.roshanlivetv.networks;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.PowerManager;
import android.util.Log;

import com.elrefen.roshan.roshanlivetv.interfaces.NetworkListener;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadTask extends AsyncTask<String, Integer, String> {

    private Context context;
    private PowerManager.WakeLock mWakeLock;
    private ProgressDialog mProgressDialog;
    private NetworkListener listener;
    private String filename;

    /**
     * The ProgressDialog belongs to the caller; this task only shows, updates and dismisses it.
     * name is the bare file name appended to the storage path.
     */
    public DownloadTask(Context context,ProgressDialog mProgressDialog, String name) {
        this.context = context;
        this.mProgressDialog = mProgressDialog;
        filename = name;
    }

    @Override
    protected String doInBackground(String... sUrl) {
        InputStream input = null;
        OutputStream output = null;
        HttpURLConnection connection = null;
        try {
            URL url = new URL(sUrl[0]);
            connection = (HttpURLConnection) url.openConnection();
            connection.connect();

            // expect HTTP 200 OK, so we don't mistakenly save error report
            // instead of the file
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return "Server returned HTTP " + connection.getResponseCode()
                        + " " + connection.getResponseMessage();
            }

            // this will be useful to display download percentage
            // might be -1: server did not report the length
            int fileLength = connection.getContentLength();

            // download the file
            input = connection.getInputStream();

            // Uses the external storage root when it is writable and otherwise the fixed fallback
            // path; either way FileOutputStream creates or overwrites the file.
            if (Environment.getExternalStorageDirectory().canWrite()) {
                Log.w("Info: ", Environment.getExternalStorageDirectory().getPath());
                output = new FileOutputStream(Environment
                        .getExternalStorageDirectory().getPath()
                        + "/" + filename);
            } else {
                output = new FileOutputStream("/sdcard/" + filename);
            }

            byte data[] = new byte[4096];
            long total = 0;
            int count;
            while ((count = input.read(data)) != -1) {
                // stop if the task was cancelled
                if (isCancelled()) {
                    // A cancelled task returns null here, but AsyncTask then calls onCancelled
                    // instead of onPostExecute, so the listener is not called.
                    input.close();
                    return null;
                }
                // total is a long, so total * 100 does not overflow for large files; e.g. 2048 of
                // 8192 bytes gives 2048 * 100 / 8192 = 25 percent. When the length is unknown (-1)
                // or zero, no progress is published.
                total += count;
                // publishing the progress....

                if (fileLength > 0) publishProgress((int) (total * 100 / fileLength));
                try {
                    output.write(data, 0, count);
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            // Any failure, such as a malformed URL or an output file that cannot be opened,
            // becomes its toString text, which onPostExecute reports after its own prefix.
            return e.toString();
        } finally {
            // Both streams are closed before the connection is disconnected, on the early returns
            // as well as on normal completion.
            try {
                if (output != null) output.close();
                if (input != null) input.close();
            } catch (IOException ignored) {
            }

            if (connection != null) connection.disconnect();
        }
        return null;
    }


    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // take CPU lock to prevent CPU from going off if the user presses the power button during download
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getName());
        mWakeLock.acquire();
        mProgressDialog.show();
    }

    @Override
    protected void onProgressUpdate(Integer... progress) {
        super.onProgressUpdate(progress);
        mProgressDialog.setIndeterminate(false);
        mProgressDialog.setMax(100);
        mProgressDialog.setProgress(progress[0]);
    }

    @Override
    protected void onPostExecute(String result) {
        // Releases the lock on normal completion; onCancelled does the same on the cancel path, so
        // each path releases it once.
        mWakeLock.release();
        mProgressDialog.dismiss();
        if (result != null)
            listener.onError("Unable to Download the file: " + result);
        else
            listener.onSuccess(Environment.getExternalStorageDirectory().getPath() + "/" + filename);
    }

    @Override
    protected void onCancelled() {
        mWakeLock.release();
        mProgressDialog.dismiss();
    }

    public void setListener(NetworkListener listener) {
        this.listener = listener;
    }
}
