package com.amazon.swat.server;

import android.content.Context;

import com.amazon.kindlestore.server.assemblers.BaseModelAssemblerTask;

/**
 * Loads Json and assembles a given object using the given assembler.
 * 
 */
public abstract class LoadJsonWithAssemblerTask<S extends BaseModelAssemblerTask<T>, T> extends LoadJsonTask {

	protected S assembler;
	protected T assembledModel;

	public LoadJsonWithAssemblerTask(Context context,
			String urlString, boolean xCookiesRequired,
			String logTag, S assembler) {
		super(context, urlString, xCookiesRequired, logTag);
		this.assembler = assembler;
		assembledModel = null;
	}

	/**
	 * Uses the assembler to return a built object.
	 */
	@Override
	public void run() {
		// Must run first so that result is filled before the assembler reads it.
		super.run();
		// The assembler is called even when result is null, so it has to accept null input.
		assembledModel = assembler.call(result);
	}

	public T getAssembledModel() {
		return assembledModel;
	}

}
