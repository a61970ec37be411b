/*
 * Adds no behaviour of its own: built with the edit screen and the lapa, all reply handling runs
 * in AddLapaCallback.
 */
package lanratia.lapaapp;

import lanratia.lapaapp.UI.new_lapa.EditLapaActivity;

/**
 * The reply to saving a lapa's name, description and purpose (updateLapa), which answers as
 * addLapa does; AddLapaCallback handles it.
 */
public class UpdateLapaCallback extends AddLapaCallback {
    public UpdateLapaCallback(EditLapaActivity activity, LapaItem lapa) {
        super(activity, lapa);
    }
}
