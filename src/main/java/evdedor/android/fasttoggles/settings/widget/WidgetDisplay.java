/*
 * Holds an order, a name and a creation time; toString joins the name and createdAt, formatted as
 * day.month.year hours:minutes, with " - ". createdAt defaults to construction time and name to
 * empty.
 */
package evdedor.android.fasttoggles.settings.widget;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public final class WidgetDisplay {
    SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy HH:mm");
    public int order;
    public String name = "";
    public Date createdAt = Calendar.getInstance().getTime();

    @Override
    public final String toString() {
        return name + " - " + dateFormat.format(createdAt);
    }
}
