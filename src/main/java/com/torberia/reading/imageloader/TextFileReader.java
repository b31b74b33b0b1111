package com.torberia.reading.imageloader;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

/**
 * 读取文本文件的全部内容，各行以空格连接；文件不存在或读取失败时返回空字符串。
 */
public class TextFileReader {

	public static String readText(String path) {
		StringBuilder text = new StringBuilder();
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new FileReader(path));
			String line;
			while ((line = reader.readLine()) != null) {
				text.append(line).append(' ');
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return text.toString();
	}
}
