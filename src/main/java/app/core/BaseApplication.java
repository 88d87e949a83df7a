/*
 * Application subclass with no behavior beyond the platform default.
 */
package app.core;

import android.app.Application;

public class BaseApplication extends Application {

}
