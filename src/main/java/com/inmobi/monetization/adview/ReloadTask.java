package com.inmobi.monetization.adview;

/**
 * Implements the Runnable interface to provide the run() method which calls the reload() method of the 
 * AdContainer view.
 */
final class ReloadTask implements Runnable {
	private AdContainer owner;
	
	ReloadTask(AdContainer owner)
	{
		this.owner = owner;
	}
	@Override
	public final void run() {
		// Every run reloads the owner that was given at construction.
		owner.reload();
	}
}
