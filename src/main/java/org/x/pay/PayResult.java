/*
 * Extracts resultStatus from a semicolon-separated result string; null input or no matching item
 * leaves it null.
 */
package org.x.pay;

/**
 * 支付宝 PayTask.pay 的结果: "resultStatus={9000};memo={...};result={...}"
 */
public class PayResult
{
	private String resultStatus;

	public PayResult(String rawResult)
	{
		if (rawResult == null)
			return;
		for (String item : rawResult.split(";"))
		{
			if (item.startsWith("resultStatus="))
				resultStatus = item.substring("resultStatus=".length()).replaceAll("^\\{|\\}$", "");
		}
	}

	public String getResultStatus()
	{
		return resultStatus;
	}
}
