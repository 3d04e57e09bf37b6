package beldetia.marvin.uif.builder.impl.action;

import beldetia.marvin.uif.builder.impl.config.Configuration;

import java.io.Serializable;

/**
 * The definitions of a module: its actions and its registries.
 */
public class Module implements Serializable {

    private static final long serialVersionUID = 1L;

    private final ActionSet actionSet;

    private final Configuration[] configurations;

    /**
     * @param actionSet the actions, or null.
     * @param configurations the registries in document order, or null.
     */
    public Module(ActionSet actionSet, Configuration[] configurations) {
        this.actionSet = actionSet;
        this.configurations = configurations != null ?
            configurations : new Configuration[0];
    }

    public ActionSet getActionSet() {
        return actionSet;
    }

    /**
     * Returns the registry ids in document order, null for a registry
     * without id.
     */
    public String[] getConfigurationIDs() {
        String[] ids = new String[configurations.length];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = configurations[i].getID();
        }
        return ids;
    }

    public Configuration getConfiguration(String id) {
        for (int i = 0; i < configurations.length; i++) {
            String confId = configurations[i].getID();
            if (id == null ? confId == null : id.equals(confId)) {
                return configurations[i];
            }
        }
        return null;
    }

    public Module clone() {
        Configuration[] copies = new Configuration[configurations.length];
        for (int i = 0; i < copies.length; i++) {
            copies[i] = configurations[i].clone();
        }
        return new Module(actionSet, copies);
    }

}
