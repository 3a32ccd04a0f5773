/*
 * Tests TdExprSource: static methods of the given classes become upper-case expression functions,
 * and unknown functions or arguments that cannot be converted throw. It also checks that init
 * reports its errors together and that a thread's source falls back to the one set on the
 * prototype context.
 */
package mirevel.expr.functions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.google.common.collect.Maps;

import org.dom4j.Element;
import org.junit.After;
import org.junit.Test;

import mirevel.context.Context;
import mirevel.exception.ErrorsException;
import mirevel.expr.ElementUtil;
import mirevel.expr.TdExpr;

public class TdExprSourceTest {
	public static class Fns {
		public static int add(int a, int b){
			return a+b;
		}
		public static String join(String... parts){
			return String.join("-", parts);
		}
	}

	public static class Installed {
		public static String installed(){
			return "installed";
		}
	}

	public static class Bad {
		public static int f(int a){
			return a;
		}
		public static int F(int a){
			return a;
		}
		public static int ten(int a, int b, int c, int d, int e, int f, int g, int h, int i, int j){
			return a;
		}
	}

	private static Object eval(String exp) throws Exception{
		Element root = ElementUtil.create("<ROOT><ITEM><QTY>3</QTY></ITEM></ROOT>");
		return TdExpr.getExpValue(TdExpr.parseExp(exp), TdExpr.createContext(Maps.newHashMap()), root);
	}

	/**
	 * Context.setInstance is where a HasPrototype source is linked to the prototype context's
	 * source, which the fallback test relies on.
	 */
	private static void use(Class... classes) throws ErrorsException{
		TdExprSource source = new TdExprSource();
		source.init(classes);
		Context.setInstance(TdExprSource.class, source);
	}

	@After
	public void removeSource(){
		// This removes only this thread's instance, and any prototype-level source stays.
		Context.removeInstance(TdExprSource.class);
	}

	@Test
	public void callsRegisteredFunctions() throws Exception{
		use(Fns.class);
		// The QTY text 3 is converted to an int, so the result is 3+2=5.
		assertEquals(5, eval("ADD(item.qty, 2)"));
		assertEquals("a-b-c", eval("JOIN('a', 'b', 'c')"));
		// The varargs function called with no arguments gets an empty array and returns an empty
		// string.
		assertEquals("", eval("JOIN()"));
	}

	@Test
	public void undefinedFunctionOrBadArgumentThrows() throws Exception{
		use(Fns.class);
		for(String exp:new String[]{"NOSUCH(1)", "ADD('xy', 2)"}){
			try {
				eval(exp);
				fail(exp);
			} catch (TdExprException e) {
			}
		}
	}

	@Test
	public void initReportsAllErrorsTogether(){
		try {
			new TdExprSource().init(Bad.class);
			fail();
		} catch (ErrorsException e) {
			// Three lines are the header message plus two errors, all reported in one exception.
			assertEquals(e.formatErrors(), 3, e.formatErrors().split(System.lineSeparator()).length);
		}
	}

	@Test
	public void scopeSourceFallsBackToInstalledOne() throws Exception{
		TdExprSource installed = new TdExprSource();
		installed.init(Installed.class);
		Context.getPrototype().setHasPrototypeInstance(TdExprSource.class, installed);
		use(Fns.class);
		// INSTALLED is found only through the prototype fallback, while ADD comes from the
		// thread's own source.
		assertEquals("installed", eval("INSTALLED()"));
		assertEquals(3, eval("ADD(1, 2)"));
	}
}
