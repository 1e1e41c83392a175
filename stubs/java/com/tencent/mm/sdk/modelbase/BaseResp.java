// Stands in for the WeChat SDK's response base.
package com.tencent.mm.sdk.modelbase;

public class BaseResp {
	public int errCode;
	private final int type;

	public BaseResp(int type) {
		this.type = type;
	}

	public int getType() {
		return type;
	}
}
