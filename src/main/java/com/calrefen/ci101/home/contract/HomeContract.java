/*
 * Declares a view with remote-label success, failure and loading callbacks, and a presenter that
 * requests labels.
 */
package com.calrefen.ci101.home.contract;

public class HomeContract
{
	public interface View
	{
		void getRemoteLabelSuc();
		void getRemoteLabelFail();
		void showLoading();
	}
	public interface Presenter
	{
		 void getLabel();
		 void getRemoteLabel();
	}
}
