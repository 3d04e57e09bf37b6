package beldetia.marvin.uif.builder.impl.config;

import beldetia.marvin.uif.model.GUIRegistry;

import java.util.Arrays;

/**
 * Finds what a registry changes in its base.
 */
public class RegistryComparator {

    private final GUIRegistry base;

    private final GUIRegistry registry;

    public RegistryComparator(GUIRegistry base, GUIRegistry registry) {
        this.base = base;
        this.registry = registry;
    }

    /**
     * Returns the registry's id, parent id and display name with each entry
     * whose items differ from the base's.
     */
    public Configuration compare() {
        Configuration conf = new Configuration();
        conf.setID(registry.getID());
        conf.setParent(registry.getParentID());
        conf.setDisplayName(registry.getDisplayName());
        String[] entryIds = registry.getEntryIDs();
        for (int i = 0; i < entryIds.length; i++) {
            String[] items = registry.getEntry(entryIds[i]);
            if (!Arrays.equals(items, base.getEntry(entryIds[i]))) {
                conf.setEntry(entryIds[i], items);
            }
        }
        return conf;
    }

}
