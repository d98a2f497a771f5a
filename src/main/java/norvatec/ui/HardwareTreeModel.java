package norvatec.ui;

import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;

/**
 * Model of the hardware tree, built over the computer node.
 */
public class HardwareTreeModel extends DefaultTreeModel {
	public HardwareTreeModel(TreeNode root) {
		super(root);
	}
}
