package norvatec.cp;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import norvatec.mp.Command;

/**
 * Base of the handlers: one listener per handler, registered on the entities, hands each
 * command it receives to Execute.
 */
public abstract class Handler {
	private PropertyChangeListener Listener = new PropertyChangeListener() {
		public void propertyChange(PropertyChangeEvent evt) {
			Execute((Command) evt.getNewValue());
		}
	};

	abstract void Execute(Command cmd);

	public PropertyChangeListener GetListener() {
		return Listener;
	}
}
