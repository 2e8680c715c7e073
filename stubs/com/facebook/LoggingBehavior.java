// Stand-in for the Facebook SDK's LoggingBehavior: no analytics service is rebuilt here.
package com.facebook;

public enum LoggingBehavior {
	APP_EVENTS
}
