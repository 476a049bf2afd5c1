/*
 * Lets the voice record settings fragment ask its host for a folder chooser and a Context.
 */
package evdedor.android.fasttoggles.settings.services.voice_record;

import android.content.Context;
import android.widget.TextView;

public interface PathPickerHost {
	public void openPathChooser(TextView textField);
	public Context getContext();
}
