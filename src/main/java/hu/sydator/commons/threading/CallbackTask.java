package hu.sydator.commons.threading;

import app.core3.Callback;

@SuppressWarnings("unchecked")
@Deprecated
public abstract class CallbackTask<Result, E extends Exception> extends BackgroundTask<Void, Void, Result> {

	/**
	 * Either callback may be null and is then skipped.
	 */
	private Callback<Result> onSuccess;
	private Callback<E> onFailure;

	public CallbackTask(Callback<Result> onSuccess, Callback<E> onFailure) {
		this.onSuccess = onSuccess;
		this.onFailure = onFailure;
	}

	@Override
	public void onFailure(Exception e) {
		try {
			if(onFailure!=null){
				// Because of erasure this cast checks nothing here; a mismatched exception type
				// can only fail inside accept, which the catch wraps together with the original
				// exception.
				onFailure.accept((E) e);
			}
		} catch (ClassCastException e1) {
			// This should not happen, and if it does, that's a bug in the caller that should be fixed.
			RuntimeException wrapped = new RuntimeException("This should not happen, and if it does, that's a bug in the caller that should be fixed.", e);
			wrapped.addSuppressed(e1);
			throw wrapped;
		}
	}

	@Override
	public void onSuccess(Result result) {
		if(onSuccess!=null){
			onSuccess.accept(result);
		}
	}

}
