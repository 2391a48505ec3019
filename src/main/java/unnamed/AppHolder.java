/*
 * Returns the running Application and its Context, using Blue.app when it is set and otherwise an
 * Application found once in the static initializer. The first getContext call made while Blue.app
 * is null also runs Analytics.initialize once, with whatever application and context were found.
 */
package unnamed;

import android.app.Application;
import android.content.Context;

import com.belroria.blue.Blue;

import java.lang.reflect.Method;

public class AppHolder
{
	public static boolean contextInitialized;
	public static Application application;

	static 
	{
		try
		{
			// Looks up the running application through ActivityThread by reflection
			Method m = Class.forName("android.app.ActivityThread").getDeclaredMethod("currentApplication");
			// Any failure here is swallowed and leaves application null, so both getters can
			// return null.
			application = (Application)m.invoke(null);
		}
		catch (Throwable t) 
		{
		}
	}

	public static Application getApplication()
	{
		if (Blue.app != null) return Blue.app;

		return application;
	}

	public static Context getContext()
	{
		if (Blue.app != null) return Blue.app.getApplicationContext();

		// The flag is set before Analytics.initialize is called, so a nested getContext call made
		// from inside it skips this block.
		if (!contextInitialized)
		{
			contextInitialized = true;

			Context ctx = (AppHolder.application != null) ?
				AppHolder.application.getApplicationContext() 
				 	: null;

			Analytics.initialize(AppHolder.application, 
				ctx);
		}

		return (AppHolder.application != null) ? AppHolder.application.getApplicationContext() : null;
	}
}
