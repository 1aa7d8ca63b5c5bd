/*
 * Downloads one URL to a local file on an AsyncTask background thread. It reports the start,
 * fractional progress and a final success flag to an OnDownloadListener. startDownload stores the
 * listener before executing, because onPreExecute calls it right away. An AsyncTask runs only
 * once, so each download needs a new instance.
 */
package cf.api;

import android.os.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadManager extends AsyncTask<Void, Void, Void>{
	
	public interface OnDownloadListener {
		public void onDownloadStarted();
		public void onDownloadFinish(boolean success);
		public void onDownloadProgress(float percentage);
	}
	
	String downloadUrl;
	File downloadFile;
	private boolean successful;
	OnDownloadListener listener;
	
	public DownloadManager(String downloadUrl, File downloadFile) {
		super();
		this.downloadUrl = downloadUrl;
		this.downloadFile = downloadFile;
		
		System.out.println("Url " + downloadUrl);
		System.out.println("File " + downloadFile.getAbsolutePath());
		
	}

	public void startDownload(OnDownloadListener listener) {
		this.listener = listener;
		this.execute();
	}
	
	@Override
	protected Void doInBackground(Void... arg0) {
		try {
			URL url = new URL(downloadUrl);
			// Reset first, so an exception anywhere below leaves false for onPostExecute.
			successful = false;
			HttpURLConnection c = (HttpURLConnection) url.openConnection();
			c.setRequestMethod("GET");
			c.setDoInput(true);
			c.connect();
			
			// The server can omit the length, giving -1; progress is then not reported.
			final int lengthOfFile = c.getContentLength();
			
			// The existing file is deleted first, so a failed download leaves a partial file or
			// none, never the old contents.
			if(downloadFile.exists()){
				downloadFile.delete();
			}
			
			FileOutputStream fos = new FileOutputStream(downloadFile);
			InputStream is = c.getInputStream();
			
			byte[] buffer = new byte[1024];
            int len1 = 0;
            
            long total = 0;
            
            while ((len1 = is.read(buffer)) != -1) {
            	total +=len1;
            	if (lengthOfFile > 0) {
            		// Reports a fraction from 0 to 1, not a percentage; for example, 512 of 2048
            		// bytes gives 0.25. This runs on the background thread.
            		listener.onDownloadProgress(((float)total/(float)lengthOfFile));
            	}
                fos.write(buffer, 0, len1);
            }
			
			fos.flush();
			fos.close();
			is.close();
			successful = true;

		} catch (Exception e) {
			e.printStackTrace();
			successful = false;
		}
		
		return null;
	}
	
	@Override
	protected void onPreExecute() {
		listener.onDownloadStarted();
	}
	
	@Override
	protected void onPostExecute(Void result) {
		listener.onDownloadFinish(successful);
	}
}
