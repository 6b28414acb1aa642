package com.elnefen.android.alarm;

/**
 * Checked exception the alarm manager throws when saving the alarms fails; it wraps the cause.
 */
public class HTV_AlarmException extends Exception {

	/**
	 * Exceptions are serializable; a fixed id keeps the serialized form stable across builds.
	 */
	private static final long serialVersionUID = 1L;

	public HTV_AlarmException(Throwable cause) {
		super(cause);
	}
}
