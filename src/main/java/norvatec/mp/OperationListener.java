package norvatec.mp;

import java.beans.PropertyChangeListener;

/**
 * Implemented by the UI parts that follow an entity: its listener dispatches UICommand codes 1
 * (add), 2 (update) and 3 (remove) to these methods.
 */
public interface OperationListener {
	public void AddDevice(Object obj);

	public void UpdateUI();

	public void RemoveDevice();

	public PropertyChangeListener GetListener();
}
