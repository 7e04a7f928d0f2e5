package com.sylerex.widget.service;

interface IBroadcastCallbackInterface {
    void onBootComplete();
    void onShutDown();
    void onLocaleChanged();
    void onMounted();
    void onScanFinished();
    void onScanStarted();
    void onUnMounted();
    void onWallPaperChanged();
    void onConnect();
}
