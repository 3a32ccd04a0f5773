/*
 * Registers this class through the plug-in loader as an expr entry for the support module. It then
 * opens Var and Exp scopes and evaluates each expression argument against the XML root, converting
 * each result to a String.
 */
package example;

import java.io.File;

import org.dom4j.Document;
import org.dom4j.io.SAXReader;

import mirevel.ClassSupplierLoader;
import mirevel.context.Context;
import mirevel.core.module.PluginLoader;
import mirevel.engine.context.Var;
import mirevel.expr.ElementUtil;
import mirevel.expr.Exp;
import mirevel.expr.TdExprSupportModule;
import mirevel.log.Loggers;

/**
 * Evaluates each expression given after the XML file against its root element, then prints the
 * document.
 */
public class ExprExample {
	public static double total(double price, int qty){
		return price*qty;
	}

	public static String join(String... parts){
		return String.join(" ", parts);
	}

	public static void main(String[] args) throws Exception{
		// At level ERROR the logger drops info lines. The configuration names this class under the
		// expr tag, so its static methods can be called from expressions.
		new PluginLoader(Loggers.consoleLogger("example", "ERROR")).load(
				ElementUtil.create("<plugin><expr>example.ExprExample</expr></plugin>"), new TdExprSupportModule());
		// The loader is set on this thread's Context, so class lookups made by expressions on this
		// thread go through this class loader.
		Context.setInstance(ClassSupplierLoader.class, new ClassSupplierLoader(ExprExample.class.getClassLoader()));
		Document doc = new SAXReader().read(new File(args[0]));
		// Var has to be entered before Exp, because Exp.BEGIN fails when no Var scope is open. The
		// finally block ends them in reverse order.
		Var.BEGIN();
		Exp.BEGIN();
		try {
			for(int i=1;i<args.length;i++){
				try {
					System.out.println(args[i]+" = "+Exp.getExpValue(Exp.parseExp(args[i]), doc.getRootElement(), String.class));
				} catch (Exception e) {
					System.out.println(args[i]+" : "+e);
				}
			}
		} finally {
			Exp.END();
			Var.END();
		}
		// The document is printed after evaluation, so it includes any elements that the
		// expressions wrote or created.
		System.out.println(doc.asXML());
	}
}
