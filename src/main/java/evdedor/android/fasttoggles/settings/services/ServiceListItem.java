package evdedor.android.fasttoggles.settings.services;

/**
 *         Class, that represents item for the ListView adapter. It is used
 *         to display list of groups and to identify which groups of service are set in
 *         battery save service
 *
 */
public final class ServiceListItem {

    //Id of the service, that this item represents
    public Integer serviceId;

    //Label of the item
    private String text;

    //Flag, indicating if this item is checked
    public boolean checked;


    /**
     * serviceId names the group; checked is flipped in place by the dialog.
     */
    public ServiceListItem(Integer id, String txt, boolean isChecked) {
        super();

        serviceId = id;
        text = txt;
        checked = isChecked;
    }


    /*
     * (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        // ArrayAdapter uses toString for row text, so this label is what it shows.
        return text;
    }
}
