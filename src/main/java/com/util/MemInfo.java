/*
 * Reports memory sizes in megabytes as strings. Available memory comes from ActivityManager, and
 * total memory is parsed from the first line of /proc/meminfo.
 */
package com.util;

import android.app.ActivityManager;
import android.content.Context;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

public class MemInfo {
	public static String getmem_UNUSED(Context mContext) {
		ActivityManager am = (ActivityManager) mContext
				.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		am.getMemoryInfo(mi);
		// availMem is in bytes, so dividing by 1048576 gives megabytes; 524288000 bytes gives
		// "500.0".
		float MEM_UNUSED = mi.availMem / (1048576.0f);
		return String.valueOf(MEM_UNUSED);
	}

	public static String getmem_TOLAL() {
		String path = "/proc/meminfo";
		String firstLine = null;
		int totalSize = 0;

		BufferedReader br = null;
		try {
			// Uses a buffer of 8 chars; only the first line is read.
			br = new BufferedReader(new FileReader(path), 8);
			firstLine = br.readLine();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (br != null) {
				try {
					br.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		/*
		 * 解析内存信息 firstLine的内容方式如下： MemTotal: 344740 kB
		 */
		int begin = firstLine.indexOf(':');
		// Takes the number between ':' and 'k' and divides it by 1024, so 2048000 kB gives
		// "2000.0". If the read failed, firstLine is null and these calls throw.
		int end = firstLine.indexOf('k');
		firstLine = firstLine.substring(begin + 1, end).trim();
		totalSize = Integer.parseInt(firstLine);
		float ft = totalSize / (1024.0f);  //总内存     
		return String.valueOf(ft);
	}

}
