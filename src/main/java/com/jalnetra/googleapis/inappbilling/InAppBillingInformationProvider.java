package com.jalnetra.googleapis.inappbilling;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import com.jalnetra.backbone.runtime.FieldMetadata;
import com.jalnetra.backbone.runtime.MethodMetadata;
import com.jalnetra.backbone.runtime.OnEnterToggle;
import com.jalnetra.backbone.runtime.OnThrowToggle;
import com.jalnetra.backbone.runtime.RT;
import com.jalnetra.backbone.runtime.UserClass;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Serves inapp.json and subs.json from the app's files directory and answers every other operation
 * with null or 0. onCreate and each openFile call push back a timer that kills the hosting process
 * 10 seconds after the last of them.
 */
@UserClass
public class InAppBillingInformationProvider extends ContentProvider {
	@OnEnterToggle
	private static boolean $ON_ENTER_TOGGLE;
	@OnThrowToggle
	private static boolean $ON_THROW_TOGGLE;

	@FieldMetadata(field = -1841305776668636031L)
	private Timer	killTimer;
	@FieldMetadata(field = -1532343524031692655L)
	private TimerTask	killTask;
	@FieldMetadata(field = -3981329025210369120L)
	private final Object	timerLock;
	static {
		RT.onClassInit(InAppBillingInformationProvider.class, -2073001840786229215L, -2073001840786229215L);
	}

	/** Kills the hosting process when run. */
	private static final class KillTask extends TimerTask {
		@OnEnterToggle
		private static boolean $ON_ENTER_TOGGLE;
		@OnThrowToggle
		private static boolean $ON_THROW_TOGGLE;

		static {
			RT.onClassInit(KillTask.class, -2073001840786229215L, -695746187360782272L);
		}

		@MethodMetadata(method = -1500661804816316865L)
		@Override
		public void run() {
			try {
				if (KillTask.$ON_ENTER_TOGGLE) {
					RT.onEnter(4380952253370220927L, this);
				}
				// Ends the whole process, so every other component running in it dies too.
				android.os.Process.killProcess(android.os.Process.myPid());
			}
			catch (Throwable t) {
				if (KillTask.$ON_THROW_TOGGLE) {
					RT.onThrow(t, 4380952253370220927L, this);
				}
				throw t;
			}
		}
	}
	
	public InAppBillingInformationProvider() {
		super();
		try {
			if (InAppBillingInformationProvider.$ON_ENTER_TOGGLE) {
				RT.onEnter(-1899511254501698240L, null);
			}
			// One Timer per provider instance. Its background thread is the one that runs
			// KillTask.
			this.killTimer = new Timer();
			this.killTask = null;
			this.timerLock = new Object();
		}
		catch (Throwable t) {
			if (InAppBillingInformationProvider.$ON_THROW_TOGGLE) {
				RT.onThrow(t, -1899511254501698240L, null);
			}
			throw t;
		}
	}
	
	/** (Re)schedules killing the process 10 seconds after the last access. */
	@MethodMetadata(method = -4836569434049130557L)
	private void restartTimer() {
		try {
			if (InAppBillingInformationProvider.$ON_ENTER_TOGGLE) {
				RT.onEnter(1819124958019476088L, this);
			}
			// Holding timerLock makes cancel-and-replace atomic, so concurrent calls leave exactly
			// one pending KillTask.
			synchronized (this.timerLock) {
				if (this.killTask != null) {
					// Cancelling a task that has already run or been cancelled has no effect.
					this.killTask.cancel();
				}
				// A fresh task is needed each time, because Timer rejects a TimerTask that was
				// already scheduled or cancelled.
				this.killTask = new KillTask();
				// If the Timer has been cancelled or its thread has died, schedule throws
				// IllegalStateException. That is swallowed, and no kill is pending until a later
				// call succeeds.
				try {
					this.killTimer.schedule(this.killTask, 10000L);
				}
				catch (IllegalStateException ipe) {
				}
			}
		}
		catch (Throwable t2) {
			if (InAppBillingInformationProvider.$ON_THROW_TOGGLE) {
				RT.onThrow(t2, 1819124958019476088L, this);
			}
			throw t2;
		}
	}
	
	@Override
	public boolean onCreate() {
		try {
			if (InAppBillingInformationProvider.$ON_ENTER_TOGGLE) {
				RT.onEnter(-2183092254939269745L, this);
			}
			// Starts the countdown at creation, so the process is killed after 10 seconds even if
			// no file is ever opened.
			this.restartTimer();
			return true;
		}
		catch (Throwable t) {
			if (InAppBillingInformationProvider.$ON_THROW_TOGGLE) {
				RT.onThrow(t, -2183092254939269745L, this);
			}
			throw t;
		}
	}
	
	@Override
	public ParcelFileDescriptor openFile(final Uri uri, final String mode) throws FileNotFoundException {
		try {
			if (InAppBillingInformationProvider.$ON_ENTER_TOGGLE) {
				RT.onEnter(-775250765112236448L, this, uri, mode);
			}
			final String name = uri.getLastPathSegment();
			// Restarted before the name check, so any openFile call, even for an unknown name,
			// keeps the process alive.
			this.restartTimer();
			// Only the last path segment is used, and only these two names are served; any other
			// name returns null. The caller's mode is ignored and the file is always opened
			// read-only. A missing file throws FileNotFoundException.
			if (name.equals("inapp.json") || name.equals("subs.json")) {
				// 268435456 = ParcelFileDescriptor.MODE_READ_ONLY
				return ParcelFileDescriptor.open(new File(this.getContext().getFilesDir(), name), 268435456);
			}
			return null;
		}
		catch (Throwable t) {
			if (InAppBillingInformationProvider.$ON_THROW_TOGGLE) {
				RT.onThrow(t, -775250765112236448L, this, uri, mode);
			}
			throw t;
		}
	}
	
	/**
	 * query, getType, insert, delete and update do nothing. They return null or 0 and leave the
	 * kill timer untouched.
	 */
	@Override
	public Cursor query(final Uri uri, final String[] projection, final String selection, final String[] selectionArgs, final String sortOrder) {
		try {
			if (InAppBillingInformationProvider.$ON_ENTER_TOGGLE) {
				RT.onEnter(-1151588353419590328L, this, uri, projection, selection, selectionArgs, sortOrder);
			}
			return null;
		}
		catch (Throwable t) {
			if (InAppBillingInformationProvider.$ON_THROW_TOGGLE) {
				RT.onThrow(t, -1151588353419590328L, this, uri, projection, selection, selectionArgs, sortOrder);
			}
			throw t;
		}
	}
	
	@Override
	public String getType(final Uri uri) {
		try {
			if (InAppBillingInformationProvider.$ON_ENTER_TOGGLE) {
				RT.onEnter(-88591921863473784L, this, uri);
			}
			return null;
		}
		catch (Throwable t) {
			if (InAppBillingInformationProvider.$ON_THROW_TOGGLE) {
				RT.onThrow(t, -88591921863473784L, this, uri);
			}
			throw t;
		}
	}
	
	@Override
	public Uri insert(final Uri uri, final ContentValues contentValues) {
		try {
			if (InAppBillingInformationProvider.$ON_ENTER_TOGGLE) {
				RT.onEnter(-2922213949070985339L, this, uri, contentValues);
			}
			return null;
		}
		catch (Throwable t) {
			if (InAppBillingInformationProvider.$ON_THROW_TOGGLE) {
				RT.onThrow(t, -2922213949070985339L, this, uri, contentValues);
			}
			throw t;
		}
	}
	
	@Override
	public int delete(final Uri uri, final String selection, final String[] selectionArgs) {
		try {
			if (InAppBillingInformationProvider.$ON_ENTER_TOGGLE) {
				RT.onEnter(-282670766391843771L, this, uri, selection, selectionArgs);
			}
			return 0;
		}
		catch (Throwable t) {
			if (InAppBillingInformationProvider.$ON_THROW_TOGGLE) {
				RT.onThrow(t, -282670766391843771L, this, uri, selection, selectionArgs);
			}
			throw t;
		}
	}
	
	@Override
	public int update(final Uri uri, final ContentValues contentValues, final String selection, final String[] selectionArgs) {
		try {
			if (InAppBillingInformationProvider.$ON_ENTER_TOGGLE) {
				RT.onEnter(-1140774610772440997L, this, uri, contentValues, selection, selectionArgs);
			}
			return 0;
		}
		catch (Throwable t) {
			if (InAppBillingInformationProvider.$ON_THROW_TOGGLE) {
				RT.onThrow(t, -1140774610772440997L, this, uri, contentValues, selection, selectionArgs);
			}
			throw t;
		}
	}

}
