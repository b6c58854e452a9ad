package chromecast;

import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;

import java.util.concurrent.TimeUnit;

/** Stand-in (stubs/, not the product's code): the result of a request that the stand-in Chromecast answered at once. */
class Done<R extends Result> extends PendingResult<R>
{
    private final R result;

    Done(R result)
    {
        this.result = result;
    }

    @Override
    public R await()
    {
        return result;
    }

    @Override
    public R await(long time, TimeUnit unit)
    {
        return result;
    }

    @Override
    public void cancel()
    {
    }

    @Override
    public boolean isCanceled()
    {
        return false;
    }

    /**
     * Runs the callback at once, inside this call, whereas Play services' pending results deliver
     * it later through a handler.
     */
    @Override
    public void setResultCallback(ResultCallback<? super R> callback)
    {
        callback.onResult(result);
    }

    @Override
    public void setResultCallback(ResultCallback<? super R> callback, long time, TimeUnit unit)
    {
        callback.onResult(result);
    }
}
