/*
 * Keeps actions keyed by their action command value and answers a lookup from its own map first.
 * Only when the id is absent there does it delegate to the optional parent registry, so chained
 * managers form a fallback chain.
 */
package beldetia.marvin.uif.action.manager;

import beldetia.marvin.uif.action.ActionRegistry;

import java.util.HashMap;
import java.util.Map;

import javax.swing.Action;

/**
 * Holds actions by their ACTION_COMMAND_KEY; ids it lacks are looked up
 * in the parent registry.
 */
public class ActionManager implements ActionRegistry {

    private final ActionRegistry parent;

    private final Map actions = new HashMap();

    public ActionManager(ActionRegistry parent) {
        this.parent = parent;
    }

    public void addAction(Action action) {
        // A second action with the same command value replaces the first under that key.
        actions.put(action.getValue(Action.ACTION_COMMAND_KEY), action);
    }

    public Action getAction(String id) {
        Action action = (Action)actions.get(id);
        if (action == null && parent != null) {
            action = parent.getAction(id);
        }
        return action;
    }

}
