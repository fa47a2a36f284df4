package com.zalrador.http;

/** A reply as the screens receive it on the EventBus. */
public class HttpRspObject {
	private final String status;
	private final String errMsg;
	private final Object rspObj;
	private final String rspBody;

	public HttpRspObject(String status, String errMsg, Object rspObj, String rspBody) {
		this.status = status;
		this.errMsg = errMsg;
		this.rspObj = rspObj;
		this.rspBody = rspBody;
	}

	/** resid as text, "0" when it went well */
	public String getStatus() {
		return status;
	}

	/** resmsg */
	public String getErrMsg() {
		return errMsg;
	}

	/** the whole reply as a Map */
	public Object getRspObj() {
		return rspObj;
	}

	/** the reply's text */
	public String getRspBody() {
		return rspBody;
	}
}
