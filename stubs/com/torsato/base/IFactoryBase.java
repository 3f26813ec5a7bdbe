// Stand-in for the channel SDK's factory contract: the channel plug-in hands out its parts through it.
package com.torsato.base;

public interface IFactoryBase {
    ILifecycleBase getLifecycle();

    IPayBase getPay();

    ISdkBase getSdk();

    IUserBase getUser();
}
