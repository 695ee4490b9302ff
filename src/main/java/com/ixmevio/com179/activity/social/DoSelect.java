/*
 * Callback that receives a chosen address together with its integer id.
 */
package com.ixmevio.com179.activity.social;

public interface DoSelect {
	void select(String address,int id);
}
