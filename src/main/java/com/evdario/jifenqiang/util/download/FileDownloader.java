/*
 * Downloads one file in three parallel blocks and can resume from positions saved in a per-file
 * SQLite database. The constructor probes the URL, learns the size and file name, opens the
 * DownloadDao and loads saved positions. download() then starts a DownloadThread per unfinished
 * block, polls until all finish, replaces failed threads, and reports 3 on completion, 2 when
 * stopped early, or 4 on error. Threads call saveProgress and addDownloaded concurrently, so both
 * are synchronized.
 */
package com.evdario.jifenqiang.util.download;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class FileDownloader {

	private int downloadedSize;
	private int totalSize;
	private File targetFile;
	private DownloadThread[] threads;
	private URL fileUrl;
	private Map blockPositions;
	private int blockSize;
	private String url;
	private DownloadDao dao;
	private String dbFileName;
	private DownloadProgressHandler progressHandler;
	private DownloadStatusHandler statusHandler;
	private DownloadTaskInfo taskInfo;

	public FileDownloader(Context context, File file,
			DownloadStatusHandler statusHandler,
			DownloadProgressHandler progressHandler, DownloadTaskInfo taskInfo) {
		downloadedSize = 0;
		totalSize = 0;
		blockPositions = new HashMap();
		HttpURLConnection httpURLConnection = null;
		try {
			this.statusHandler = statusHandler;
			this.progressHandler = progressHandler;
			this.taskInfo = taskInfo;
			url = taskInfo.url;
			fileUrl = new URL(url);
			URL resolveHostUrl = resolveHostUrl(fileUrl.getHost());
			if (resolveHostUrl != null) {
				fileUrl = resolveHostUrl;
			}
			if (!file.exists()) {
				file.mkdirs();
			}
			threads = new DownloadThread[3];
			httpURLConnection = (HttpURLConnection) fileUrl.openConnection();
			httpURLConnection.setConnectTimeout(6000);
			httpURLConnection.setRequestMethod("GET");
			httpURLConnection
					.setRequestProperty(
							"Accept",
							"image/gif, image/jpeg, image/pjpeg, image/pjpeg, application/x-shockwave-flash, application/xaml+xml, application/vnd.ms-xpsdocument, application/x-ms-xbap, application/x-ms-application, application/vnd.ms-excel, application/vnd.ms-powerpoint, application/msword, */*");
			httpURLConnection.setRequestProperty("Accept-Language", "zh-CN");
			httpURLConnection.setRequestProperty("Referer", url);
			httpURLConnection.setRequestProperty("Charset", "UTF-8");
			httpURLConnection
					.setRequestProperty(
							"User-Agent",
							"Mozilla/4.0 (compatible; MSIE 8.0; Windows NT 5.2; Trident/4.0; .NET CLR 1.1.4322; .NET CLR 2.0.50727; .NET CLR 3.0.04506.30; .NET CLR 3.0.4506.2152; .NET CLR 3.5.30729)");
			httpURLConnection.setRequestProperty("Connection", "Keep-Alive");
			httpURLConnection.connect();
			logHeaders(httpURLConnection);
			if (httpURLConnection.getResponseCode() == 200) {
				// On 200 the status is reported unchanged, which is 1 when DownloadRunnable
				// started the task.
				statusHandler.onStatusChanged(taskInfo);
				totalSize = httpURLConnection.getContentLength();
				// A missing or zero length can't be split into blocks, so it is raised and
				// reported as status 4 by the catch below.
				if (totalSize <= 0) {
					throw new RuntimeException("unknown file size ");
				}
				String fileName = getFileName(httpURLConnection, fileUrl);
				// The database is named after the file, so each file keeps its own resume rows.
				dbFileName = fileName + ".db";
				dao = new DownloadDao(context, dbFileName);

				targetFile = new File(file, fileName);
				// resume from the block positions saved by an earlier run
				Map downPositions = dao.queryPositions(url);
				if (downPositions.size() > 0) {
					blockPositions.putAll(downPositions);
				}
				// Plus one makes three blocks cover the file even when it doesn't divide evenly,
				// e.g. 1000 bytes gives 334, so blocks start at 0, 334 and 668.
				blockSize = (totalSize / threads.length) + 1;
				// Only a full saved set is used, and a block's done bytes are its position minus
				// its start, e.g. 100, 434 and 768 give 300.
				if (blockPositions.size() == threads.length) {
					for (int x = 0; x < threads.length; x++) {
						downloadedSize += ((Integer) blockPositions.get(x + 1)).intValue()
								- (blockSize * x);
					}
					// A sum larger than the file means the rows don't fit it, so everything
					// restarts from zero.
					if (totalSize < downloadedSize) {
						downloadedSize = 0;
						blockPositions.clear();
					}
					Log.i("FileDownloader", "Downloaded size: " + downloadedSize);
				}
			} else {
				taskInfo.status = 4;
				statusHandler.onStatusChanged(taskInfo);
			}
		} catch (Exception e) {
			Log.i("FileDownloader", e.toString());
			e.printStackTrace();
			taskInfo.status = 4;
			statusHandler.onStatusChanged(taskInfo);
		} finally {
			if (httpURLConnection != null) {
				httpURLConnection.disconnect();
			}
		}
	}

	/**
	 * Uses the last URL segment, e.g. "x/app.apk" gives "app.apk". If that segment is empty, "."
	 * or "..", it takes the lower-cased text after filename= in a content-disposition header, or
	 * else a random UUID name ending in .tmp.
	 */
	private static String getFileName(HttpURLConnection connection, URL url) {
		String fileName = url.toString().substring(
				url.toString().lastIndexOf('/') + 1);

		if ((fileName == null) || baseName(fileName) == null) {
			for (int i = 0;; i++) {
				String headerValue = connection.getHeaderField(i);
				if (headerValue == null) {
					break;
				}

				String headerKey = connection.getHeaderFieldKey(i);
				if (headerKey != null && "content-disposition".equals(headerKey.toLowerCase())) {
					Matcher m = Pattern.compile(".*filename=(.*)").matcher(
							headerValue.toLowerCase());
					if (m.find()) {
						String name = baseName(m.group(1));
						if (name != null) {
							return name;
						}
					}
				}
			}
			fileName = UUID.randomUUID() + ".tmp";
		}
		return fileName;
	}

	/**
	 * Drops everything up to the last forward or back slash; it returns null when nothing usable
	 * remains, else the untrimmed rest.
	 */
	private static String baseName(String name) {
		String base = name.substring(Math.max(name.lastIndexOf('/'),
				name.lastIndexOf('\\')) + 1);
		String trimmed = base.trim();
		if (trimmed.length() == 0 || ".".equals(trimmed) || "..".equals(trimmed)) {
			return null;
		}
		return base;
	}

	/**
	 * A host string with a colon is split into host and port for a new URL with the same protocol
	 * and file; otherwise null. A non-numeric port throws, which the constructor reports as status
	 * 4.
	 */
	private URL resolveHostUrl(String hostUrl) {
		URL url = null;
		if (hostUrl.indexOf(":") != -1) {
			String[] hostInfo = hostUrl.split(":");
			String protocol = fileUrl.getProtocol();
			String host = hostInfo[0];
			int port = Integer.valueOf(hostInfo[1]);
			String file = fileUrl.getFile();
			try {
				url = new URL(protocol, host, port, file);
			} catch (MalformedURLException e) {
				e.printStackTrace();
				url = null;
			}
		}
		return url;
	}

	/**
	 * Logs headers in order; a header without a key has no prefix, and a repeated key keeps only
	 * its last value.
	 */
	private static void logHeaders(HttpURLConnection connection) {
		Map headers = new LinkedHashMap();

		int index = 0;

		while (true) {
			String headerValue = connection.getHeaderField(index);
			if (headerValue == null) {
				break;
			}
			headers.put(connection.getHeaderFieldKey(index), headerValue);
			index++;
		}

		for (Iterator iterator = headers.entrySet().iterator(); iterator.hasNext();) {
			Map.Entry item = (Map.Entry) iterator.next();
			String header = item.getKey() != null ? (String) item.getKey() + ":"
					: "";
			Log.i("FileDownloader", header + (String) item.getValue());
		}
	}

	/**
	 * Writes the whole position map, so the rows for all blocks stay current.
	 */
	protected final synchronized void saveProgress() {
		dao.updatePositions(url, blockPositions);
	}

	protected final synchronized void addDownloaded(int downloadSize) {
		downloadedSize += downloadSize;
	}

	protected final void putBlockPosition(int threadId, int downloadedLength) {
		blockPositions.put(threadId, downloadedLength);
	}

	public final int download() throws Exception {
		try {
			RandomAccessFile randOut;
			boolean downloading;
			int x;
			// Without a full saved set every block starts at its beginning, e.g. 1→0, 2→334, 3→668
			// for 1000 bytes.
			if (blockPositions.size() != threads.length) {
				blockPositions.clear();
				for (int i = 0; i < threads.length; i++) {
					blockPositions.put(i + 1, i * blockSize);
				}
			}
			// the rows must be there before the threads update them
			dao.insertPositions(url, blockPositions);
			for (int i = 0; i < threads.length; i++) {
				// Only an unfilled block whose position lies inside the file gets a thread;
				// otherwise the slot stays null and the loop below skips it.
				if ((((Integer) blockPositions.get(i + 1)).intValue() - (i * blockSize)) < blockSize
						&& ((Integer) blockPositions.get(i + 1)).intValue() < totalSize) {
					randOut = new RandomAccessFile(targetFile, "rw");
					if (totalSize > 0) {
						// Each thread gets its own handle, and setting the length reserves the
						// full size so writes at any offset fit.
						randOut.setLength(totalSize);
					}
					randOut.seek(((Integer) blockPositions.get(i + 1)).intValue());
					threads[i] = new DownloadThread(this, fileUrl, randOut, blockSize, ((Integer) blockPositions.get(i + 1)).intValue(), i + 1, taskInfo);
					threads[i].setPriority(7);
					threads[i].start();
				} else {
					threads[i] = null;
				}
			}
			downloading = true;
			// Has no pause of its own, so the progress handler's sleep paces it.
			while (downloading) {
				downloading = false;
				for (x = 0; x < threads.length; x++) {
					if (threads[x] != null && !threads[x].isFinished()) {
						downloading = true;
						// restart a thread that failed
						if (threads[x].getBytesDownloaded() == -1) {
							RandomAccessFile randOut2 = new RandomAccessFile(
									targetFile, "rw");
							randOut2.seek(((Integer) blockPositions
									.get(x + 1)).intValue());
							threads[x] = new DownloadThread(this, fileUrl,
									randOut2, blockSize,
									((Integer) blockPositions.get(x + 1)).intValue(), x + 1,
									taskInfo);
							threads[x].setPriority(7);
							threads[x].start();
						}
					}
				}
				if (progressHandler != null) {
					// Also runs once after all threads finish, so the install step happens before
					// status 3 is reported.
					progressHandler.onProgress(downloadedSize, totalSize, taskInfo);
				}
				if (taskInfo.isReady()) {
					break;
				}
			}

			// The resume database is deleted only when the shared total reaches the file size.
			if (downloadedSize == totalSize) {
				taskInfo.status = 3;
				statusHandler.onStatusChanged(taskInfo);
				dao.deleteDatabase(dbFileName);
			} else {
				taskInfo.status = 2;
				statusHandler.onStatusChanged(taskInfo);
			}
		} catch (Exception e) {
			Log.i("FileDownloader", e.toString());
			e.printStackTrace();
			taskInfo.status = 4;
			statusHandler.onStatusChanged(taskInfo);
			// Rethrown, so DownloadRunnable's catch sets status 4 too.
			throw new Exception("download failed.");
		}
		return downloadedSize;
	}
}
