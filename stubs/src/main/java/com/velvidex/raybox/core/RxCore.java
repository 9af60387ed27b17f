// Stand-in for the virtual engine's RxCore: only the float-button listener a module registers
// through RxApi.setFloatButtonCallback.
package com.velvidex.raybox.core;

import java.util.Map;

public class RxCore {
    public interface FloatButtonListener {
        void onStart();

        void onRequestShareVideoInfo(Map info);

        void onRequestShareVideoInfoFail(Map info);
    }
}
