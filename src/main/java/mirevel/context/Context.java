package mirevel.context;

import com.google.common.collect.Maps;

import java.util.Map;

import mirevel.HasPrototype;

/**
 * Instances held per thread, keyed by class; the one shared prototype context holds the instances
 * seen from every thread that has none of its own.
 */
public final class Context {
	private static final ThreadLocal<Map<Class,Object>> INSTANCES = ThreadLocal.withInitial(Maps::newHashMap);
	private static final Context PROTOTYPE = new Context();
	private final Map<Class,Object> prototypeInstances = Maps.newConcurrentMap();

	private Context(){}

	public static Context getPrototype(){
		return PROTOTYPE;
	}

	public <T extends HasPrototype<T>> void setHasPrototypeInstance(Class<T> cls, T instance){
		prototypeInstances.put(cls, instance);
	}

	public static Object getInstance(Class cls){
		Object instance = INSTANCES.get().get(cls);
		return instance!=null?instance:PROTOTYPE.prototypeInstances.get(cls);
	}

	@SuppressWarnings("unchecked")
	public static void setInstance(Class cls, Object instance){
		if(instance instanceof HasPrototype){
			((HasPrototype)instance).setPrototype(PROTOTYPE.prototypeInstances.get(cls));
		}
		INSTANCES.get().put(cls, instance);
	}

	public static void removeInstance(Class cls){
		INSTANCES.get().remove(cls);
	}
}
