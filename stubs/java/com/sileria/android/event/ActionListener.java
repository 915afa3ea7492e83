// Stand-in for Sileria's ActionListener: the callback a com.sileria.android.Timer calls.
package com.sileria.android.event;

public interface ActionListener {

	void onAction();
}
