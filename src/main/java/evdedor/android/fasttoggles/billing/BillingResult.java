/*
 * Pairs a billing response code with a readable message; only code 0 counts as success.
 */
package evdedor.android.fasttoggles.billing;

public final class BillingResult {
	private int responseCode;
	private String message;

	/**
	 * Creates a result of performing some in-app billing operation.
	 *
	 * @param code The response or error code.
	 * @param msg Message describing the result.
	 */
	public BillingResult(int code, String msg) {
		responseCode = code;
		// A null or blank message is replaced by the table description; otherwise the description
		// is appended. For example, (-1005, "User canceled.") gives "User canceled. (res:
		// -1005:User cancelled)".
		if (msg == null || msg.trim().length() == 0)
			message = BillingHelper.getResponseDesc(code);
		else
			message = msg + " (res: " + BillingHelper.getResponseDesc(code) + ")";
	}

	/**
	 * Returns true if the result is successful.
	 */
	public final boolean isSuccess() {
		return responseCode == 0;
	}

	@Override
	public final String toString() {
		return "result: " + message;
	}
	
}
