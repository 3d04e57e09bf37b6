package beldetia.marvin.uif.module;

/**
 * Thrown when a configuration cannot be read.
 */
public class ConfigurationException extends Exception {

    public ConfigurationException(Throwable cause) {
        super(cause);
    }

}
