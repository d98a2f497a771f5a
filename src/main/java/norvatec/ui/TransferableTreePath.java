package norvatec.ui;

/**
 * A tree path carried in a drag from the hardware tree; the tree only declares a field of it.
 */
public class TransferableTreePath {
}
