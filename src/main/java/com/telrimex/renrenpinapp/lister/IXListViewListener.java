/*
 * Callback pair for refresh and load-more requests, neither taking arguments.
 */
package com.telrimex.renrenpinapp.lister;

public interface IXListViewListener
{
	public void onRefresh();

	public void onLoadMore();
}
