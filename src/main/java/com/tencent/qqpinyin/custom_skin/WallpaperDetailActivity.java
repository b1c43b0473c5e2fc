/*
 * Wallpaper preview screen. It requires external storage, then starts a background task that
 * fetches the wallpaper's details for the id in the intent and picks the image URL that matches
 * the screen width. The task downloads that image into a folder on the SD card, or reuses a file
 * already there, and decodes it. When the task ends, the image is shown and saving is enabled, or
 * a failure toast appears. Save returns the file's Uri as result data; cancel returns
 * RESULT_CANCELED.
 */
package com.tencent.qqpinyin.custom_skin;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.data.User;
import com.tencent.qqpinyin.data.UserManager;
import com.tencent.qqpinyin.custom_skin.util.CustomerSkinUtil;
import com.tencent.qqpinyin.network.ConfigApiClient;
import com.tencent.qqpinyin.skinstore.activity.base.BaseActivity;
import com.tencent.qqpinyin.skinstore.http.HttpAsyncTask;
import com.tencent.qqpinyin.util.StorageUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WallpaperDetailActivity extends BaseActivity implements
		View.OnClickListener {
	private ImageView wallpaperView;
	private String provider;
	private ImageButton cancelButton;
	private ImageButton saveButton;
	/**
	 * Set in onDestroy. A download that finishes after the activity is destroyed skips every UI
	 * update.
	 */
	private boolean destroyed = false;
	private TextView providerText;
	private Bitmap wallpaperBitmap;
	private Uri resultUri;
	private ProgressView loadingView;
	
	/**
	 * Runs loadWallpaperInfo off the UI thread and hands its Boolean to onPostExecute, which
	 * updates the screen.
	 */
	private final class WallpaperDownloadTask extends HttpAsyncTask {
		@Override
		protected final Object doInBackground(Object[] inParams) {
			return this.loadWallpaperInfo((String[]) inParams);
		}
		
		@Override
		protected final void onPostExecute(Object inResult) {
			final Boolean result = (Boolean) inResult;
			
			if (!WallpaperDetailActivity.this.destroyed) {
				// Just update the UI here
				if (result) {
					WallpaperDetailActivity.this.loadingView.setAlpha(0);
					WallpaperDetailActivity.this.wallpaperView.setImageBitmap(
							WallpaperDetailActivity.this.wallpaperBitmap);
					WallpaperDetailActivity.this.saveButton.setEnabled(true);
				} else {
					Toast.makeText(
							WallpaperDetailActivity.this.getApplicationContext(),
							R.string.download_fail, 
							Toast.LENGTH_LONG)
						.show();
				}
				
				// Reached only while the activity is not destroyed.
				super.onPostExecute(result);
			}
		}

		/**
		 * Returns true only when the details parse and the chosen image is downloaded or found on
		 * disk; a null response or a JSON error gives false.
		 */
		private Boolean loadWallpaperInfo(String... inParams) {
			boolean result = false;
			final String id = inParams[0];
			String response = null;
			final User user = UserManager.getInstance().getCurrentUser();
			ConfigApiClient.getInstance();
			response = 
					ConfigApiClient.getInstance().fetchBizhiDetail(
							WallpaperDetailActivity.this, 
							user, 
							Integer.decode(id));
			
			if (null == response) {
				result = false;
			} else {
				try {
					final JSONObject object = new JSONObject(response);
					final WallpaperResponse wallpaperResponse = new WallpaperResponse();
					// The response needs status, msg, timestamp and a data array whose entries
					// each have id, pic_type and pic_url; any missing key throws JSONException and
					// the load fails.
					wallpaperResponse.setStatus(object.getInt("status"));
					wallpaperResponse.setMsg(object.getString("msg"));
					wallpaperResponse.setTimestamp(object.getLong("timestamp"));
					
					final JSONArray array = object.getJSONArray("data");
					JSONObject object2;
					
					for (int i = 0, arrayLength = 
							array.length(); i < arrayLength; i++) {
						object2 = array.getJSONObject(i);
						wallpaperResponse.addWallpaper(
								object2.getString("id"), 
								object2.getString("pic_type"), 
								object2.getString("pic_url"));
					}
					
					
					String urlSpec = null;
					int width = 
							CustomerSkinUtil.getScreenWidth(
									WallpaperDetailActivity.this);
					
					// Width buckets: up to 480 uses the "480" entry, 481 to 720 the "720" entry,
					// and anything wider the "1080" entry. For example, 720 picks "720" and 1080
					// picks "1080".
					if (width < 481) {
						urlSpec = wallpaperResponse.getUrl("480");
					} else if (width < 721) {
						urlSpec = wallpaperResponse.getUrl("720");
					} else {
						urlSpec = wallpaperResponse.getUrl("1080");
					}
					
					result =
							this.downloadImage(urlSpec);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return result;
		}

		private boolean downloadImage(String urlSpec) {
			File buffer = null;
			HttpURLConnection connection = null;
			BufferedInputStream reader = null;
			BufferedOutputStream writer = null;
			int contentLength = -1;
			long totalSize = 0;
			boolean finished = false;

			try {
				final URL url = new URL(urlSpec);
				// The file name is the URL's last path segment including its leading slash, for
				// example /b.jpg from .../a/b.jpg.
				final String endPath = urlSpec.substring(
						urlSpec.lastIndexOf("/"), 
						urlSpec.length());
				final File bufferDir = 
						new File(StorageUtils.getSdCardPath() + "/" + "Tencent/QQInput"
								+ "/" + "Wallpaper");
				if (!bufferDir.exists()) {
					bufferDir.mkdirs();
				}
				
				// A file with that name already on the card counts as a complete earlier download
				// and is reused with no network request.
				buffer = new File(bufferDir.getPath() + "/" + endPath);

				if (buffer.exists()) {
					finished = true;
					WallpaperDetailActivity.this.setWallpaperFile(buffer);
					WallpaperDetailActivity.this.setWallpaperFile(buffer);
					return true;
				}

				final FileOutputStream output = new FileOutputStream(buffer);
				connection = (HttpURLConnection) url.openConnection();
				reader = new BufferedInputStream(
						connection.getInputStream(), 
						8192);
				writer = new BufferedOutputStream(
						output, 
						8192);

				// Read once the stream is open; -1 means the server reported no length.
				contentLength = connection.getContentLength();
				int count = -1;

				// Copies one byte at a time through the 8 KB buffers until the end of the stream.
				while ((count = reader.read()) != -1) {
					writer.write(count);
				}
				writer.flush();
				totalSize = buffer.length();
				finished = true;
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (!finished) {
					// Release the connection and drop the partial download
					if (connection != null) {
						connection.disconnect();
					}
					try {
						if (writer != null) {
							writer.close();
						}
						if (reader != null) {
							reader.close();
						}
					} catch (IOException e) {
					}
					// A reported length of 0 keeps the file and counts as success; in any other
					// case a partial file is removed.
					if (contentLength == 0) {
						WallpaperDetailActivity.this.setWallpaperFile(buffer);
					} else if (buffer != null && buffer.exists()) {
						buffer.delete();
					}
				}
			}

			if (!finished) {
				// Matches the cleanup above: after an interruption, only a reported empty body
				// counts as success.
				return contentLength == 0;
			}

			// On the normal path the streams are still open, so the connection and both streams
			// are closed here.
			connection.disconnect();
			
			try {
				writer.close();
				reader.close();	
			} catch (IOException e) {
			}
			
			// Success requires the file size to equal the advertised Content-Length exactly, or no
			// Content-Length to be reported. Otherwise the file is deleted and false is returned.
			if (contentLength == totalSize || contentLength == -1) {
				// succeed
				WallpaperDetailActivity.this.setWallpaperFile(buffer);
				return true;
			}
			
			if (buffer.exists()) {
				buffer.delete();
			}
			return false;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.wallpaper_detail_activity);

		// Without an SD card the screen closes at once, because the image is stored there.
		if (!StorageUtils.isSdCardAvailable()) {
			Toast.makeText(
					this, 
					R.string.not_found_sdcard, 
					Toast.LENGTH_LONG)
					.show();

			this.finish();
		} else {
			this.wallpaperView = (ImageView) 
					this.findViewById(R.id.iv_wallpaper);

			this.cancelButton = (ImageButton) 
					this.findViewById(R.id.cancel);

			this.saveButton = (ImageButton) 
					this.findViewById(R.id.save);
			this.loadingView = (ProgressView) 
					this.findViewById(R.id.pv_loading);
			
			this.providerText = (TextView) 
					this.findViewById(R.id.textView1);
			
			// Save stays disabled until a load succeeds, and every successful path calls
			// setWallpaperFile first, so resultUri is set before save can be clicked.
			this.saveButton.setEnabled(false);

			final Intent intent = this.getIntent();

			this.provider = intent.getStringExtra("wallpaper_provider");

			this.cancelButton.setOnClickListener(this);
			this.saveButton.setOnClickListener(this);

			String text = this.
					getResources()
						.getString(
								R.string.wallpaper_provider);
			// The provider extra fills the placeholder in the wallpaper_provider string; a missing
			// extra appears as "null".
			this.providerText.setText(
					String.format(
							text, 
							this.provider));
			
			final String id = 
					this.getIntent()
						.getStringExtra("wallpaper_id");
			final WallpaperDownloadTask task = 
					new WallpaperDownloadTask();
			// The id extra is the only task parameter and is read back as inParams[0].
			task.execute(new String[] {id});
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		this.destroyed = true;
		super.onDestroy();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.save:
			final Intent data = new Intent();
			// Returns the file Uri recorded by setWallpaperFile as the result data.
			data.setData(this.resultUri);
			this.setResult(RESULT_OK, data);
			this.finish();
			break;
		case R.id.cancel:
			this.setResult(RESULT_CANCELED);
			this.finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Records the file's Uri and decodes the whole image. This runs on the task's background
	 * thread, so decoding stays off the UI thread. A file that cannot be decoded leaves
	 * wallpaperBitmap null.
	 */
	private void setWallpaperFile(File file) {
		this.resultUri = Uri.fromFile(file);
		this.wallpaperBitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
	}
}
