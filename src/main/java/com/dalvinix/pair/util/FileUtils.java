/*
 * Creates a file together with any missing parent directories, and deletes a file, returning false
 * for null or missing input.
 */
package com.dalvinix.pair.util;

import java.io.File;
import java.io.IOException;

/**
 * 文件的创建与删除.
 */
public class FileUtils {

	/**
	 * 创建文件 (连同不存在的父目录); 已存在时直接返回. 失败返回 null.
	 */
	public static File createFile(File file) {
		try {
			File parent = file.getParentFile();
			if (parent != null && !parent.exists()) {
				parent.mkdirs();
			}
			if (!file.exists()) {
				file.createNewFile();
			}
			return file;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	public static boolean deleteFile(File file) {
		return file != null && file.exists() && file.delete();
	}
}
