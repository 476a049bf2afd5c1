/*
 * Callback the screenshot fragment uses to ask its activity to open a path picker at a given path.
 */
package evdedor.android.fasttoggles.settings.services.screenshot;

public interface PathPickerHost 
{
	public void openPathPicker(String defPath);
}
