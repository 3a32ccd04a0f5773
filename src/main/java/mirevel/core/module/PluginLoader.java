package mirevel.core.module;

import com.google.common.base.Predicates;
import com.google.common.base.Throwables;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;
import com.google.common.collect.Maps;

import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;

import org.dom4j.Element;

import mirevel.extention.ExtentionPoints;
import mirevel.log.ILog;

/**
 * Starts plug-in modules from a configuration element.
 */
public class PluginLoader {
	private final ILog logger;
	private final Map<String,Class> listExtentions = Maps.newHashMap();
	private final ExtentionPoints extentionPoints = new ExtentionPoints();

	public PluginLoader(ILog logger){
		this.logger = logger;
	}

	/**
	 * Entries of the tag become objects of type, made from the entry's text.
	 */
	public void defineListExtention(String tag, Class type){
		listExtentions.put(tag, type);
	}

	/**
	 * Calls the modules' DefineExtentionPoint methods, collects every child of config whose name is
	 * a declared tag, then calls their AfterConfigExtentionPoint methods.
	 */
	public void load(Element config, Object... modules) throws Exception{
		invoke(modules, ExtentionPoints.DefineExtentionPoint.class);
		for(Element entry:config.elements()){
			Class type = listExtentions.get(entry.getName());
			if(type!=null){
				extentionPoints.addExtention(entry.getName(),
						type.getConstructor(String.class).newInstance(entry.getText()));
			}
		}
		invoke(modules, ExtentionPoints.AfterConfigExtentionPoint.class);
	}

	/**
	 * Each parameter is handed by its type; an exception of the method comes out as itself.
	 */
	private void invoke(Object[] modules, Class<? extends Annotation> point) throws Exception{
		ImmutableList<Object> available = ImmutableList.of(this, extentionPoints, logger);
		for(Object module:modules){
			for(Method method:module.getClass().getMethods()){
				if(method.isAnnotationPresent(point)){
					Class[] types = method.getParameterTypes();
					Object[] args = new Object[types.length];
					for(int i=0;i<types.length;i++){
						args[i] = Iterables.find(available, Predicates.instanceOf(types[i]));
					}
					try {
						method.invoke(module, args);
					} catch (InvocationTargetException e) {
						Throwables.throwIfInstanceOf(e.getCause(), Exception.class);
						Throwables.throwIfUnchecked(e.getCause());
						throw e;
					}
				}
			}
		}
	}
}
