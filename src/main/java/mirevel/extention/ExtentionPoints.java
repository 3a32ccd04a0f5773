package mirevel.extention;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.ListMultimap;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.util.List;

/**
 * The entries configured for each extention tag, in document order.
 */
public class ExtentionPoints {
	/**
	 * Marks a module method that declares its extentions; it is handed the PluginLoader.
	 */
	@Retention(RetentionPolicy.RUNTIME)
	@Target(ElementType.METHOD)
	public @interface DefineExtentionPoint {}

	/**
	 * Marks a module method called once the configuration is read.
	 */
	@Retention(RetentionPolicy.RUNTIME)
	@Target(ElementType.METHOD)
	public @interface AfterConfigExtentionPoint {}

	private final ListMultimap<String,Object> extentions = ArrayListMultimap.create();

	public void addExtention(String tag, Object entry){
		extentions.put(tag, entry);
	}

	/**
	 * An empty list when nothing was configured for the tag.
	 */
	public List getExtention(String tag){
		return extentions.get(tag);
	}
}
