package norvatec.ui;

/**
 * A UI part bound to an entity through the entity's tag.
 */
public interface UIComponentTag {
	public long getComponentTag();
}
