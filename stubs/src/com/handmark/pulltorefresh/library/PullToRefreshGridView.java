/* Stand-in for the PullToRefresh library's grid view, written for this project's build (stubs/):
 * the pull-to-refresh base wrapping a two-column GridView. */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/** Pull-to-refresh wrapper around a two-column GridView. */
public class PullToRefreshGridView extends PullToRefreshBase<GridView> {

	public PullToRefreshGridView(Context context) {
		super(context);
	}

	public PullToRefreshGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected GridView createRefreshableView(Context context, AttributeSet attrs) {
		GridView grid = new GridView(context);
		int spacing = (int) (6 * context.getResources().getDisplayMetrics().density);
		grid.setNumColumns(2);
		grid.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
		grid.setHorizontalSpacing(spacing);
		grid.setVerticalSpacing(spacing);
		return grid;
	}
}
