/*
 * Checked exception for billing failures, with an optional message and no state of its own.
 */
package evdedor.android.fasttoggles.billing;

public final class BillingException extends Exception{

	private static final long serialVersionUID = 1L;

    public BillingException() { }


    public BillingException(String message) {
        super(message);
    }
}
