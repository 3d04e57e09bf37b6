package beldetia.marvin.uif.module;

import javax.swing.Action;

/**
 * Configures the actions created for a module, e.g. gives them a handler.
 */
public interface Configurer {

    void configure(Action action);

}
