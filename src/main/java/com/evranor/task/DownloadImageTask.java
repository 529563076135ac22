/*
 * Downloads one image from a URL in the background and writes it to a file named after the multi
 * map id held in AppState, with a progress window shown while it runs. The constructor's type
 * picks the destination: 0 for the overlay image path, 1 for the coverage overlay image path.
 * doInBackground returns true only when the whole stream has been copied. onPostExecute then
 * closes the window and either calls the listener or shows a failure message.
 */
package com.evranor.task;

import android.content.Context;
import android.os.AsyncTask;

import com.evranor.common.AppState;
import com.evranor.ui.ProgressWindow;
import com.evranor.utils.DirectoryUtil;
import com.evranor.utils.GeneralUtils;

import java.io.BufferedInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Downloads an overlay image of the selected multi map to local storage.
 */
public class DownloadImageTask extends AsyncTask<String, Void, Boolean> {
    /**
     * Called on the UI thread, and only after a successful download.
     */
    public interface DownloadCompletedListener {
        void onDownloadFinished();
    }

    private int overlayType;
    private Context context;
    private DownloadCompletedListener completedListener;

    public DownloadImageTask(Context context, DownloadCompletedListener listener, int type) {
        this.context = context;
        completedListener = listener;
        overlayType = type;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        ProgressWindow.show(context, "Downloading overlays...");
    }

    @Override
    protected Boolean doInBackground(String... urls) {
        String filePath = "";
        try {
            // Only the first URL passed to execute is used. Calling execute with none throws here,
            // and the catch turns that into false.
            URL url = new URL(urls[0]);
            // Type 0 or 1 picks the file. No other value assigns a path.
            if (overlayType == 0) {
                filePath = DirectoryUtil.getOverlayImagePath(context,
                    "" + AppState.getInstance().selectedMultiMapId);
            } else if (overlayType == 1) {
                filePath = DirectoryUtil.getCoverageOverlayImagePath(context,
                        "" + AppState.getInstance().selectedMultiMapId);
            }
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            // The connect timeout is 10000 ms (10 s).
            urlConnection.setConnectTimeout(10000);
            urlConnection.connect();
            // try-with-resources closes both streams before the finally disconnects, even when a
            // read or write fails.
            try (InputStream inputStream = new BufferedInputStream(urlConnection.getInputStream());
                    OutputStream outStream = new FileOutputStream(filePath)) {
                // Copies in 1024-byte chunks and writes only the bytes actually read. A final
                // short read of 300 bytes writes 300, not 1024.
                byte data[] = new byte[1024];
                int count;
                while ((count = inputStream.read(data)) != -1) {
                    outStream.write(data, 0, count);
                }
                outStream.flush();
                return true;
            } finally {
                urlConnection.disconnect();
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached only after an exception, because the success path returns inside the inner try.
        return false;
    }


    /**
     * Closes the progress window, then tells the listener on the UI thread once the image is
     * stored; a failed download only shows a message.
     */
    protected void onPostExecute(Boolean downloaded) {
        super.onPostExecute(downloaded);
        ProgressWindow.close();
        if (!downloaded) {
            GeneralUtils.displayMessage(context, "Failed to download overlay image");
        } else if (completedListener != null) {
            completedListener.onDownloadFinished();
        }
    }

}
