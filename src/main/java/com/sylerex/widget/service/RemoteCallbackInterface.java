/*
 * Declares eight no-argument callbacks for shutdown, boot, mount, scan, locale and wallpaper
 * events.
 */
package com.sylerex.widget.service;

public interface RemoteCallbackInterface {

	public void onShutDown();

	public void onBootCompleted();

	public void onUnMounted();

	public void onMounted();

	public void onScanStarted();

	public void onScanFinished();

	public void onLocaleChanged();

	public void onWallPaperChanged();

}
