/*
 * Holds one completed purchase: the raw JSON text from the billing service, its signature, the
 * item type given at launch and the productId read from that JSON. BillingHelper builds it from
 * the activity result extras and passes it to the PurchaseListener.
 */
package evdedor.android.fasttoggles.billing;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represents an in-app billing purchase.
 */
public final class Purchase {
	private String signature;
	private String json;
	private String itemType;
	private String productId;
	
    /**
	 * @param itemType The type of the item which you want to buy
     * @param jsonPurchaseInfo The JSON representation of the purchase
     * @param signature The signature of the purchase data
     */
	public Purchase(String itemType, String jsonPurchaseInfo, String signature) throws JSONException {
		this.itemType = itemType;
		json = jsonPurchaseInfo;
		// Throws JSONException when the text is not a JSON object; BillingHelper turns that into a
		// -1002 result.
		JSONObject o = new JSONObject(json);
		o.optString("orderId");
		o.optString("packageName");
		// optString yields an empty string when productId is absent, so a parsed purchase never
		// holds a null product id.
		productId = o.optString("productId");
		o.optLong("purchaseTime");
		o.optInt("purchaseState");
		o.optString("developerPayload");
		o.optString("token", o.optString("purchaseToken"));
		this.signature = signature;
	}

	/**
	 * Returns the product identifier for this purchase.
	 */
	public final String getProductId() {
		return productId;
	}
	
    /**
     * Gets the original JSON representation of this purchase. 
     *
     * @return the original JSON representation of this purchase.
     */
    public final String getOriginalJson() {
    	return json;
    }

    /**
     * Gets the signature for this purchase data.
     *
     * @return the signature.
     */
    public final String getSignature() {
    	return signature;
    }

	@Override
	public final String toString() {
		return "PInfo(type:" + itemType + "):" + json;
	}
    
}
