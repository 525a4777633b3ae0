/*
 * Notified by Downloader on the main thread after a file has been fully saved under its final
 * name.
 */
package com.ixvivel.libs.update;

public interface DownFinishedListener {

	void onDownFinished();
}
