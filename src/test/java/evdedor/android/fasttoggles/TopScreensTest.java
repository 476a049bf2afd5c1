/*
 * Robolectric tests of the top-level screens, run against a freshly loaded registry. They cover
 * the about screen's update notice and report mail, the buy buttons of the store and help screens,
 * and a store result that comes back with no data. Each test drives the activity through its views
 * or menu and then checks the intent it started, its result code or the toggle's state.
 */
package evdedor.android.fasttoggles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.ImageView;

import com.android.vending.billing.IInAppBillingService;

import evdedor.android.fasttoggles.core.ServiceRegistry;
import evdedor.android.fasttoggles.help.ActivityHelp;
import evdedor.android.fasttoggles.utils.ToggleState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class TopScreensTest {

	@Before
	public void setUp() throws Exception {
		// Reloads the registry for every test so settings changed by one test do not reach the
		// next.
		TestSupport.loadServices();
	}

	@Test
	public void aboutSendsAReportMailAndShowsTheChangesAfterAnUpdate() throws Exception {
		ActivityAbout about = Robolectric.buildActivity(ActivityAbout.class,
				new Intent().putExtra("view_changes", true)).setup().get();
		// Lets posted work run before the latest dialog is read.
		TestSupport.settle();
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()
				.startsWith(about.getString(R.string.label_global_new_version_avaible)));
		about.findViewById(R.id.id_activity_about_send_button).performClick();
		// The send button starts a chooser that wraps the mail intent as EXTRA_INTENT.
		Intent chooser = shadowOf(about).getNextStartedActivity();
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("message/rfc822", mail.getType());
		assertEquals(about.getString(R.string.label_activity_about_help_email), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
	}

	@Test
	public void storeAndHelpAnswerBuyWithTheProItem() throws Exception {
		ActivityStore store = Robolectric.buildActivity(ActivityStore.class).setup().get();
		store.findViewById(R.id.id_activity_store_button_buy).performClick();
		// Both the store and the help screen finish with the last service's id as their result
		// code.
		assertEquals(ServiceRegistry.getLastServiceId(), shadowOf(store).getResultCode());

		ActivityHelp help = Robolectric.buildActivity(ActivityHelp.class).setup().get();
		ImageView picture = (ImageView) help.findViewById(R.id.id_help_fragment_image);
		help.findViewById(R.id.id_help_fragment_prev).performClick();
		assertEquals(R.drawable.pro_version_5, shadowOf(picture.getDrawable()).getCreatedFromResId());
		help.findViewById(R.id.id_activity_help_button_buy).performClick();
		assertEquals(ServiceRegistry.getLastServiceId(), shadowOf(help).getResultCode());
	}

	@Test
	public void cancelledPurchaseLeavesTheItemLocked() throws Exception {
		// An empty billing stub that the bind intent below resolves to, so the activity finds a
		// billing service to connect to.
		IInAppBillingService.Stub billing = new IInAppBillingService.Stub() {
		};
		Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind,
				new ComponentName("com.android.vending", "Billing"), billing);
		// The package manager must also list the service and its intent filter, or the bind intent
		// does not resolve.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addServiceIfNotPresent(new ComponentName("com.android.vending", "Billing"));
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForService(
				new ComponentName("com.android.vending", "Billing"), new IntentFilter(bind.getAction()));
		ServiceRegistry.getSettings().setInt("version_code", 1);
		ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
		TestSupport.settle();
		// Billing setup must have succeeded before the purchase path is tested.
		assertTrue(main.billingStatus.isSuccess());
		shadowOf(main).clickMenuItem(R.id.id_menu_activity_main_store);
		// Answers the store with the last service id as result code and null data, so no purchase
		// details reach the activity.
		shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivity(), ServiceRegistry.getLastServiceId(), null);
		TestSupport.settle();
		// With no purchase data the item stays NOT_FREE.
		assertEquals(ToggleState.NOT_FREE, ServiceRegistry.getService(ServiceRegistry.getLastServiceId()).getCurrentStatus());
	}
}
