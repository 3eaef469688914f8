/*
 * Abstract AsyncTask over Object types, exposing a public HttpRequestDelegate field.
 */
package com.symeza.symeza.cn_zsdc_10298.base;

import android.os.AsyncTask;

public abstract class BaseTask extends AsyncTask<Object,Object,Object> {

	public HttpRequestDelegate delegate;
}
