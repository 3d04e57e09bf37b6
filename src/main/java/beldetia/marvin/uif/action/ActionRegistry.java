package beldetia.marvin.uif.action;

import javax.swing.Action;

/**
 * Looks up actions by id.
 */
public interface ActionRegistry {

    Action getAction(String id);

}
