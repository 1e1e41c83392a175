package org.x.util.file;

import org.x.conf.Const;
import org.x.socket.SocketUtil;

/*
 * 文件名或全路径名
 */
public class FileEntry {
	public FileEntry(Const.ContentType contentType, String fileName) {
		this.contentType = contentType;
		this.fileKey = SocketUtil.newObjectId();
		String[] tmp_file;
		switch (contentType) {
		case picture:
		case privateimage: {
			tmp_file = parseFileName(fileName, "jpg");
			this.fileName = tmp_file[0];
			this.fileExt = tmp_file[1];
			this.fileType = "image/" + fileExt;
		}
			break;

		case video:
		case privatevideo: {
			tmp_file = parseFileName(fileName, "mp4");
			this.fileName = tmp_file[0];
			this.fileExt = tmp_file[1];
			this.fileType = "video/" + fileExt;
		}
			break;
		case privatevoice: {
			tmp_file = parseFileName(fileName, "amr");
			this.fileName = tmp_file[0];
			this.fileExt = tmp_file[1];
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
		String _file = fileName.toLowerCase();
		int endIndex = _file.lastIndexOf("/");
		if (endIndex < 0) {
			endIndex = _file.lastIndexOf("\\");
		}
		if (endIndex > 0) {
			_file = _file.substring(endIndex + 1, _file.length());
		}
		endIndex = _file.lastIndexOf(".");
		String[] tmp_file = new String[2];
		if (endIndex > 0) {
			tmp_file[0] = _file.substring(0, endIndex);
			tmp_file[1] = _file.substring(endIndex + 1, _file.length());
		} else {
			tmp_file[0] = _file;
			tmp_file[1] = defaultType;
		}
		return tmp_file;
	}

	public static FileEntry parse(Const.ContentType contentType, String fileName) {
		return new FileEntry(contentType, fileName);
	}
}
