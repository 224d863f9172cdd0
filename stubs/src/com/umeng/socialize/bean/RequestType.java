/* Stand-in for Umeng's RequestType, written for this project's build (stubs/): the kind of social
 * service asked for. */
package com.umeng.socialize.bean;

/** Kind of social service requested from the factory. */
public enum RequestType {
	/** Sharing and comments. */
	SOCIAL
}
