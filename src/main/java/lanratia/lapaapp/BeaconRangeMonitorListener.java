/*
 * Listens for the app moving between background and foreground, and on either change refreshes
 * every beacon entry held by the owning detector through its static updateEntry.
 */
package lanratia.lapaapp;

import java.util.ArrayList;

import lanratia.lapaapp.SDK.UtilsSDK.AppMonitor;

public class BeaconRangeMonitorListener extends AppMonitor.Listener
{
    public final BeaconRangeDetector owner;

    public BeaconRangeMonitorListener(final BeaconRangeDetector owner)
    {
        super();
        this.owner = owner;
    }

    @Override
    public void onBackground()
    {
        // The keys are copied first so the loop is unaffected if updateEntry changes
        // owner.entries.
        for(String id : new ArrayList<String>(owner.entries.keySet())) {
            BeaconRangeDetector.updateEntry(owner, id);
        }
    }

    @Override
    public void onForeground()
    {
        for(String id : new ArrayList<String>(owner.entries.keySet())) {
            BeaconRangeDetector.updateEntry(owner, id);
        }
    }

}
