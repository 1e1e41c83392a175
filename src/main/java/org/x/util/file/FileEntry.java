/*
 * Builds a file descriptor from a content type and a path. The constructor picks a default
 * extension for each content type and uses parseFileName to split the path into a lowercase base
 * name and extension. It then derives a MIME-style type such as "image/png". parse is a factory
 * that only calls the constructor.
 */
package org.x.util.file;

import org.x.conf.Const;
import org.x.socket.SocketUtil;

/*
 * 文件名或全路径名
 */
public class FileEntry {
	/**
	 * For content types outside the listed cases, only contentType and fileKey are set; fileName,
	 * fileExt and fileType stay null.
	 */
	public FileEntry(Const.ContentType contentType, String fileName) {
		this.contentType = contentType;
		this.fileKey = SocketUtil.newObjectId();
		String[] parts;
		switch (contentType) {
		case picture:
		case privateimage: {
			parts = parseFileName(fileName, "jpg");
			this.fileName = parts[0];
			this.fileExt = parts[1];
			this.fileType = "image/" + fileExt;
		}
			break;

		case video:
		case privatevideo: {
			parts = parseFileName(fileName, "mp4");
			this.fileName = parts[0];
			this.fileExt = parts[1];
			this.fileType = "video/" + fileExt;
		}
			break;
		case privatevoice: {
			parts = parseFileName(fileName, "amr");
			this.fileName = parts[0];
			this.fileExt = parts[1];
			// Voice entries replace the new object id with the parsed base name as their key.
			this.fileKey = this.fileName;
			this.fileType = "audio/" + fileExt;
		}
			break;

		default:
			break;
		}
	}

	public Const.ContentType contentType;

	public String fileKey;

	public String fileName;// 文件名

	public String fileExt;// 文件扩展名

	public String fileType;// 文件类型

	/*
	 * 提取文件名和扩展名
	 */
	public static String[] parseFileName(String fileName, String defaultType) {
		String name = fileName.toLowerCase();
		// The backslash is searched only when the path has no forward slash.
		int endIndex = name.lastIndexOf("/");
		if (endIndex < 0) {
			endIndex = name.lastIndexOf("\\");
		}
		// A separator at index 0 is not stripped, so "/a.jpg" gives the base name "/a" and the
		// extension "jpg".
		if (endIndex > 0) {
			name = name.substring(endIndex + 1, name.length());
		}
		endIndex = name.lastIndexOf(".");
		String[] parts = new String[2];
		// A dot at index 0 counts as no extension: ".png" yields the base name ".png" plus the
		// default type, while "Dir/Photo.PNG" yields "photo" and "png".
		if (endIndex > 0) {
			parts[0] = name.substring(0, endIndex);
			parts[1] = name.substring(endIndex + 1, name.length());
		} else {
			parts[0] = name;
			parts[1] = defaultType;
		}
		return parts;
	}

	public static FileEntry parse(Const.ContentType contentType, String fileName) {
		return new FileEntry(contentType, fileName);
	}
}
