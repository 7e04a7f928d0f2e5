package com.sylerex.widget.service;

import com.sylerex.widget.service.IBroadcastCallbackInterface;

interface ISylerexServiceInterface {
    boolean registerBroadcastListener(IBroadcastCallbackInterface listener);
    boolean unregisterBroadcastListener(IBroadcastCallbackInterface listener);
    boolean isExternalScanning();
    boolean isExternalScanFinished();
}
