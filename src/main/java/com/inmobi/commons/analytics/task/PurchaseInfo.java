/*
 * Mutable record of one purchase: the JSON text fixed at construction, plus string, time, count
 * and amount fields filled through setters. Type and status arrive as int codes and are mapped to
 * enum values, with unrecognised codes kept as INVALID. Currency and price are stored only as a
 * pair, and only when both are usable.
 */
package com.inmobi.commons.analytics.task;

public final class PurchaseInfo {

	/**
	 * Null until setPurchaseType is called; getPurchaseTypeValue reports null as INVALID.
	 */
	private PurchaseType purchaseType;
	/**
	 * Null until setPurchaseStatus is called; getPurchaseStatusValue reports null as INVALID.
	 */
	private PurchaseStatus purchaseStatus;
	private String orderId;
	private String productId;
	private String signature;
	private String developerPayload;
	private String purchaseToken;
	/**
	 * Set only by the constructor; no setter exists, so it cannot change afterwards.
	 */
	private String json;
	private String packageName;
	private String title;
	private String description;
	private String orderNumber;
	private String sku;
	private String countryCode;
	private String language;
	private String region;
	private String storeName;
	private String currencyCode;
	private String priceText;
	/**
	 * The long, int and double fields default to zero until set.
	 */
	private long purchaseTime;
	private long expiryTime;
	private long eventTime;
	private long durationMillis;
	private int quantity;
	private double amount;

	public PurchaseInfo(String json) {
		this.json = json;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}

	public void setDeveloperPayload(String developerPayload) {
		this.developerPayload = developerPayload;
	}

	public void setPurchaseToken(String purchaseToken) {
		this.purchaseToken = purchaseToken;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public long getPurchaseTime() {
		return purchaseTime;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public long getExpiryTime() {
		return expiryTime;
	}

	public void setOrderNumber(String orderNumber) {
		this.orderNumber = orderNumber;
	}

	public long getEventTime() {
		return eventTime;
	}

	public void setSku(String sku) {
		this.sku = sku;
	}

	public long getDurationMillis() {
		return durationMillis;
	}

	public void setCountryCode(String countryCode) {
		this.countryCode = countryCode;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public void setRegion(String region) {
		this.region = region;
	}

	public void setStoreName(String storeName) {
		this.storeName = storeName;
	}

	public void setAmount(double amount) {
		this.amount = amount;
	}

	/**
	 * Gives the INVALID code both when no status was ever set and when an unknown code was set, so
	 * callers cannot tell the two apart.
	 */
	public int getPurchaseStatusValue() {
		return (purchaseStatus == null) ? PurchaseStatus.INVALID.getValue()
				: purchaseStatus.getValue();
	}

	/**
	 * A never-set type and an unknown code both yield -1, the INVALID code.
	 */
	public int getPurchaseTypeValue() {
		return (purchaseType == null) ? PurchaseType.INVALID.getValue()
				: purchaseType.getValue();
	}

	public int getQuantity() {
		return quantity;
	}

	public double getAmount() {
		return amount;
	}

	/**
	 * Both values must be non-null and non-blank after trimming, or neither field changes and any
	 * earlier pair stays. For example, ("USD", "4.99") stores both, while ("USD", "  ") leaves the
	 * previous values. The untrimmed strings are what get stored.
	 */
	public void setCurrencyAndPrice(String currencyCode, String priceText) {
		if (!(null == currencyCode || null == priceText)) {
			if (!("".equals(currencyCode.trim()) || "".equals(priceText.trim()))) {
				this.currencyCode = currencyCode;
				this.priceText = priceText;
			}
		}

	}

	public String getOrderId() {
		return orderId;
	}

	public String getProductId() {
		return productId;
	}

	public String getSignature() {
		return signature;
	}

	public String getDeveloperPayload() {
		return developerPayload;
	}

	public String getPurchaseToken() {
		return purchaseToken;
	}

	public String getPackageName() {
		return packageName;
	}

	public String getJson() {
		return json;
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}

	public String getOrderNumber() {
		return orderNumber;
	}

	public String getSku() {
		return sku;
	}

	public String getCountryCode() {
		return countryCode;
	}

	public String getLanguage() {
		return language;
	}

	public String getRegion() {
		return region;
	}

	public String getStoreName() {
		return storeName;
	}

	public String getCurrencyCode() {
		return currencyCode;
	}

	public String getPriceText() {
		return priceText;
	}

	public void setPurchaseTime(long purchaseTime) {
		this.purchaseTime = purchaseTime;
	}

	public void setExpiryTime(long expiryTime) {
		this.expiryTime = expiryTime;
	}

	public void setEventTime(long eventTime) {
		this.eventTime = eventTime;
	}

	public void setDurationMillis(long durationMillis) {
		this.durationMillis = durationMillis;
	}

	/**
	 * Matches the code against each enum's value: 1 gives INAPP, 2 gives SUBSCRIPTION, and any
	 * other value, such as 0 or 7, gives INVALID.
	 */
	public void setPurchaseType(int purchaseType) {
		if (PurchaseType.INAPP.getValue() == purchaseType) {
			this.purchaseType = PurchaseType.INAPP;
		} else if (PurchaseType.SUBSCRIPTION.getValue() == purchaseType) {
			this.purchaseType = PurchaseType.SUBSCRIPTION;
		} else {
			this.purchaseType = PurchaseType.INVALID;
		}
	}

	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}

	/**
	 * Codes are checked against PURCHASED, REFUNDED and FAILED in that order; any code matching
	 * none of them is stored as INVALID rather than left unchanged.
	 */
	public void setPurchaseStatus(int purchaseStatus) {
		if (PurchaseStatus.PURCHASED.getValue() == purchaseStatus) {
			this.purchaseStatus = PurchaseStatus.PURCHASED;
		} else if (PurchaseStatus.REFUNDED.getValue() == purchaseStatus) {
			this.purchaseStatus = PurchaseStatus.REFUNDED;
		} else if (PurchaseStatus.FAILED.getValue() == purchaseStatus) {
			this.purchaseStatus = PurchaseStatus.FAILED;
		} else {
			this.purchaseStatus = PurchaseStatus.INVALID;
		}
	}

}
