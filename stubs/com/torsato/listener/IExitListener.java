// Stand-in for the channel SDK's exit listener.
package com.torsato.listener;

public interface IExitListener {
    void onSuccess();

    void onFailed(String message);
}
