/*
 * Checks dotted-path access to child elements. Setting a path replaces an existing value or builds
 * the missing chain. Reading a missing path gives null, and deleting removes the child.
 */
package mirevel.expr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.dom4j.Element;
import org.junit.Test;

public class ElementUtilTest {
	@Test
	public void setsGetsAndDeletesChildren() throws Exception{
		Element root = ElementUtil.create("<ROOT><A><B>old</B></A></ROOT>");
		ElementUtil.setChildValue(root, "A.B", "new");
		ElementUtil.setChildValue(root, "X.Y", "made");
		assertEquals("new", ElementUtil.getChildValue(root, "A.B"));
		assertEquals("made", ElementUtil.getChildValue(root, "X.Y"));
		assertNull(ElementUtil.getChildValue(root, "NO.B"));
		ElementUtil.deleteChild(root, "A");
		assertNull(root.element("A"));
	}

	@Test
	public void addNodeSkipsEmptySegments() throws Exception{
		Element root = ElementUtil.create("<ROOT/>");
		// The empty segment between the two dots is ignored, so b is created directly under a.
		Element b = ElementUtil.addNode(root, "a..b");
		assertEquals("b", b.getName());
		assertEquals(root.element("a"), b.getParent());
		// A trailing dot makes addNode return null, but it still creates exactly one c element.
		assertNull(ElementUtil.addNode(root, "c."));
		assertEquals(1, root.elements("c").size());
	}
}
