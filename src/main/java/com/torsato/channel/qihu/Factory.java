/*
 * Supplies this channel's lifecycle, pay, SDK and user implementations by delegating each getter
 * to that class's static getInstance method.
 */
package com.torsato.channel.qihu;

import com.torsato.base.IFactoryBase;
import com.torsato.base.ILifecycleBase;
import com.torsato.base.IPayBase;
import com.torsato.base.ISdkBase;
import com.torsato.base.IUserBase;

public class Factory implements IFactoryBase {
	@Override
	public ILifecycleBase getLifecycle() {
		return Lifecycle.getInstance();
	}

	@Override
	public IPayBase getPay() {
		return Pay.getInstance();
	}

	@Override
	public ISdkBase getSdk() {
		return Sdk.getInstance();
	}

	@Override
	public IUserBase getUser() {
		return User.getInstance();
	}
}
