/*
 * Tests how TdExprSupportModule, started through PluginLoader, installs function classes listed in
 * expr entries. The functions must be callable from another thread. A class name that cannot be
 * loaded must fail startup and leave the installed function source as it was.
 */
package mirevel.expr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.junit.Test;

import mirevel.context.Context;
import mirevel.core.module.PluginLoader;
import mirevel.engine.context.Var;
import mirevel.exception.ErrorsException;
import mirevel.expr.functions.TdExprSource;
import mirevel.log.Loggers;

public class TdExprSupportModuleTest {
	public static class Fns {
		public static String greet(String name){
			return "hi "+name;
		}
	}

	private static void start(String config) throws Exception{
		new PluginLoader(Loggers.consoleLogger("test", "ERROR"))
				.load(ElementUtil.create(config), new TdExprSupportModule());
	}

	@Test
	public void installsConfiguredFunctionsForEveryThread() throws Exception{
		// The class name is padded with spaces, and the GREET call below shows that it still
		// resolves.
		start("<plugin><expr> mirevel.expr.TdExprSupportModuleTest$Fns </expr></plugin>");
		// The call runs on a separate thread to show that the functions reach threads other than
		// the one that loaded them.
		ExecutorService executor = Executors.newSingleThreadExecutor();
		try {
			assertEquals("hi bob", executor.submit(() -> {
				Var.BEGIN();
				Exp.BEGIN();
				try {
					// The static method greet is called by its upper-case name GREET.
					return Exp.getExpValue(Exp.parseExp("GREET('bob')"), ElementUtil.create("<ROOT/>"));
				} finally {
					Exp.END();
					Var.END();
				}
			}).get());
		} finally {
			executor.shutdown();
		}
	}

	@Test
	public void unknownClassInstallsNothing() throws Exception{
		// This is whatever source is installed before the start. A failed start must leave exactly
		// this object in place.
		Object before = Context.getInstance(TdExprSource.class);
		try {
			start("<plugin><expr>mirevel.expr.TdExprSupportModuleTest$Fns</expr><expr>no.such.Functions</expr></plugin>");
			fail();
		} catch (ErrorsException e) {
			assertTrue(e.formatErrors(), e.formatErrors().contains("no.such.Functions"));
		}
		assertSame(before, Context.getInstance(TdExprSource.class));
	}
}
