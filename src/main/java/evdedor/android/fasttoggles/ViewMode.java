/*
 * Maps the numeric ids 0, 1 and 2 to three view modes; fromId turns any other id into SETTINGS.
 */
package evdedor.android.fasttoggles;

enum ViewMode {
	
	SETTINGS(0), COLORS(1), EXEC(2);
	
	private int id;
	
	private ViewMode(int id) {
		this.id = id;
	}
	
	public final int getId() {
		return this.id;
	}
	
	public static ViewMode fromId(int id) {
		switch (id) {
		case 0: return ViewMode.SETTINGS; 
		case 1: return ViewMode.COLORS;
		case 2: return ViewMode.EXEC;
		default: return ViewMode.SETTINGS;
		}
	}
}
