/*
 * Android service that starts the shared DownloadModel's retry download as foreground work,
 * showing the model's download-start notification while it runs.
 */
package net.calretor.everdrop.core.services;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import net.calretor.everdrop.core.App;
import net.calretor.everdrop.core.models.DownloadModel;
import net.calretor.framework.io.LogWriter;

public class DownloadService extends Service {

	public DownloadService() {
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means clients cannot bind to this service.
		return null; // IBinder 원격호출(IPC) 지원등을 구현시
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		LogWriter.debug("DownloadSercie:start");
		DownloadModel dropModel = App.getInstance().getDownloadModel();

		Notification notification = dropModel.showNoiceDownloadStart();
		// startForeground runs before downloadRetry, so the service is already in the foreground
		// when the retry begins.
		startForeground(DownloadModel.NOTIFY_DOWNLOAD, notification);
		dropModel.downloadRetry();

		return super.onStartCommand(intent, flags, startId);
	}


	@Override
	public void onDestroy() {
		LogWriter.debug("DownloadSercie:ondestroy");
		super.onDestroy();
	}

}
