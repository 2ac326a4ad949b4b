/*
 * Downloads one byte range of a URL on its own thread and writes it at the same offset in a local
 * file, so several threads can fill one file side by side. Progress is shown through volatile
 * fields for a polling thread: downloadSize grows after each write, and finished turns true when
 * run ends, whether it succeeded or not.
 */
package com.eldeno.basic;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.RandomAccessFile;
import java.net.URL;
import java.net.URLConnection;

/**
 * 下载线程：取文件的 startPosition..endPosition 字节，写入本地文件的同一位置
 */
public class FileDownloadThread extends Thread {
	private static final int BUFFER_SIZE = 1024;
	private URL url;
	private File file;
	private int startPosition;
	private int endPosition;
	private volatile int downloadSize = 0;
	private volatile boolean finished = false;

	public FileDownloadThread(URL url, File file, int startPosition, int endPosition) {
		this.url = url;
		this.file = file;
		this.startPosition = startPosition;
		this.endPosition = endPosition;
	}

	@Override
	public void run() {
		try {
			URLConnection con = url.openConnection();
			con.setAllowUserInteraction(true);
			// 设置当前线程下载的起止位置
			con.setRequestProperty("Range", "bytes=" + startPosition + "-" + endPosition);
			RandomAccessFile fos = new RandomAccessFile(file, "rw");
			// Each thread opens its own RandomAccessFile on the shared file and writes only from
			// its own start offset.
			fos.seek(startPosition);
			BufferedInputStream bis = new BufferedInputStream(con.getInputStream());
			byte[] buf = new byte[BUFFER_SIZE];
			int len;
			while ((len = bis.read(buf, 0, BUFFER_SIZE)) != -1) {
				fos.write(buf, 0, len);
				// Only this thread updates downloadSize, so readers see a count that only goes up.
				downloadSize += len;
			}
			bis.close();
			fos.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// finished is set in finally, so a failed download also reports finished. Only
			// downloadSize tells a short download apart from a full one.
			finished = true;
		}
	}

	public boolean isFinished() {
		return finished;
	}

	public int getDownloadSize() {
		return downloadSize;
	}
}
