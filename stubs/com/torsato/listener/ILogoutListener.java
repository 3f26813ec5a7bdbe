// Stand-in for the channel SDK's logout listener.
package com.torsato.listener;

public interface ILogoutListener {
    void onSuccess();

    void onFailed(String message);
}
