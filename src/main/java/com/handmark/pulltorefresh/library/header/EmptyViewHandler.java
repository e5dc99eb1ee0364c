/*
 * Lets a caller hand over the view to show when there is no content.
 */
package com.handmark.pulltorefresh.library.header;

import android.view.View;

public interface EmptyViewHandler {

	public void setEmptyViewInternal(View emptyView);

}
