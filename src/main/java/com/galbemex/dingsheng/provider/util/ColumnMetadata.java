/*
 * Describes one database column by its position, name and type string.
 */
package com.galbemex.dingsheng.provider.util;

public interface ColumnMetadata {
	int getIndex();

	String getName();

	String getType();
}
