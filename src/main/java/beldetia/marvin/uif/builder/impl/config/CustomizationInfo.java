/*
 * Collects the registries read from or written to a customization document, together with the id
 * of the active registry. Configurations keep the order they were added in, and getConfigurations
 * returns a new array each call.
 */
package beldetia.marvin.uif.builder.impl.config;

import java.util.ArrayList;
import java.util.List;

/**
 * The customized registries of a module and its active registry id.
 */
public class CustomizationInfo {

    private String active;

    private List configurations = new ArrayList();

    public CustomizationInfo() {
    }

    /**
     * The parser passes null here when the active attribute is missing or blank.
     */
    public CustomizationInfo(String active) {
        this.active = active;
    }

    public String getActive() {
        return active;
    }

    public void setActive(String active) {
        this.active = active;
    }

    public void addConfiguration(Configuration configuration) {
        configurations.add(configuration);
    }

    public Configuration[] getConfigurations() {
        return (Configuration[])configurations.toArray(
            new Configuration[configurations.size()]);
    }

}
