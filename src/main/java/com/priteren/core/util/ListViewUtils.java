/*
 * Sets a ListView's height to the sum of its row heights plus dividers, so every row is laid out
 * at once.
 */
package com.priteren.core.util;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

public class ListViewUtils {

	public static void setListViewHeightBasedOnChildren(ListView listView){
		ListAdapter listAdapter = listView.getAdapter();
		if(listAdapter == null ){
			return;
		}
		int totalHeight = 0;
		for(int i = 0,len = listAdapter.getCount();i<len;i++){
			View listItem = listAdapter.getView(i, null, listView);
			// measure(0, 0) passes UNSPECIFIED specs, so each freshly built row reports its
			// natural height.
			listItem.measure(0, 0);
			totalHeight += listItem.getMeasuredHeight();
		}
		ViewGroup.LayoutParams layoutParams = listView.getLayoutParams();
		// Dividers sit only between rows: three 100 px rows with 2 px dividers give 304, and an
		// empty adapter gives 0.
		layoutParams.height = totalHeight + (listView.getDividerHeight()*Math.max(0, listAdapter.getCount() - 1));
		listView.setLayoutParams(layoutParams);
	}
}
