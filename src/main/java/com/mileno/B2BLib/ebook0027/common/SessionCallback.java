/*
 * Session callback attached by DRMUtil.openSession: it accepts every new connection and leaves
 * errors to the library's base handling.
 */
package com.mileno.B2BLib.ebook0027.common;

import com.talsara.drm.xsync.DRMSession;
import com.talsara.drm.xsync.DRMSessionCallBack;

class SessionCallback extends DRMSessionCallBack
{
	final DRMUtil owner;

	SessionCallback(DRMUtil owner) {
		this.owner = owner;
	}

	@Override
	public boolean OnError(int nError, String sResultCode) {
		return super.OnError(nError, sResultCode);
	}

	@Override
	public boolean OnNewConnection(DRMSession sender) {
		return true;
	}
}
