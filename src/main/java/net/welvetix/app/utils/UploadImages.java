/*
 * Reads each file path fully into memory in 8192-byte chunks and Base64-encodes the bytes. Any
 * exception, such as a missing file, is printed and stops processing of the remaining paths.
 */
package net.welvetix.app.utils;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UploadImages {
	public static void uploadImage(List<String> images) {
		try {

			Map<String, String> contentMap = new HashMap<String, String>();
			for (int i = 0; i < images.size(); i++) {
				FileInputStream fis = new FileInputStream(images.get(i));
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				byte[] buffer = new byte[8192];
				int count = 0;
				// read returns -1 at end of file, which ends the copy loop.
				while ((count = fis.read(buffer)) >= 0) {
					baos.write(buffer, 0, count);
				}
				fis.close();
				String uploadBuffer = new String(Base64.encodeBytes(baos
						.toByteArray())); // 进行Base64编码
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
