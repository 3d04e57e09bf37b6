/*
 * A Swing action that stores its id as the command key and its display name, and forwards each
 * actionPerformed call to a replaceable listener.
 */
package beldetia.marvin.uif.action.manager;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractAction;

/**
 * An action whose behaviour is given by a handler.
 */
public class ManagedAction extends AbstractAction {

    private ActionListener handler;

    public ManagedAction(String id, String name) {
        putValue(ACTION_COMMAND_KEY, id);
        putValue(NAME, name);
    }

    public void setHandler(ActionListener handler) {
        this.handler = handler;
    }

    public void actionPerformed(ActionEvent e) {
        // With no handler set, performing the action does nothing.
        if (handler != null) {
            handler.actionPerformed(e);
        }
    }

}
