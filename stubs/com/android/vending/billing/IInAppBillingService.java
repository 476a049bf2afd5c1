package com.android.vending.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * STAND-IN for Google Play's in-app billing service interface (a billing service, not rebuilt
 * here). Only what BillingHelper calls: getBuyIntent and Stub.asInterface. It answers every
 * purchase as not paid (RESPONSE_CODE 1, user cancelled); only a test's own call to
 * Stub.answerPurchasesWith may give it another answer.
 */
public interface IInAppBillingService extends IInterface {

	Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload)
			throws RemoteException;

	abstract class Stub extends Binder implements IInAppBillingService {

		private static Bundle purchaseAnswer = null;

		/** For tests only: the bundle getBuyIntent answers with; null restores "not paid". */
		public static void answerPurchasesWith(Bundle answer) {
			purchaseAnswer = answer;
		}

		public static IInAppBillingService asInterface(IBinder binder) {
			if (binder instanceof IInAppBillingService)
				return (IInAppBillingService) binder;
			return new Stub() {
			};
		}

		@Override
		public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
			if (purchaseAnswer != null)
				return purchaseAnswer;
			Bundle notPaid = new Bundle();
			notPaid.putInt("RESPONSE_CODE", 1);
			return notPaid;
		}

		@Override
		public IBinder asBinder() {
			return this;
		}
	}
}
