package com.evranor.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;

/**
 * Shows an image from a URL in an ImageView: the loader drawable first, then the image once it
 * has been downloaded off the main thread. Downloaded images are kept in a small memory cache.
 */
public class ImageLoader {

	/**
	 * LruCache counts entries here because sizeOf is not overridden, so it keeps at most 20
	 * bitmaps whatever their size.
	 */
	private static final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(20);

	public ImageLoader(Context context) {
		// Nothing to keep per loader: the cache is shared by all of them.
	}

	public void DisplayImage(String url, int loaderResId, ImageView imageView) {
		// The tag marks which URL the view waits for, so a reused view ignores older downloads.
		imageView.setTag(url);
		// LruCache rejects null keys, so a null URL skips the cache. Its download then fails and
		// the view keeps the loader drawable.
		Bitmap bitmap = url == null ? null : cache.get(url);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
			return;
		}
		// The loader drawable replaces any image a reused view still shows from its earlier URL.
		imageView.setImageResource(loaderResId);
		new LoadTask(imageView).execute(url);
	}

	private static class LoadTask extends AsyncTask<String, Void, Bitmap> {

		private final ImageView imageView;
		private String url;

		LoadTask(ImageView imageView) {
			this.imageView = imageView;
		}

		@Override
		protected Bitmap doInBackground(String... urls) {
			url = urls[0];
			try {
				InputStream in = new URL(url).openStream();
				Bitmap bitmap = BitmapFactory.decodeStream(in);
				in.close();
				if (bitmap != null) {
					cache.put(url, bitmap);
				}
				return bitmap;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			// Only a view still tagged with this URL takes the bitmap. A failed download, or a
			// view since given another URL, is left as it is.
			if (bitmap != null && url.equals(imageView.getTag())) {
				imageView.setImageBitmap(bitmap);
			}
		}
	}
}
