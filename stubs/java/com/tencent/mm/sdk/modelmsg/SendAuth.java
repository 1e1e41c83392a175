// Stands in for the WeChat SDK's sign-in request and response.
package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public class SendAuth {
	public static class Req extends BaseReq {
		public String scope;

		@Override
		public int getType() {
			return 1;
		}
	}

	public static class Resp extends BaseResp {
		public String code;

		public Resp(String code) {
			super(1);
			this.code = code;
		}
	}
}
