/*
 * Callback contract: store a key/value pair, react to tab changes, supply a Context.
 */
package evdedor.android.fasttoggles.settings.services.calls_record;

import android.content.Context;

public interface CallsRecordCallbacks {
    void putValue(String key, String value);

    void onTabChanged(String tabId);

    Context getContext();
}
