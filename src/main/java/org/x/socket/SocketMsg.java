/*
 * Carries one socket message with an id, tag, recipient and a payload. The data type decides
 * whether the payload is kept as raw bytes or as text. read fills the payload from received bytes,
 * and the write overloads fill it for sending.
 */
package org.x.socket;

import com.mongodb.BasicDBObject;

import org.x.conf.Const;

public class SocketMsg {

	public String id = null;
	public String tag = "";
	public String to = "";
	public byte[] bytes = null;
	
	public Const.DataType type = null;
	public String content = null;
	
	public SocketMsg() {
		this.type = Const.DataType.json;
		this.id = SocketUtil.newId();
	}
	
	public SocketMsg(Const.DataType type, String id) {
		this.type = type;
		this.id = id;
	}

	public void read(Const.Compress compress, byte[] bytes) {
		if(compress == Const.Compress.snappy) {
			bytes = SocketUtil.uncompress(bytes);
		}
		if(this.type == Const.DataType.bytes) {
			this.bytes = bytes;
		}else {
			this.content = SocketUtil.toString(bytes);
		}
	}
	public void write(byte[] bytes) {
		this.type = Const.DataType.bytes;
		this.bytes = bytes;
	}
	public void write(String key, BasicDBObject data) {
		this.type = Const.DataType.json;
		String content = data.toString();
		String encrypted = null;
		try {
			encrypted = SocketUtil.easyEncrypt(key, content);
		} catch (Exception e) {
			e.printStackTrace();
			// If encryption throws, bytes keep their previous value, while type has already been
			// switched to json.
			return;
		}
		this.bytes = SocketUtil.toBytes(encrypted);
	}
}
