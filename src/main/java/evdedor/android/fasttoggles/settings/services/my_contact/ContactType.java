/*
 * Kinds of contact value; the adapter picks each row's input type from it.
 */
package evdedor.android.fasttoggles.settings.services.my_contact;

public enum ContactType
{
	FIO, 		
	PHONE, 	
	EMAIL, 	
	ACCOUNT		
}
