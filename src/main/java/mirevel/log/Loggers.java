package mirevel.log;

import com.google.common.collect.ImmutableList;

public final class Loggers {
	private static final ImmutableList<String> INFO_LEVELS = ImmutableList.of("TRACE","DEBUG","INFO");

	private Loggers(){}

	/**
	 * Writes named lines to the console; info lines are left out when the level is above INFO.
	 */
	public static ILog consoleLogger(final String name, String level){
		final boolean infoEnabled = INFO_LEVELS.contains(level.toUpperCase());
		return new ILog(){
			public void info(String message) {
				if(infoEnabled){
					System.out.println(String.format("INFO [%s] %s", name, message));
				}
			}
			public void error(String message) {
				System.err.println(String.format("ERROR [%s] %s", name, message));
			}
		};
	}
}
