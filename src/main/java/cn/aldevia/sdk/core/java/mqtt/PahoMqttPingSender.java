/*
 * Drives Paho's keep-alive pings with a java.util.Timer. init stores the ClientComms, start
 * schedules the first PingTask, and Paho calls schedule for each later ping. Each task calls
 * onPingStart, then checkForActivity, and reports the result to the subclass through onPingSuccess
 * or onPingFailure.
 */
package cn.aldevia.sdk.core.java.mqtt;

import java.util.Timer;
import java.util.TimerTask;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttPingSender;
import org.eclipse.paho.client.mqttv3.internal.ClientComms;

public abstract class PahoMqttPingSender implements MqttPingSender {

	private static final String TAG = "PahoMqttPingSender";
	private ClientComms clientComms;
	private Timer timer;

	@Override
	public void init(ClientComms clientComms) {
		if (clientComms == null) {
			throw new IllegalArgumentException("ClientComms cannot be null.");
		}
		this.clientComms = clientComms;
	}

	@Override
	public void start() {
		timer = new Timer();
		// The first ping fires after the keep-alive interval reported by ClientComms.
		timer.schedule(new PingTask(),clientComms.getKeepAlive());
	}

	@Override
	public void stop() {
		if (timer != null) {
			timer.cancel();
		}
	}

	@Override
	public void schedule(long delayInMilliseconds) {
		// Uses the timer created in start, so start must run before Paho asks for the next ping.
		timer.schedule(new PingTask(),delayInMilliseconds);
	}

	public abstract void onPingFailure(Throwable throwable);

	public abstract void onPingStart();

	public abstract void onPingSuccess();

	private class PingTask extends TimerTask {

		@Override
		public void run() {
			onPingStart();
			// Paho pings if needed and reports through this listener, which the subclass sees as
			// success or failure.
			clientComms.checkForActivity(new IMqttActionListener() {

				@Override
				public void onSuccess(IMqttToken asyncActionToken) {
					onPingSuccess();
				}

				@Override
				public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
					onPingFailure(exception);
				}
			});
		}
	}

}
