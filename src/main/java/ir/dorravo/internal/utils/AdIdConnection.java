/*
 * Passes a bound service's binder from the connection callback to a waiting thread through a
 * one-slot blocking queue: onServiceConnected puts the binder in and getBinder blocks until one
 * arrives and takes it. Because take removes the binder, a second getBinder call waits for another
 * connection.
 */
package ir.dorravo.internal.utils;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import kotlin.jvm.internal.Intrinsics;

import ir.dorravo.internal.log.Mlog;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

final class AdIdConnection implements ServiceConnection {

	private final BlockingQueue<IBinder> queue = new ArrayBlockingQueue<>(1);

	public AdIdConnection() {
	}

	/**
	 * Waits with no timeout, so it must not run on the thread that delivers onServiceConnected
	 * (the main thread by default), or neither side can proceed.
	 */
	public final IBinder getBinder() throws InterruptedException {
		Object take = this.queue.take();
		Intrinsics.checkNotNullExpressionValue(take, "queue.take()");
		return (IBinder) take;
	}

	@Override
	public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
		Intrinsics.checkNotNullParameter(componentName, "componentName");
		Intrinsics.checkNotNullParameter(iBinder, "iBinder");
		try {
			// put blocks while the single slot still holds an earlier binder that no caller has
			// taken.
			this.queue.put(iBinder);
		} catch (InterruptedException e) {
			Mlog.INSTANCE.warn("Utils", "Exception trying to parse GMS connection", e);
		}
	}

	@Override
	public void onServiceDisconnected(ComponentName componentName) {
		// Disconnects are ignored, and a binder already in the queue stays there.
		Intrinsics.checkNotNullParameter(componentName, "componentName");
	}
}
