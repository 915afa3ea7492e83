/*
 * Callback pair a Conector calls on the UI thread, before and after its request.
 */
package com.brisarix.puebla.utils;

public interface IDone
{
	public void onStart ();
	public void onFinish ();
}
