/*
 * Checked exception carrying a StatusCode and the HuaweiPvrType involved. The constructors differ
 * only in the message, which is the status name unless one is given, and in an optional cause.
 * Both status and type are kept in public final fields.
 */
package de.meldalio.entertaintv.services.model.huawei.pvr;

public class PvrException extends Exception {
	public final StatusCode statusCode;
	public final HuaweiPvrType pvrType;

	public enum StatusCode {
		CONNECTION_TIMEOUT,
		INVALID_RESPONSE,
		GENERAL_ERROR,
		NPVR_SPACE,
		TOO_MANY_CONCURRENT_TASKS,
		TOO_MANY_TASKS
	}

	public PvrException(StatusCode status, HuaweiPvrType pvrType) {
		super(status.toString());
		this.statusCode = status;
		this.pvrType = pvrType;
	}

	public PvrException(StatusCode status, Exception e, HuaweiPvrType pvrType) {
		super(status.toString(), e);
		this.statusCode = status;
		this.pvrType = pvrType;
	}

	public PvrException(StatusCode status, String message, HuaweiPvrType pvrType) {
		super(message);
		this.statusCode = status;
		this.pvrType = pvrType;
	}

}
