/*
 * Saves files that a WebView asks to download into the device download folder. onDownloadStart
 * works out a file name and starts an AsyncTask, which fetches the URL on a background thread and
 * streams it to a file. The task shows a toast when it starts and another when it succeeds. The
 * task passes its result to the UI-thread step as one "mimetype:path" string, with an empty path
 * meaning failure.
 */
package com.zentenia.erprevandroidclient;

import android.os.AsyncTask;
import android.util.Log;
import android.webkit.DownloadListener;

import com.zentenia.baseandroidclient.ActivityMain;
import com.zentenia.erprevandroidclient.tools.SaveDataAs;
import com.zentenia.erprevandroidclient.tools.Utilities;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadManager  implements DownloadListener {

    ActivityMain mContext;

       /**
        * Returns false for every input, so the check in BrowserApp.open never takes its early
        * return.
        */
       public boolean checkDirectDownloadURL(String baseulr,String path ) {
            return false;
        }

        public DownloadManager(ActivityMain activity) {
            this.mContext = activity;
        }

        /**
         * The file name is taken from the Content-Disposition header, with the URL as a fallback.
         * The four values are passed to the task positionally.
         */
        public void onDownloadStart(String url, String userAgent,
                                    String contentDisposition, String mimetype, long contentLength) {

            Log.d("directdownload2",url+" "+mimetype +" "+contentLength);
            String filename=Utilities.getFileNameFromContentDisposition( contentDisposition, url);
             // The order is url, filename, mimetype, userAgent; doInBackground reads objects 0 to
             // 3 in that order.
             String[] urldatas={url,filename,mimetype,userAgent};
            (new NetworkUsageThread()).execute(urldatas);

        }



        /**
         * onPreExecute and onPostExecute run on the UI thread, so they can show toasts;
         * doInBackground runs on a worker thread.
         */
        private class NetworkUsageThread extends AsyncTask {

          protected void  onPreExecute(){
              mContext.showToast("File Download Started. You would be notified when completed");
            }

            /**
             * Any exception, including a missing argument, ends in the catch block, which leaves
             * the path empty so no completion toast is shown.
             */
            protected Object doInBackground(Object[] objects) {

                String mimetype="";
                String cdisp="";
                String filepath="";

                try {


                        String acturl=objects[0].toString();
                        String filename=objects[1].toString();
                        mimetype=objects[2].toString();
                        String userAgent=objects[3].toString();

                        HttpURLConnection con = null;

                        URL url = new URL(acturl);
                        con = (HttpURLConnection) url.openConnection();

                        // The WebView's user agent is preferred, with the activity's own as the
                        // fallback when it is empty.
                        if(userAgent==null||userAgent.isEmpty())
                        con.setRequestProperty("User-Agent", mContext.UserAgent);
                        else
                        con.setRequestProperty("User-Agent", userAgent);


                    // Get the response
                    int responseCode = con.getResponseCode();

                    if (responseCode == -1) {
                        throw new IOException("Invalid Server Response ");
                    } else if (responseCode == HttpURLConnection.HTTP_NOT_FOUND) {
                        throw new IOException("The page/document was not found");
                    } else if (responseCode == HttpURLConnection.HTTP_SERVER_ERROR) {
                        throw new IOException("The server encountered some internal issues");
                    }

                // When no name was found at start, the response's own Content-Disposition header
                // is tried, and the MIME type is then derived from the resulting name.
                if(filename==null||filename.isEmpty()) {
                    cdisp = con.getHeaderField("content-disposition");
                    filename=Utilities.getFileNameFromContentDisposition(cdisp,acturl);
                    mimetype=Utilities.getMimeType(filename);
                }

                    // A last-resort name is built from Utilities.time(), so an unnamed download
                    // still gets a file.
                    if(filename==null||filename.isEmpty())
                        filename = "file_" + Utilities.time() + ".data";

                    filepath =  Utilities.getDownloadPath() + "/" + filename;

                    // The path goes through SaveDataAs.checkfileexistandincrement starting at 0,
                    // and the file is written to whatever path it returns.
                    filepath = SaveDataAs.checkfileexistandincrement(filepath, 0);

                    File outputFile=new File(filepath);
                    FileOutputStream fos = null;
                    try {
                         fos = new FileOutputStream(outputFile);
                    }catch(FileNotFoundException e){
                        e.printStackTrace();
                        throw e;
                    }

                    InputStream in = null;

                    try {
                        in = con.getInputStream();
                        byte[] buffer = new byte[1024];
                        int len = 0;
                        // Copies the body in chunks of up to 1024 bytes until read returns -1.
                        while ((len = in.read(buffer)) != -1) {
                            fos.write(buffer, 0, len);
                        }
                    } finally {

                        if (in != null) {
                            try {
                                in.close();
                            } catch (IOException ioio) {

                            }
                        }

                        fos.close();
                    }

                } catch (Exception k) {
                    k.printStackTrace();
                    // a failed download has no file to report as completed
                    filepath="";
                }
                // For example, a finished PDF yields "application/pdf:" followed by the full path,
                // and a failure yields the MIME type followed by ":" and nothing else.
                return mimetype+":"+filepath;
            }

            protected void onPostExecute(Object result){
                // Splitting with a limit of 2 keeps any colons in the path and keeps a trailing
                // empty part, so "text/html:" gives an empty vals[1].
                String[] vals=result.toString().split(":",2);
                String filepath=vals[1];
                if(!filepath.isEmpty()) {
                    mContext.showToast("File Download Completed. Check your downloads folder for:\n"+new File(filepath).getName());
                }
            }

        }
    }
