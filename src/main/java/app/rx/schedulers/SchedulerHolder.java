/*
 * Holds one process-wide set of computation, I/O and new-thread RxJava schedulers, built on first
 * use from the plugin configuration. Each scheduler is taken from the config when it is set there;
 * otherwise a default is created through SchedulersConfig. The holder is published with a
 * compare-and-set loop, so every caller shares whichever instance is stored first. Callers receive
 * the computation scheduler wrapped by SchedulerWrapper.
 */
package app.rx.schedulers;

import rx.Scheduler;

import java.util.concurrent.atomic.AtomicReference;

import app.rx.plugins.RxPlugins;
import app.rx.plugins.SchedulerWrapper;
import app.rx.plugins.SchedulersConfig;

import rx.internal.schedulers.SchedulerLifecycle;

public final class SchedulerHolder {

    private static final AtomicReference<SchedulerHolder> instance = new AtomicReference<SchedulerHolder>();

    /**
     * Reads the config once, and any null entry falls back to a newly created default scheduler.
     */
    private SchedulerHolder() {
    	SchedulersConfig schedulers = RxPlugins.getInstance().getConfig();
    	
    	Scheduler c = schedulers.getComputationScheduler();
    	if (c != null) {
    		computationScheduler = c;
    	} else {
    		computationScheduler = SchedulersConfig.createComputationScheduler();
    	}
    	
    	Scheduler i = schedulers.getIoScheduler();
    	if (i != null) {
    		ioScheduler = i;
    	} else {
    		ioScheduler = SchedulersConfig.createIoScheduler();
    	}
    	
    	Scheduler n = schedulers.getNewThreadScheduler();
    	if (n != null) {
    		newThreadScheduler = n;
    	} else {
    		newThreadScheduler = SchedulersConfig.createNewThreadScheduler();
    	}
    }

    // Lazily created; an instance that loses the race is shut down
    private static SchedulerHolder getInstance() {
    	for (;;) {
    		SchedulerHolder current = instance.get();
	    	if (current != null) {
	    		return current;
	    	}
	    	current = new SchedulerHolder();
	    	if (instance.compareAndSet(null, current)) {
	    		return current;
	    	}
	    	// The losing instance's schedulers are shut down, and the loop then reads the stored
	    	// winner on its next pass.
	    	current.shutdownInstance();
	    	// try again
    	}
    }

    private final Scheduler computationScheduler;
    private final Scheduler ioScheduler;
    private final Scheduler newThreadScheduler;

    public static Scheduler getComputationScheduler() {
        return SchedulerWrapper.wrap(getInstance().computationScheduler);
    }

	/**
	 * Shuts down only the schedulers that implement SchedulerLifecycle and leaves the others as
	 * they are.
	 */
	synchronized void shutdownInstance() {
		if (computationScheduler instanceof SchedulerLifecycle) {
			((SchedulerLifecycle) computationScheduler).shutdown();
		}
		if (ioScheduler instanceof SchedulerLifecycle) {
			((SchedulerLifecycle) ioScheduler).shutdown();
		}
		if (newThreadScheduler instanceof SchedulerLifecycle) {
			((SchedulerLifecycle) newThreadScheduler).shutdown();
		}
	}
}
