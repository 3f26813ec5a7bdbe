// Stand-in for the channel SDK's switch-account listener: the same answers as a login.
package com.torsato.listener;

public interface ISwitchAccountListener extends ILoginListener {
}
