package com.evranor.task;

import android.content.Context;
import android.os.AsyncTask;

import com.evranor.requests.WebServiceClient;
import com.evranor.requests.WebServiceMethod;
import com.evranor.ui.ProgressWindow;

/**
 * Provides a simple approach for making asynchronous web service calls and in
 * order to complete web service request and parsing response data. Enables the
 * user to generate a unique task Id. Displays progress dialog while background
 * task executes and hides it after its execution (if provided implementation of
 * WebServiceTaskListener.
 */
public class WebServiceTask extends AsyncTask<WebServiceMethod, Integer, WebServiceMethod> {

    /**
     * Provides a simple interface for WebServiceTask completion and message display.<br/>
     */
    public interface WebServiceTaskListener {
        /**
         * Invoke when web service task completes successfully.
         * @param taskId
         * Unique task Id for identifying this task.
         * @param result
         * Parsed web service response.
         */
        public void onTaskCompleted(int taskId, WebServiceMethod result);

        /**
         * Invoke when web service task is cancelled.
         * @param taskId
         * Unique task Id for identifying this task.
         */
        public void onTaskCancelled(int taskId);
        
        /**
         * Invoke before task execution. (Better with progress bar display).
         * @param taskId
         * Unique task Id for identifying this task.
         * @return
         * String.
         */
        public String onDisplayMessage(int taskId);
    }


    private WebServiceTaskListener listener = null;
    private WebServiceClient client = null;
    private Context context = null;

    private int taskid = 0;

    public WebServiceTask(Context context, WebServiceClient webServiceClient, int taskId, WebServiceTaskListener listener) {
        super();
        this.context = context;
        this.client = webServiceClient;
        this.taskid = taskId;
        this.listener = listener;
    }

    public static  WebServiceTask createTask(Context context, int taskId, WebServiceClient webServiceClient,
            WebServiceTaskListener listener) {
        return new WebServiceTask(context, webServiceClient, taskId, listener);
    }

    @Override
    protected WebServiceMethod doInBackground(WebServiceMethod... params) {

        // Execute Web Service Request
        if (client != null) {
            // The returned status code is ignored; listeners receive the method object and must
            // judge success from its parsed fields.
            client.executeMethod(params[0]);
        }
        // Returned even when client is null, so onTaskCompleted still fires with an unparsed
        // method.
        return params[0];
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        // The listener is told of cancellation only; the progress window is not closed on this
        // path.
        if (listener != null)
            listener.onTaskCancelled(taskid);

    }

    @Override
    protected void onPostExecute(WebServiceMethod result) {
        // Closed before the listener runs so that a listener starting another task can show its
        // own window.
        ProgressWindow.close();
        // Complete Task
        if (listener != null)
            listener.onTaskCompleted(taskid, result);
        super.onPostExecute(result);
    }

    @Override
    protected void onPreExecute() {
        if (listener != null) {
            String message = listener.onDisplayMessage(taskid);
            // Show progress window.
            if (!ProgressWindow.isShowing() && message != null && message.trim().length() > 0) {
                ProgressWindow.show(context, message);
            }
        }
        super.onPreExecute();
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
    }
}
