/*
 * Plugin hooks that load expression functions at startup. The first hook declares an "expr" list
 * extension of text nodes. After configuration, the second treats each node's trimmed text as a
 * class name, loads it, and registers its static methods in a new TdExprSource. It publishes that
 * source in the Context prototype only if nothing failed.
 */
package mirevel.expr;

import com.google.common.collect.Lists;

import java.util.List;

import mirevel.context.Context;
import mirevel.core.module.PluginLoader;
import mirevel.dsl.parser.SimpleTextNode;
import mirevel.exception.Errors;
import mirevel.exception.ErrorsException;
import mirevel.expr.functions.TdExprSource;
import mirevel.extention.ExtentionPoints;
import mirevel.log.ILog;

public class TdExprSupportModule{
	private static final String EXPR_TAG = "expr";
	
	@ExtentionPoints.DefineExtentionPoint
	public void configExprTag(PluginLoader loader){
		loader.defineListExtention(EXPR_TAG, SimpleTextNode.class);
	}
	
	@ExtentionPoints.AfterConfigExtentionPoint
	public void loadExpr(ExtentionPoints ep,ILog logger) throws ErrorsException{
		List nodes = ep.getExtention(EXPR_TAG);
		// With no declared classes, no TdExprSource is published at all.
		if(nodes.isEmpty())return;
		Errors errs = new Errors();
		TdExprSource tdExprSource = new TdExprSource();
		List<Class> classes = Lists.newArrayList();
		for(Object node:nodes){
			String className = ((SimpleTextNode)node).getText().trim();
			try {
				classes.add(Class.forName(className));
			} catch (ClassNotFoundException e) {
				errs.addMessage("装载表达式函数类失败!%s", className);
			}
		}
		tdExprSource.setExprClasses(classes, logger, errs);
		// Class-loading failures and registration errors are gathered first, so every problem is
		// logged together before the exception is thrown.
		if(errs.hasErrors()){
			ErrorsException e = errs.toException("装载表达式失败!");
			logger.error(e.formatErrors());
			throw e;
		}
		Context.getPrototype().setHasPrototypeInstance(TdExprSource.class, tdExprSource);
	}
	
}
