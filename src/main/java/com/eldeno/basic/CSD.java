/*
 * Reads and writes UTF-8 text files in an Eldeno folder on external storage. It also has a pair of
 * methods that store text Base64-encoded, and a byte-for-byte copy between two files. Every method
 * swallows its exceptions: reads return an empty string, while writes and copies print the stack
 * trace and return.
 */
package com.eldeno.basic;

import android.os.Environment;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * SD卡上 Eldeno 文件夹里的文本文件读写
 */
public class CSD {

	// Eldeno 文件夹，没有时创建
	private static File dir() {
		// Every read and write calls this first, so the folder is created on first use. The result
		// of mkdirs is not checked.
		File dir = new File(Environment.getExternalStorageDirectory(), "Eldeno");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir;
	}

	// 读取文件内容，文件不存在时返回 ""
	public static String read_SD(String name) {
		try {
			InputStream in = new FileInputStream(new File(dir(), name));
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int count;
			while ((count = in.read(buffer)) != -1) {
				out.write(buffer, 0, count);
			}
			in.close();
			// All bytes are gathered before decoding, so a multi-byte UTF-8 character split across
			// two 8192-byte reads still decodes whole.
			return out.toString("UTF-8");
		} catch (Exception e) {
			// Any failure, including a missing file, gives an empty string, so callers cannot tell
			// a missing file from an empty one.
			return "";
		}
	}

	// 写入文件内容
	public static void write_SD(String text, String name) {
		try {
			OutputStream out = new FileOutputStream(new File(dir(), name));
			out.write(text.getBytes("UTF-8"));
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 读取编码保存的文件（Base64），返回原文
	public static String read_SD_code(String name) {
		try {
			// An empty or missing file decodes to empty text, and any decode error also returns
			// empty through the catch.
			return new String(Base64.decode(read_SD(name), Base64.DEFAULT), "UTF-8");
		} catch (Exception e) {
			return "";
		}
	}

	// 编码（Base64）后写入文件，本地信息不以明文保存
	public static void CodeStringToTXT(String text, String name) {
		try {
			// Base64.DEFAULT breaks long output into lines, and read_SD_code's decode reads those
			// lines back.
			write_SD(Base64.encodeToString(text.getBytes("UTF-8"), Base64.DEFAULT), name);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 复制文件，rewrite 为 true 时覆盖已有的目标文件
	public static void copyfile(File fromFile, File toFile, Boolean rewrite) {
		if (!fromFile.exists() || (toFile.exists() && !rewrite)) {
			return;
		}
		try {
			InputStream in = new FileInputStream(fromFile);
			// FileOutputStream truncates the target first, so with rewrite true the old content is
			// replaced completely, not merged.
			OutputStream out = new FileOutputStream(toFile);
			byte[] buffer = new byte[8192];
			int count;
			while ((count = in.read(buffer)) != -1) {
				out.write(buffer, 0, count);
			}
			in.close();
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
