/*
 * Boolean event flag guarded by this object's monitor: setEvent raises it and wakes one waiter,
 * and each wait method clears it on every exit.
 */
package com.zenvotec.unicampus.shared;

class UnicapSemaphore {

	private boolean signal = false;

	public synchronized void setEvent() {
		this.signal = true;
		this.notify();
	}

	public synchronized void resetEvent() {
		this.signal = false;

	}

	public synchronized void waitEvent() throws InterruptedException {
		try {
			while (!this.signal)
				this.wait();
		}

		catch (InterruptedException e) {

		}
		catch (Exception e) {

		}
		finally {
			this.signal = false;
		}
	}

	public synchronized void waitEventForTime(long millisecond)
			throws InterruptedException {
		try {
			// Waits at most once, so a timeout or wakeup returns with the flag cleared.
			if (!this.signal)
				this.wait(millisecond);
		}

		catch (InterruptedException e) {
		}

		catch (Exception e) {
		} 

		finally {
			this.signal = false;
		}

	}
}
