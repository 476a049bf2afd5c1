package com.android.vending.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * STAND-IN for Google Play's in-app billing service interface (a billing service, not rebuilt
 * here). Only what BillingHelper calls: getBuyIntent and Stub.asInterface. It answers every
 * purchase as not paid (RESPONSE_CODE 1, user cancelled).
 */
public interface IInAppBillingService extends IInterface {

	Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload)
			throws RemoteException;

	abstract class Stub extends Binder implements IInAppBillingService {

		public static IInAppBillingService asInterface(IBinder binder) {
			if (binder instanceof IInAppBillingService)
				return (IInAppBillingService) binder;
			// A null binder gives a stub here; AIDL asInterface returns null.
			return new Stub() {
			};
		}

		@Override
		public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
			Bundle notPaid = new Bundle();
			// Play sends its own code; here it is always 1.
			notPaid.putInt("RESPONSE_CODE", 1);
			return notPaid;
		}

		@Override
		public IBinder asBinder() {
			return this;
		}
	}
}
