/*
 * Fetches a JSON manifest and then downloads every file it lists into the prefetch directory,
 * reporting completion through a Runnable. start records the start time and runs ManifestFetchTask
 * on the thread pool. That task retries the manifest with back-off until it parses, then on the
 * main thread stores the manifest as a Bundle, works out the main bundle path and launches one
 * ResourceTask per listed file. pendingCount rises in each task's onPreExecute and falls in its
 * onPostExecute; when it reaches zero, completeIfNoneLeft records the end time and runs the
 * callback. The static download method reuses the same download logic for a single file with its
 * own callback.
 */
package com.zenbevio.unitysocial.communication;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.webkit.URLUtil;

import com.zenbevio.unitysocial.data.AnalyticsEvents;
import com.zenbevio.unitysocial.data.AnalyticsManager;
import com.zenbevio.unitysocial.data.DataUtils;
import com.zenbevio.unitysocial.data.UnitySocialFileUtils;
import com.zenbevio.unitysocial.logging.Logger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PrefetchManager
{
	private String mainBundlePath = null;
	/**
	 * Stays null until a manifest has been parsed, so the getters that read it throw
	 * NullPointerException before then.
	 */
	private Bundle details = null;
	private long startNanos = 0;
	private long endNanos = 0;
	private Runnable onComplete;
	/**
	 * Changed only from onPreExecute, onPostExecute and onManifestFetched, all of which run on the
	 * main thread, so no locking is used.
	 */
	private int pendingCount = 0;

	private class ManifestFetchTask extends AsyncTask<String, Void, JSONObject>
	{
		@Override
		protected JSONObject doInBackground(String[] manifestUrl)
		{
			// Only the first URL of the varargs is used.
			return fetchManifest(manifestUrl);
		}

		@Override
		protected void onPostExecute(JSONObject result)
		{
			onManifestFetched(result);
		}

		/**
		 * Runs on the main thread. The manifest keys read here are "b" (base URL), "m" (main
		 * bundle file) and "f" (the resource list). Each entry in the list carries "lf" (local
		 * file), "rf" (remote file relative to "b"), "r" (retries), "md5" and "p" (platforms).
		 */
		protected void onManifestFetched(JSONObject manifest)
		{
			if (manifest == null)
			{
				Logger.error("Failed to fetch manifest");
				return;
			}

			String path = UnitySocialFileUtils.getPrefetchDirectory() + "/";
			try
			{
				details = DataUtils.jsonToBundle(manifest);
				// Adds the prefetch directory, with a trailing slash, to the details under key
				// "l".
				details.putString("l", path);
			}
			catch (JSONException e)
			{
				Logger.error("Error creating bundle details...");
				return;
			}

			String baseUrl;
			try
			{
				baseUrl = manifest.getString("b");
				mainBundlePath = path + manifest.getString("m");
				if ("production".equals("local"))
				{
					ResourceRequest request = new ResourceRequest();
					request.localPath = path + "static/main.js";
					request.assetName = "static/main.js";
					request.url = manifest.getString("m");
					request.retries = 3;
					request.md5 = null;
					request.platforms = Collections.singletonList("android");

					ResourceTask task = new ResourceTask(null);
					ResourceRequest[] requests = {request};
					task.execute(requests);

					mainBundlePath = request.localPath;
				}

				Logger.debug("Main bundle is in: " + mainBundlePath);
			}
			catch (JSONException e)
			{
				Logger.error("Error parsing manifest...");
				Logger.error(Log.getStackTraceString(e));
				return;
			}

			try
			{
				JSONArray resources = manifest.getJSONArray("f");
				for (int i = 0; i < resources.length(); i++)
				{
					JSONObject srcResource = resources.getJSONObject(i);
					String localPath = path + srcResource.getString("lf");
					// Rejects entries whose "lf" escapes the directory. For example, with
					// directory /d/, an "lf" of "../a.js" canonicalizes to /a.js, which does not
					// start with /d/, so the entry is skipped without starting a task.
					if (!isInsideDirectory(path, localPath))
					{
						Logger.warning("Skipping resource outside prefetch directory: " + srcResource.getString("lf"));
						continue;
					}
					ResourceRequest request = new ResourceRequest();
					request.localPath = localPath;
					request.assetName = srcResource.getString("lf");
					request.url = baseUrl + srcResource.getString("rf");
					// A value of zero or less makes the download retry without limit.
					request.retries = srcResource.getInt("r");
					request.md5 = srcResource.getString("md5");
					ArrayList<String> platforms = new ArrayList<>();
					JSONArray srcPlatforms = srcResource.getJSONArray("p");
					int srcPlatformsCount = srcPlatforms.length();
					for (int pi = 0; pi < srcPlatformsCount; pi++)
					{
						platforms.add(srcPlatforms.getString(pi));
					}
					request.platforms = platforms;

					ResourceTask task = new ResourceTask(null);
					ResourceRequest[] requests = {request};
					// execute runs onPreExecute synchronously, so pendingCount is already
					// incremented before the loop continues. The tasks themselves run one after
					// another on AsyncTask's serial executor.
					task.execute(requests);
				}
			}
			catch (JSONException e)
			{
				Logger.warning("JSON Error: " + e.getMessage());
				e.printStackTrace();
			}

			// With no resource download started, the prefetch is complete now.
			completeIfNoneLeft();
		}

		/**
		 * Canonical paths resolve ".." and symbolic links. The separator is appended so that a
		 * base of /d does not match /d2/x. An IOException counts as outside.
		 */
		private boolean isInsideDirectory(String directory, String candidate)
		{
			try
			{
				String base = new File(directory).getCanonicalPath();
				String target = new File(candidate).getCanonicalPath();
				String prefix = base.endsWith(File.separator) ? base : base + File.separator;
				return target.startsWith(prefix);
			}
			catch (IOException e)
			{
				return false;
			}
		}

		/**
		 * The loop exits only by break after a successful parse. Between failures it waits through
		 * ConnectivityMonitor for 1, 2, 4, 8 s and so on, capped at 3600 s, and an offline wait
		 * can last until connectivity returns. Each try emits a start event and then a done or
		 * failed event, with the try count and duration.
		 */
		protected JSONObject fetchManifest(String... urls)
		{
			JSONObject result = null;
			int sleepTime = 1;
			int retries = 0;
			while (true)
			{
				Logger.debug("manifest download try: " + (retries + 1));

				Map<String, Object> properties = new HashMap<String, Object>();
				properties.put("try_count", retries);
				AnalyticsManager.getInstance().trackEventWithProperties(AnalyticsEvents.PREFETCH_MANIFEST_START, properties);
				long start = System.nanoTime();
				result = requestJson(urls[0]);
				long end = System.nanoTime();
				properties.put("$duration", DataUtils.elapsedSeconds(start, end));
				if (result != null)
				{
					AnalyticsManager.getInstance().trackEventWithProperties(AnalyticsEvents.PREFETCH_MANIFEST_DONE, properties);
					break;
				}
				else
				{
					AnalyticsManager.getInstance().trackEventWithProperties(AnalyticsEvents.PREFETCH_MANIFEST_FAILED, properties);
					ConnectivityMonitor.getInstance().awaitConnection(sleepTime * 1000);
					sleepTime = Math.min(sleepTime * 2, 3600);
					retries++;
				}
			}

			return result;
		}

		/**
		 * Returns null for a malformed URL, a connection or read error (getInputStream throws for
		 * HTTP error statuses), or text that is not a JSON object; every null triggers another try
		 * in fetchManifest.
		 */
		private JSONObject requestJson(String address)
		{
			JSONObject result = null;
			URL url;
			try
			{
				url = new URL(address);
			}
			catch (MalformedURLException e)
			{
				Logger.error("Malformed URL: " + address);
				return result;
			}

			HttpURLConnection urlConnection;
			try
			{
				urlConnection = (HttpURLConnection) url.openConnection();
			}
			catch (IOException e)
			{
				Logger.error("Connection error: " + e.getMessage());
				return result;
			}

			StringBuilder sb = new StringBuilder();
			try (BufferedReader reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream())))
			{
				String line;
				while ((line = reader.readLine()) != null)
				{
					sb.append(line).append('\n');
				}
			}
			catch (IOException e)
			{
				Logger.error("Connection error " + e.getMessage());
				return result;
			}
			try
			{
				result = new JSONObject(sb.toString());
			}
			catch (JSONException e)
			{
				Logger.error("Error parsing JSON " + e.getMessage());
			}

			return result;
		}
	}

	public interface DownloadCallback
	{
		void onSuccess(String path);

		void onFailure();
	}

	/**
	 * Plain holder for one download. A null localPath is replaced with a name derived from the URL
	 * when the download runs.
	 */
	private static class ResourceRequest
	{
		String localPath;
		String assetName;
		String url;
		int retries;
		String md5;
		List<String> platforms;

		public String toString()
		{
			return "URL: " + url +
				   " Local File: " + localPath +
				   " MD5: " + md5 +
				   " Retries: " + retries +
				   " Platforms: " + platforms;
		}
	}

	/**
	 * An inner class so it can update pendingCount. It is always built with a null callback, so
	 * the base notifyResult does nothing for it.
	 */
	private class ResourceTask extends ResourceDownloadTask
	{
		ResourceTask(DownloadCallback c)
		{
			super(c);
		}

		/**
		 * Runs on the calling thread inside execute(), before any background work starts.
		 */
		protected void onPreExecute()
		{
			pendingCount++;
		}

		protected void onPostExecute(Boolean result)
		{
			notifyResult(result);
		}

		protected void notifyResult(Boolean result)
		{
			// A failed resource counts as done too, once its retries are used up.
			super.notifyResult(result);
			pendingCount--;
			completeIfNoneLeft();
		}
	}

	/**
	 * Also reached directly from onManifestFetched, which covers manifests that start no
	 * downloads. endNanos is set here so that getDuration measures up to completion.
	 */
	private void completeIfNoneLeft()
	{
		if (pendingCount == 0)
		{
			endNanos = System.nanoTime();
			if (onComplete != null)
			{
				onComplete.run();
			}
		}
	}

	/**
	 * Static so download() can use it without a PrefetchManager instance. resource is set in
	 * doInBackground and read in onPostExecute; AsyncTask orders those two steps.
	 */
	private static class ResourceDownloadTask extends AsyncTask<ResourceRequest, Void, Boolean>
	{
		private DownloadCallback listener = null;
		private ResourceRequest resource = null;

		ResourceDownloadTask(DownloadCallback c)
		{
			listener = c;
		}

		protected void onPostExecute(Boolean result)
		{
			notifyResult(result);
		}

		protected void notifyResult(Boolean result)
		{
			if (listener != null)
			{
				if (result)
				{
					listener.onSuccess(resource.localPath);
				}
				else
				{
					listener.onFailure();
				}
			}
		}

		@Override
		protected Boolean doInBackground(ResourceRequest[] requests)
		{
			return downloadResource(requests);
		}

		/**
		 * Outcomes are: file already up to date → true; directory cannot be created → false;
		 * malformed URL → false; file: URL → a single copy attempt; any other URL → retried with
		 * the same back-off as the manifest.
		 */
		protected Boolean downloadResource(ResourceRequest[] requests)
		{
			ResourceRequest request = requests[0];
			resource = request;
			Boolean result = false;
			if (request.localPath == null)
			{
				// For example, a URL ending in /img/logo.png would typically yield
				// prefetchDir/static/logo.png, since URLUtil.guessFileName derives the name from
				// the URL.
				request.localPath =
					UnitySocialFileUtils.getPrefetchDirectory() + "/static/" + URLUtil.guessFileName(request.url, null, null);
			}

			File file = new File(request.localPath);
			// A file that exists is kept when no md5 is given or its md5 matches
			// case-insensitively; a mismatch causes a fresh download over it.
			if (file.exists() && (request.md5 == null ||
								  DataUtils.md5OfFile(file).equalsIgnoreCase(request.md5)))
			{
				Logger.debug(file + " exists up to date, skipping download.");
				result = true;
			}
			else
			{
				Logger.debug("Downloading resource" + request.url);
				File dirs = new File(file.getParent());
				if (!dirs.exists() && !dirs.mkdirs())
				{
					Logger.error("Failed to create directory: " + dirs);
				}
				else
				{
					URL url;

					try
					{
						url = new URL(request.url);
					}
					catch (MalformedURLException e)
					{
						Logger.error("Malformed URL... " + e.getMessage());
						return false;
					}

					if (url.getProtocol().equals("file"))
					{
						result = downloadTo(url, file);
					}
					else
					{
						int sleepTime = 1;
						int retries = 0;
						// A retry count of zero or less retries without limit.
						while ((request.retries <= 0) || (retries < request.retries))
						{
							Logger.debug("download try: " + (retries + 1));
							Map<String, Object> properties = new HashMap<String, Object>();
							properties.put("try_count", retries);
							properties.put("asset", request.assetName);
							AnalyticsManager.getInstance().trackEventWithProperties(AnalyticsEvents.PREFETCH_ASSET_START, properties);
							long start = System.nanoTime();
							result = downloadTo(url, file);
							long end = System.nanoTime();
							properties.put("$duration", DataUtils.elapsedSeconds(start, end));

							if (result)
							{
								AnalyticsManager.getInstance().trackEventWithProperties(AnalyticsEvents.PREFETCH_ASSET_DONE, properties);
								break;
							}
							else
							{
								AnalyticsManager.getInstance().trackEventWithProperties(AnalyticsEvents.PREFETCH_ASSET_FAILED, properties);
								ConnectivityMonitor.getInstance().awaitConnection(sleepTime * 1000);
								sleepTime = Math.min(sleepTime * 2, 3600);
								retries++;
							}

						}
					}
				}
			}

			return result;
		}

		/**
		 * Returns false on any IOException, which includes HTTP error statuses, because
		 * getInputStream throws for them. responseCode stays 0 in the log if the failure happened
		 * before the status was read.
		 */
		boolean downloadTo(URL url, File file)
		{
			Logger.debug("Downloading " + url + " into " + file);
			if (url.getProtocol().equals("file"))
			{
				return UnitySocialFileUtils.copyFile(url.getFile(), file.getAbsolutePath());
			}
			else
			{
				int responseCode = 0;
				try
				{
					HttpURLConnection urlc =
						(HttpURLConnection) url.openConnection();
					urlc.setRequestMethod("GET");
					urlc.connect();

					responseCode = urlc.getResponseCode();

					// The output file is opened before the response stream, and try-with-resources
					// closes both even when copying fails.
					try (FileOutputStream out = new FileOutputStream(file);
						 InputStream in = urlc.getInputStream())
					{
						byte[] data = new byte[16 * 1024];
						int bytesRead;
						while ((bytesRead = in.read(data)) > 0)
						{
							out.write(data, 0, bytesRead);
						}
					}

					Logger.debug("Downloaded resource: " + file);
					return true;
				}
				catch (MalformedURLException mue)
				{
					Logger.error("Malformed url: " + mue.getMessage());
				}
				catch (IOException ex)
				{
					Logger.error("Download error: " + ex.getMessage() + " response code: " + responseCode);
					Logger.error(Log.getStackTraceString(ex));
				}
			}
			return false;
		}
	}

	public boolean isDisabled()
	{
		// Bundle.getBoolean returns false when the key is absent.
		return details.getBoolean("disabled");
	}

	public Bundle getDetails()
	{
		return details;
	}

	public String getId()
	{
		return details.getString("id");
	}

	public String getVersion()
	{
		return details.getString("v");
	}

	public String getAnalyticsServer()
	{
		Bundle services = details.getBundle("s");
		// Returns null when the details have no "s" bundle.
		return (services == null) ? null : services.getString("analytics_server");
	}

	public String getMainBundlePath()
	{
		return mainBundlePath;
	}

	public double getDuration()
	{
		// Meaningful only after onComplete has run; before that endNanos is 0.
		return DataUtils.elapsedSeconds(startNanos, endNanos);
	}

	public void start(String manifestUrl, Runnable onComplete)
	{
		this.onComplete = onComplete;
		startNanos = System.nanoTime();
		ManifestFetchTask manifestTask = new ManifestFetchTask();
		String[] urls = {manifestUrl};
		// Uses the thread pool rather than the serial executor that execute() uses, so the
		// possibly long manifest retry loop neither waits behind nor holds up the resource tasks.
		manifestTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, urls);
	}

	/**
	 * The listener gets onSuccess with the local path or onFailure, on the main thread. With a
	 * null localPath, the file goes under the prefetch directory's static folder.
	 */
	public static void download(String url, String localPath, String md5, DownloadCallback listener)
	{
		ResourceDownloadTask task = new ResourceDownloadTask(listener);
		ResourceRequest request = new ResourceRequest();
		request.url = url;
		request.localPath = localPath;
		request.md5 = md5;

		ResourceRequest[] requests = {request};
		task.execute(requests);
	}
}
