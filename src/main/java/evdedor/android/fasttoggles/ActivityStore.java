/*
 * Shows a purchase prompt for the toggle service whose id ServiceRegistry.getLastServiceId
 * returns, putting that service's price on the buy button and in a description line. An empty
 * price string adds a small red no-connection note under both texts. onCreate sets RESULT_OK as
 * the default result, a buy click replaces the result code with the service id, and every click
 * finishes the activity.
 */
package evdedor.android.fasttoggles;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import evdedor.android.fasttoggles.core.ServiceRegistry;
import evdedor.android.fasttoggles.service.api.ToggleService;

public class ActivityStore extends Activity implements View.OnClickListener {
	private Button buyButton = null;
	private Button cancelButton = null;

	@Override
	public void onClick(View view) {

		// Every click finishes the screen; only the buy button changes the result, so cancel
		// reports the RESULT_OK set in onCreate. For example, with service id 7 the caller
		// receives result code 7.
		int id = view.getId();

		if (id == R.id.id_activity_store_button_buy) {
			this.setResult(ServiceRegistry.getLastServiceId());
		}

		this.finish();
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.layout_activity_store);

		this.buyButton = (Button) this
				.findViewById(R.id.id_activity_store_button_buy);
		this.buyButton.setOnClickListener(this);
		// When no service is registered under the last id, the buy button and the what text keep
		// their layout text.
		ToggleService toggleService = ServiceRegistry
				.getService(ServiceRegistry.getLastServiceId());
		if(toggleService != null){
			String text = this.getResources().getString(R.string.label_dialog_buy);
			text += " (" + toggleService.getPrice() +")";
			// An empty price still appends " ()" and then a line break and the red no-connection
			// note, e.g. label + " ()" + "<br/>" + note.
			if("".equals(toggleService.getPrice())){
				text += "<br/>"+"<small><font color=\"red\">"+this.getResources().getString(R.string.label_activity_services_list_no_connection)+"</font></small>";
			}
			this.buyButton.setText(Html.fromHtml(text));
		}
		this.cancelButton = (Button) this
				.findViewById(R.id.id_activity_store_button_cancel);
		this.cancelButton.setOnClickListener(this);

		TextView descrText = (TextView) this
				.findViewById(R.id.id_activity_store_text_descr);
		descrText.setText(Html.fromHtml(this.getResources().getString(
				R.string.label_app_status_descr)));
		if(toggleService != null){
			TextView whatText = (TextView) this
					.findViewById(R.id.id_activity_store_text_what);
			String text = this.getResources().getString(
					R.string.label_app_status_what);
			text += " (" + toggleService.getPrice() +")";
			if("".equals(toggleService.getPrice())){
				text += "<br/>"+"<small><font color=\"red\">"+this.getResources().getString(R.string.label_activity_services_list_no_connection)+"</font></small>";
			}
			whatText.setText(Html
					.fromHtml(text));
		}
		// Setting RESULT_OK here makes back, cancel and home report OK unless a buy click
		// overrides it.
		this.setResult(Activity.RESULT_OK);
		this.getActionBar().setTitle(R.string.label_app_status_title);
		this.getActionBar().setHomeButtonEnabled(true);
		this.getActionBar().setDisplayHomeAsUpEnabled(true);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result;
		int id = item.getItemId();
		switch (id) {
		case android.R.id.home:
			this.finish();
			result = true;
			break;
		default:
			result = super.onOptionsItemSelected(item);
			break;
		}
		return result;
	}
}
