/*
 * Base for beans that fire property changes. It creates the PropertyChangeSupport only when the
 * first listener is added, so firing on a bean without listeners does nothing.
 */
package beldetia.marvin.uif.util.bean;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

/**
 * Base class of the beans that fire property changes.
 */
public abstract class Model implements Cloneable {

    /**
     * Transient, so Java serialization of a subclass skips the listeners.
     */
    private transient PropertyChangeSupport changeSupport;

    public synchronized void addPropertyChangeListener(
        PropertyChangeListener listener) {

        if (changeSupport == null) {
            changeSupport = new PropertyChangeSupport(this);
        }
        changeSupport.addPropertyChangeListener(listener);
    }

    protected void firePropertyChange(String name, Object oldValue, Object newValue) {
        if (changeSupport != null) {
            changeSupport.firePropertyChange(name, oldValue, newValue);
        }
    }

    /**
     * Returns a copy that has no listeners of its own.
     */
    public Object clone() {
        try {
            Model clone = (Model)super.clone();
            // Without this reset the clone would share the original's support object and
            // listeners, and its events would name the original as source.
            clone.changeSupport = null;
            return clone;
        } catch (CloneNotSupportedException e) {
            throw new InternalError(e.getMessage());
        }
    }

}
