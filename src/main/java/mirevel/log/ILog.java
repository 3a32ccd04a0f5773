/*
 * A logging sink that takes informational and error messages as plain strings.
 */
package mirevel.log;

public interface ILog {
	void info(String message);
	void error(String message);
}
