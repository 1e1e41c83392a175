/*
 * Carries one socket response with an id, tag and device number; read stores the received payload
 * raw or as text.
 */
package org.x.socket;

import org.x.conf.Const;

public class SocketResponse {

	public String id = null;
	public String tag = null;
	public int device = 0;
	public byte[] bytes = null;
	
	public Const.DataType type = null;
	public String content = null;
	
	public SocketResponse() {
		this.type = Const.DataType.json;
		this.id = SocketUtil.newId();
	}
	
	public SocketResponse(Const.DataType type, String id, String tag, int device) {
		this.type = type;
		this.id = id;
		this.tag = tag;
		this.device = device;
	}

	public void read(Const.Compress compress, byte[] bytes) {
		if(compress == Const.Compress.snappy) {
			bytes = SocketUtil.uncompress(bytes);
		}
		// type must be set before read is called, since it decides which field receives the
		// payload.
		if(this.type == Const.DataType.bytes) {
			this.bytes = bytes;
		}else {
			this.content = SocketUtil.toString(bytes);
		}
	}
}
