/*
 * Tests the expression engine in two ways. One is the thread-scoped Exp API, which reads and
 * writes variables held by Var. The other is TdExpr with an explicit context map, covering element
 * navigation, result conversion and static calls resolved through a ClassSupplierLoader. It also
 * checks that Exp cannot be nested and needs an open Var scope.
 */
package mirevel.expr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.google.common.collect.Maps;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.dom4j.Element;
import org.junit.Test;

import mirevel.ClassSupplierLoader;
import mirevel.context.Context;
import mirevel.engine.context.Var;

public class ExpTest {
	public static class Fns {
		public static int twice(int a){
			return 2*a;
		}
	}

	private static Object eval(String exp, Map ctx, Object root, Class toType) throws Exception{
		return TdExpr.getExpValue(TdExpr.parseExp(exp), ctx, root, toType);
	}

	@Test
	public void scopedEvaluationReadsAndWritesVariables() throws Exception{
		Element root = ElementUtil.create("<ROOT/>");
		Var.BEGIN();
		try {
			// A variable put into the map before Exp.BEGIN can be read as #rate inside the Exp
			// scope.
			Var.getVariables().put("rate", 3);
			Exp.BEGIN();
			try {
				assertEquals(3, Exp.getExpValue(Exp.parseExp("#rate"), root));
				// An assignment inside an expression writes a new entry, total, into the Var map.
				Exp.getExpValue(Exp.parseExp("#total = 7"), root);
				Exp.setExpValue(Exp.parseExp("#rate"), root, 5);
				assertEquals(7, Var.getVariables().get("total"));
				assertEquals(5, Var.getVariables().get("rate"));
				try {
					Exp.BEGIN();
					fail();
				} catch (IllegalStateException e) {
					assertEquals("不允许重复进入Exp Monad!", e.getMessage());
				}
			} finally {
				Exp.END();
			}
		} finally {
			Var.END();
		}
		// After Var.END no variable scope is open, so Exp.BEGIN must fail with the missing-Var
		// message.
		try {
			Exp.BEGIN();
			fail();
		} catch (IllegalStateException e) {
			assertEquals("没有Var Monad!", e.getMessage());
		}
	}

	@Test
	public void navigatesAndWritesElements() throws Exception{
		Element root = ElementUtil.create("<ROOT><ITEM><QTY>3</QTY></ITEM></ROOT>");
		Map ctx = TdExpr.createContext(Maps.newHashMap());
		// The lower-case path item.qty reaches the upper-case ITEM/QTY elements, and the result is
		// the Element itself rather than its text.
		assertEquals("3", ((Element)TdExpr.getExpValue(TdExpr.parseExp("item.qty"), ctx, root)).getText());
		// Writing to the path creates the missing PRICE child and stores the double 9.5 as its
		// text.
		TdExpr.setExpValue(TdExpr.parseExp("item.price"), ctx, root, 9.5);
		assertEquals("9.5", ElementUtil.getChildValue(root, "ITEM.PRICE"));
		// Reading a missing path also creates it, as the next assertion shows.
		TdExpr.getExpValue(TdExpr.parseExp("missing.deep"), ctx, root);
		assertNotNull(root.element("MISSING").element("DEEP"));
	}

	@Test
	public void convertsResults() throws Exception{
		Element root = ElementUtil.create("<ROOT><NAME>UTF-8</NAME><BAD>no-such-charset</BAD></ROOT>");
		Map ctx = TdExpr.createContext(Maps.newHashMap());
		assertEquals("UTF-8", eval("name", ctx, root, String.class));
		assertEquals(new File("UTF-8"), eval("name", ctx, root, File.class));
		// The element text UTF-8, converted to Charset, gives the same instance as
		// StandardCharsets.UTF_8.
		assertSame(StandardCharsets.UTF_8, eval("name", ctx, root, Charset.class));
		try {
			eval("bad", ctx, root, Charset.class);
			fail();
		} catch (IllegalArgumentException e) {
			assertTrue(e.getMessage().contains("no-such-charset"));
		}
	}

	private interface Evaluator{
		Object eval(String exp) throws Exception;
	}

	private static void assertResolvesThroughLoader(Evaluator evaluator) throws Exception{
		assertEquals(2, evaluator.eval("@mirevel.expr.ExpTest$Fns@twice(1)"));
		try {
			evaluator.eval("@no.such.Cls@fn(1)");
			fail();
		} catch (RuntimeException e) {
			// The message must name the class that could not be loaded.
			assertTrue(String.valueOf(e), String.valueOf(e).contains("装载表达式类失败!no.such.Cls"));
		}
	}

	@Test
	public void resolvesClassesThroughLoader() throws Exception{
		final Element root = ElementUtil.create("<ROOT/>");
		ClassSupplierLoader loader = new ClassSupplierLoader(getClass().getClassLoader());
		// In the first case the loader is passed into the context map directly.
		final Map ctx = TdExpr.createContext(Maps.newHashMap(), loader);
		assertResolvesThroughLoader(exp -> TdExpr.getExpValue(TdExpr.parseExp(exp), ctx, root));
		// In the second case the Exp API finds the loader in this thread's Context. It is removed
		// afterwards so that later tests on this thread do not see it.
		Context.setInstance(ClassSupplierLoader.class, loader);
		Var.BEGIN();
		Exp.BEGIN();
		try {
			assertResolvesThroughLoader(exp -> Exp.getExpValue(Exp.parseExp(exp), root));
		} finally {
			Exp.END();
			Var.END();
			Context.removeInstance(ClassSupplierLoader.class);
		}
	}
}
