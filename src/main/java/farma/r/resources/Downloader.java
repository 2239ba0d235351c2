/*
 * Streams the body of an HTTP GET into a file in 1 KB chunks, reports the running byte count and
 * the total to a ChiamataPOSTPDF after each chunk, and stops early when that task is cancelled.
 */
package farma.r.resources;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

import farma.r.free.fragments.promo.mainPromoFragment.ChiamataPOSTPDF;

/**
 * Downloads a file for ChiamataPOSTPDF, reporting the progress through the task.
 */
public class Downloader {
	ChiamataPOSTPDF task;

	public Downloader(ChiamataPOSTPDF task){
		this.task = task;
	}

	public void DownloadFile(String url, File file) throws IOException {
		HttpResponse response = new DefaultHttpClient().execute(new HttpGet(url));
		HttpEntity entity = response.getEntity();
		// getContentLength is negative when the server sends no length, so the task can receive a
		// total of -1.
		int total = (int) entity.getContentLength();
		int downloaded = 0;
		InputStream in = entity.getContent();
		OutputStream out = new FileOutputStream(file);
		try {
			byte[] buffer = new byte[1024];
			int len;
			// The cancel check runs before each write, so a cancelled download stops and leaves a
			// partial file on disk.
			while ((len = in.read(buffer)) > 0 && !task.isCancelled()) {
				out.write(buffer, 0, len);
				downloaded += len;
				task.publish(downloaded, total);
			}
		} finally {
			out.close();
			in.close();
		}
	}
}
